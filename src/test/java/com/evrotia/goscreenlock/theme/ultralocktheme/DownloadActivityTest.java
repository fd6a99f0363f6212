/*
 * Robolectric tests of DownloadActivity, the screen that asks for GO Locker. Offline, its buttons
 * only warn; online, they go to the Play Store, the web page or, once the locker is installed,
 * ActivateActivity. A broadcast whose action is the app's package name restarts the screen with
 * REQUIRED_APP_INSTALLED, and the restarted screen forwards to activation. Pausing stores install
 * state and a timestamp in default shared preferences and starts ActivateNotificationService,
 * which posts its notification after DELAY. The helpers start, opened and dialog read the newest
 * started activity or dialog, and each read of a started activity consumes it.
 */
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
    /**
     * The https form of the store page. The test registers a resolver for it so the download
     * button's view intent resolves while activity checks are on.
     */
    private static final String WEB = "https://play.google.com/store/apps/details?id=com.evrotia.goscreenlock";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private static DownloadActivity start() {
        return Robolectric.buildActivity(DownloadActivity.class).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls walk through the
     * started activities; if none was started, this throws on null.
     */
    private static String opened(DownloadActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void titlesShowAndOfflineButtonsOnlyWarn() {
        DownloadActivity activity = start();
        assertEquals("Install GO Locker", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("Get GO Locker", ((TextView) activity.findViewById(R.id.required_app_title)).getText().toString());

        // A null active network makes the device look offline to the activity.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        for (int id : new int[]{R.id.get_required_app, R.id.download, R.id.view_tutorial}) {
            activity.findViewById(id).performClick();
            assertEquals("No internet connection", dialog().getTitleView().getText().toString());
            dialog().dismiss();
        }
        // None of the three offline clicks may have started an activity; they only showed the
        // warning.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void storeButtonsOpenStoreAndTutorialNeedsGoLocker() {
        DownloadActivity activity = start();
        activity.findViewById(R.id.get_required_app).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", market.getPackage());
        assertEquals("market://details?id=com.evrotia.goscreenlock", market.getDataString());

        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB)), new ResolveInfo());
        // With checkActivities on, startActivity throws when nothing resolves the intent, which is
        // why the web intent gets a ResolveInfo first.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.download).performClick();
        assertEquals(WEB, shadowOf(activity).getNextStartedActivity().getDataString());

        // Turned off again so the market intent from the tutorial dialog needs no resolver.
        shadowOf(app).checkActivities(false);
        activity.findViewById(R.id.view_tutorial).performClick();
        // Without the locker, the tutorial button starts nothing and shows a dialog whose positive
        // button leads to the Play Store.
        assertNull(shadowOf(activity).getNextStartedActivity());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("com.android.vending", shadowOf(activity).getNextStartedActivity().getPackage());

        ActivateActivityTest.installGoLocker();
        activity.findViewById(R.id.view_tutorial).performClick();
        assertEquals(ActivateActivity.class.getName(), opened(activity));
    }

    @Test
    public void installBroadcastRestartsIntoActivation() {
        DownloadActivity activity = start();
        ActivateActivityTest.installGoLocker();
        // The receiver listens for an action equal to the app's own package name; idling the main
        // looper delivers the broadcast to it.
        app.sendBroadcast(new Intent(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertTrue(restart.getBooleanExtra(BaseDownloadActivity.REQUIRED_APP_INSTALLED, false));

        // A DownloadActivity started with the restart intent forwards to ActivateActivity during
        // setup.
        assertEquals(ActivateActivity.class.getName(), opened(Robolectric.buildActivity(DownloadActivity.class, restart).setup().get()));
    }

    @Test
    public void pauseSchedulesOneNoticeBackToActivation() {
        ActivityController<DownloadActivity> controller = Robolectric.buildActivity(DownloadActivity.class).setup().pause();
        // The default true makes this prove that false was written at pause.
        assertFalse(prefs.getBoolean("isRequiredAppInstalled", true));
        assertTrue(prefs.getLong("startActivateNotification", 0) > 0);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ActivateNotificationService.class.getName(), started.getComponent().getClassName());

        // The notice goes where the install state stored at pause says.
        ActivateActivityTest.installGoLocker();
        // Flags 0 and start id 1 run the service as a normal start with the intent the pause sent.
        Robolectric.buildService(ActivateNotificationService.class, started).create().startCommand(0, 1);
        // Advancing the looper by DELAY runs the delayed posting of the notification.
        ShadowLooper.idleMainLooper(ActivateNotificationService.DELAY, TimeUnit.MILLISECONDS);
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(DownloadActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(prefs.getBoolean("activateNotificationShown", false));

        // Both this pause (notice already shown) and the later one after notifyIsApplied (flag
        // cleared) must start no service. The first start was already read off above, so the final
        // assertNull covers both.
        controller.resume().pause();
        prefs.edit().putBoolean("activateNotificationShown", false).commit();
        ApplyUtils.notifyIsApplied(app);
        controller.resume().pause();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
