/*
 * Fills in the download screen's hooks: the tutorial button opens ActivateActivity when the
 * package named in the check is installed, otherwise it shows the base class's store dialog.
 * onResume repeats that step when launched with the installed flag set by the base class's
 * receiver.
 */
package com.evrotia.goscreenlock.theme.ultralocktheme;

import android.content.Intent;

import com.evrotia.goscreenlock.theme.ultralocktheme.util.ApplyUtils;

public class DownloadActivity extends BaseDownloadActivity
{
    @Override
    protected void goToActivateActivity()
    {
        if (ApplyUtils.isPackageInstalled(DownloadActivity.this, "com.evrotia.goscreenlock"))
        {
            Intent goToActivateActivity = new Intent(DownloadActivity.this, ActivateActivity.class);
            startActivity(goToActivateActivity);
            // Finishing removes this screen, so back does not return to it after activation opens.
            finish();
        }
        else
        {
            showDialog();
        }
    }

    @Override
    protected void changeRequiredAppTitle() {
        requiredApp.setText(getResources().getString(2131296454) + " GO Locker");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Intent comingFrom = getIntent();
        // The flag defaults to false, so a normal launch or a null intent skips the jump.
        if (comingFrom != null && comingFrom.getBooleanExtra(REQUIRED_APP_INSTALLED,false))
        {
            goToActivateActivity();
        }
    }
}
