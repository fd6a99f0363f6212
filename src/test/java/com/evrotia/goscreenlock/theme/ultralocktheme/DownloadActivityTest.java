package com.evrotia.goscreenlock.theme.ultralocktheme;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evrotia.goscreenlock.theme.ultralocktheme.services.ActivateNotificationService;
import com.evrotia.goscreenlock.theme.ultralocktheme.util.ApplyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    private static final String WEB = "https://play.google.com/store/apps/details?id=com.evrotia.goscreenlock";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private static DownloadActivity start() {
        return Robolectric.buildActivity(DownloadActivity.class).setup().get();
    }

    private static String opened(DownloadActivity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void titlesShowAndOfflineButtonsOnlyWarn() {
        DownloadActivity a = start();
        assertEquals("Install GO Locker", ((Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("Get GO Locker", ((TextView) a.findViewById(R.id.required_app_title)).getText().toString());

        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        for (int id : new int[]{R.id.get_required_app, R.id.download, R.id.view_tutorial}) {
            a.findViewById(id).performClick();
            assertEquals("No internet connection", dialog().getTitleView().getText().toString());
            dialog().dismiss();
        }
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void storeButtonsOpenStoreAndTutorialNeedsGoLocker() {
        DownloadActivity a = start();
        a.findViewById(R.id.get_required_app).performClick();
        Intent market = shadowOf(a).getNextStartedActivity();
        assertEquals("com.android.vending", market.getPackage());
        assertEquals("market://details?id=com.evrotia.goscreenlock", market.getDataString());

        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB)), new ResolveInfo());
        shadowOf(app).checkActivities(true);
        a.findViewById(R.id.download).performClick();
        assertEquals(WEB, shadowOf(a).getNextStartedActivity().getDataString());

        shadowOf(app).checkActivities(false);
        a.findViewById(R.id.view_tutorial).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("com.android.vending", shadowOf(a).getNextStartedActivity().getPackage());

        ActivateActivityTest.installGoLocker();
        a.findViewById(R.id.view_tutorial).performClick();
        assertEquals(ActivateActivity.class.getName(), opened(a));
    }

    @Test
    public void installBroadcastRestartsIntoActivation() {
        DownloadActivity a = start();
        ActivateActivityTest.installGoLocker();
        app.sendBroadcast(new Intent(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        Intent restart = shadowOf(a).getNextStartedActivity();
        assertTrue(restart.getBooleanExtra(BaseDownloadActivity.REQUIRED_APP_INSTALLED, false));

        assertEquals(ActivateActivity.class.getName(), opened(Robolectric.buildActivity(DownloadActivity.class, restart).setup().get()));
    }

    @Test
    public void pauseSchedulesOneNoticeBackToActivation() {
        ActivityController<DownloadActivity> c = Robolectric.buildActivity(DownloadActivity.class).setup().pause();
        assertFalse(prefs.getBoolean("isRequiredAppInstalled", true));
        assertTrue(prefs.getLong("startActivateNotification", 0) > 0);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ActivateNotificationService.class.getName(), started.getComponent().getClassName());

        // The notice goes where the install state stored at pause says.
        ActivateActivityTest.installGoLocker();
        Robolectric.buildService(ActivateNotificationService.class, started).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(ActivateNotificationService.DELAY, TimeUnit.MILLISECONDS);
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(DownloadActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(prefs.getBoolean("activateNotificationShown", false));

        c.resume().pause();
        prefs.edit().putBoolean("activateNotificationShown", false).commit();
        ApplyUtils.notifyIsApplied(app);
        c.resume().pause();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
