/*
 * Tests for the theme broadcast receiver, and for which receiver classes the manifest resolves
 * each broadcast action to. send packs a package name, a file path and a locker type number into
 * the theme intent, broadcasts it, and drains the main looper so the receiver has run before the
 * test reads LockerPreferences. TestSupport.reset runs before each test, so the stored theme, its
 * history and the active list start fresh.
 */
package com.selteno.locker.utilities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.selteno.locker.TestSupport;
import com.selteno.locker.model.LockerType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplyThemeReceiverTest {
    /**
     * This field is set at construction, and JUnit builds a new instance for each test method.
     */
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    void send(String packageName, String path, LockerType lockerType) {
        // The action string must equal the one the receiver is registered for, or nothing receives
        // the broadcast.
        Intent intent = new Intent("com.evrotia.goscreenlock.theme.ultralocktheme.intent.action.APPLY_THEME");
        intent.putExtra("package_name", packageName);
        intent.putExtra("theme_path", path);
        // The locker type travels as its integer, not as the enum.
        intent.putExtra("default_locker_type", lockerType.getLockerTypeInt());
        app.sendBroadcast(intent);
        // sendBroadcast only queues the intent; idling the main looper delivers it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The broadcast applies an installed package or a theme file and sets the locker type;
    // PIN and pattern only when already active; an unknown package without a path changes nothing
    @Test
    public void applyThemeBroadcastAppliesThemeAndLockerType() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.theme.installed";
        // Registering the package makes it count as installed, so the receiver can apply it by
        // name.
        shadowOf(app.getPackageManager()).installPackage(installed);

        // PIN_CODE is requested while FOUR_OPTIONS is active, so the theme changes but the active
        // list stays as it was.
        send("com.example.theme.installed", null, LockerType.PIN_CODE);
        assertEquals("com.example.theme.installed", LockerPreferences.getCurrentTheme(app));
        assertEquals(Arrays.asList(LockerType.FOUR_OPTIONS), LockerPreferences.getActiveLockerList(app));

        // createTempFile gives a real file on disk with an .apk suffix to use as a theme path.
        File file = File.createTempFile("theme", ".apk");
        // With no package name, the receiver applies the path, and the stored theme is its
        // absolute form.
        send(null, file.getPath(), LockerType.SWIPE);
        assertEquals(file.getAbsolutePath(), LockerPreferences.getCurrentTheme(app));
        assertEquals(Arrays.asList(LockerType.SWIPE), LockerPreferences.getActiveLockerList(app));
        // Two different themes have now been applied, so the history holds two entries.
        assertEquals(2, LockerPreferences.getThemeHistory(app).size());

        // Once PATTERN is stored as active, a PATTERN request is allowed to stand.
        LockerPreferences.setActiveLockerList(app, Arrays.asList(LockerType.PATTERN.getLockerTypeInt()));
        send("com.example.theme.installed", null, LockerType.PATTERN);
        assertEquals("com.example.theme.installed", LockerPreferences.getCurrentTheme(app));
        assertEquals(Arrays.asList(LockerType.PATTERN), LockerPreferences.getActiveLockerList(app));

        // The package is not installed and no path is given, so both the theme and the list keep
        // their previous values.
        send("com.example.theme.unknown", null, LockerType.SWIPE);
        assertEquals("com.example.theme.installed", LockerPreferences.getCurrentTheme(app));
        assertEquals(Arrays.asList(LockerType.PATTERN), LockerPreferences.getActiveLockerList(app));
    }

    // Up to Android 7 the manifest's receivers take these broadcasts (Play sends the referrer
    // right after install, when the app isn't running).
    @Test
    public void manifestReceiversTakeTheBroadcastsOfAndroid7AndOlder() {
        // Each row pairs a broadcast action with the receiver class that the manifest must resolve
        // it to.
        String[][] receivers = {{"com.android.vending.INSTALL_REFERRER", ReferrerReceiver.class.getName()},
                {"com.selteno.locker.intent.action.REMOVE_LOCKER", RemoveLockerReceiver.class.getName()},
                {TelephonyManager.ACTION_PHONE_STATE_CHANGED, PhoneCallReceiver.class.getName()},
                {Intent.ACTION_NEW_OUTGOING_CALL, PhoneCallReceiver.class.getName()},
                {"com.evrotia.goscreenlock.theme.ultralocktheme.intent.action.APPLY_THEME", ApplyThemeReceiver.class.getName()}};
        for (String[] receiver : receivers) {
            // setPackage limits the query to this app's own receivers, and the first match must be
            // the expected class.
            List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(
                    new Intent(receiver[0]).setPackage(app.getPackageName()), 0);
            assertEquals(receiver[1], found.get(0).activityInfo.name);
        }
    }
}
