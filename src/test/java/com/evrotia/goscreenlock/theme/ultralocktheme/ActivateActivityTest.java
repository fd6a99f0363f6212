/*
 * Robolectric tests of ActivateActivity's apply flow, which depends on whether the package
 * "com.evrotia.goscreenlock" is registered. With the package registered, clicking apply must
 * broadcast the apply-theme intent, show a ThemeAppliedDialog and leave the theme recorded as
 * activated. Without it, applyTheme returns false, sends nothing, and its dialog's positive button
 * opens the market page. DownloadActivityTest reuses installGoLocker to change the same install
 * state.
 */
package com.evrotia.goscreenlock.theme.ultralocktheme;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evrotia.goscreenlock.theme.ultralocktheme.util.ApplyUtils;
import com.selteno.locker.ui.ThemeAppliedDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivateActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers a bare PackageInfo under the locker's package name, so the package manager reports
     * it installed. Tests call this before building the activity whose behaviour depends on it.
     */
    static void installGoLocker() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.evrotia.goscreenlock";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void applyWithGoLockerSendsThemeAndRecordsIt() {
        installGoLocker();
        ActivateActivity activity = Robolectric.buildActivity(ActivateActivity.class).setup().get();
        activity.findViewById(R.id.apply).performClick();

        // Robolectric starts each test with an empty broadcast list, so index 0 is the broadcast
        // sent by the click.
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.gau.go.locker.action.applyTheme", sent.getAction());
        // The default 0 makes a missing extra fail the check instead of passing it.
        assertEquals(1, sent.getIntExtra("golocker_type", 0));
        assertEquals(app.getPackageName(), sent.getStringExtra("theme_package_name"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ThemeAppliedDialog);
        assertTrue(ApplyUtils.isThemeActivated(activity));
    }

    @Test
    public void applyWithoutGoLockerOffersTheStore() {
        ActivateActivity activity = Robolectric.buildActivity(ActivateActivity.class).setup().get();
        // installGoLocker was not called here, so the package manager knows no locker package and
        // applyTheme must refuse.
        assertFalse(activity.applyTheme(activity.getPackageName()));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("market://details?id=com.evrotia.goscreenlock",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
