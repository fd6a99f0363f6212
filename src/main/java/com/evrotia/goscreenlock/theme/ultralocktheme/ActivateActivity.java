/*
 * Applies the theme only when ApplyUtils.checkIfRequiredApp reports the required app is ready; it
 * then broadcasts the apply action, shows a success dialog and calls ApplyUtils.notifyIsApplied.
 */
package com.evrotia.goscreenlock.theme.ultralocktheme;

import android.content.Intent;

import com.evrotia.goscreenlock.theme.ultralocktheme.util.ApplyUtils;
import com.evrotia.goscreenlock.theme.ultralocktheme.views.Dialogs;

public class ActivateActivity extends BaseActivateActivity {

    @Override
    public void setImageBackground() {

    }


    @Override
    protected void onInputMethodPicked() {

    }

    @Override
    public boolean applyTheme(String pkgName) {
        // The check's result is also the return value, so on false nothing is broadcast or shown.
        boolean keyboardIsSet = ApplyUtils.checkIfRequiredApp(this,
                imeManager, true, null);
        if (keyboardIsSet) {
            apply();
            Dialogs.showApplySuccessfully(ActivateActivity.this);
            ApplyUtils.notifyIsApplied(ActivateActivity.this);
        }
        return keyboardIsSet;
    }

    public void apply() {
        Intent intent = new Intent("com.gau.go.locker.action.applyTheme");
        intent.putExtra("golocker_type", 1);
        // The theme package is always this app's own package name, not the applyTheme argument.
        intent.putExtra("theme_package_name", this.getPackageName());
        sendBroadcast(intent);
    }
}
