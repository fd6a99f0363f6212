/*
 * Sets up the app process in two stages, chosen by bits in the flags passed to initLibs. Bit 1
 * stores the singleton, loads the saved user, registers broadcast receivers on Android O and
 * later, and starts Fresco, Timber, TmeLib and Kinesis, with Kinesis recording events without
 * sending them. Bit 2 turns Kinesis sending on, flushes what was recorded, and starts the
 * analytics manager, Google Analytics logging and Crashlytics. Each stage runs at most once while
 * appLibsInit keeps its bit set, so callers may request either stage repeatedly.
 */
package com.selteno.locker;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.amazonaws.regions.Regions;
import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.selteno.locker.analytics.AnalyticsManager;
import com.selteno.locker.model.CustomSettings;
import com.selteno.locker.model.User;
import com.selteno.locker.utilities.ApplyThemeReceiver;
import com.selteno.locker.utilities.LockerPreferences;
import com.selteno.locker.utilities.PhoneCallReceiver;
import com.selteno.locker.utilities.ReferrerReceiver;
import com.selteno.locker.utilities.RemoveLockerReceiver;
import com.timmystudios.tmelib.TmeLib;
import com.timmystudios.tmelib.internal.kinesis.KinesisFactory;

import io.fabric.sdk.android.Fabric;

import timber.log.Timber;

public class ApplicationManager extends GDPRApplication {

    public static final int OPTION_NONE = 0;
    public static final int OPTION_CAMERA = 1;
    public static final int OPTION_HOME = 2;
    public static final int OPTION_DIALER = 3;
    public static final int OPTION_MESSAGES = 4;

    private static ApplicationManager instance;

    /**
     * Returns null until initLibs has run with bit 1 set.
     */
    public static ApplicationManager getContext() {
        return instance;
    }

    /**
     * Holds an empty User until the bit-1 stage replaces it with the one saved in
     * LockerPreferences.
     */
    public static User user = new User();

    @Override
    public void initLibs(int flags) {
        super.initLibs(flags);

        // Returns early when every requested bit is already in appLibsInit: with appLibsInit 1,
        // flags 1 returns here, while flags 3 goes on, skips the bit-1 block and runs only the
        // bit-2 block.
        if ((appLibsInit & flags) == flags) {
            return;
        }

        // Essential libraries
        if ((flags & 1) != 0 && (appLibsInit & 1) == 0) {
            instance = this;
            user = LockerPreferences.getCurrentUser(this);

            // Below Android O this method registers no receivers at runtime.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                oreoRegisterReceivers();
            }

            // Initialize the Fresco library.
            Fresco.initialize(this);

            // An open count of zero means a first launch, so the locker starts out enabled.
            if (LockerPreferences.getAppOpenCount(this) == 0) {
                LockerPreferences.setLockerEnabled(this, true);
            }

            // Planting adds a tree on each call, so this must stay inside the run-once bit-1 block
            // to avoid duplicate log output.
            Timber.plant(new Timber.DebugTree());

            TmeLib.initialize(
                    this,
                    new TmeLib.ConfigBuilder()
                            .setCustomSettingsClass(CustomSettings.class)
                            .setExportId(17127)
                            .setThemeId(3196)
                            .setStore("googleplay")
                            .setPlatform("timmy")
                            .setBuildVersion(100)
                            .setProjectIdentifier("lockerapp")
                            .putAdditionalSettingsRequestParameter("prometeus", "1")
                            .putAdditionalSettingsRequestParameter("tpl", "2")
                            .build()
            );

            // Kinesis must be set up here before the getInstance calls below and in the bit-2
            // block.
            KinesisFactory.setup(getApplicationContext(), getString(R.string.aws_cognito_id), Regions.US_EAST_1);

            // Events are only queued until the bit-2 stage enables auto submit; any failure here
            // is swallowed so startup continues.
            try {
                Log.v("KINESIS", "Switch to record only mode");
                KinesisFactory.getInstance().disableAutoSubmit();
            } catch (Throwable e) {
            }
        }

        // Remaining libraries
        if ((flags & 2) != 0 && (appLibsInit & 2) == 0) {
            // Switches Kinesis to sending and flushes the events queued since the bit-1 stage; a
            // failure is swallowed, including when bit 1 was never run.
            try {
                Log.v("KINESIS", "Switch to live mode");
                KinesisFactory.getInstance().enableAutoSubmit();
                KinesisFactory.submitEvents();
            } catch (Throwable e) {
            }

            AnalyticsManager.getInstance().init(this);
            GoogleAnalytics.getInstance(this).getLogger().setLogLevel(0);
            Fabric.with(this, new Crashlytics());
        }

        // Marks the requested stages as done only after both blocks, which the early return and
        // the per-bit checks rely on.
        appLibsInit |= flags;
    }

    /**
     * Registers four receivers on the application object, each a new instance per call, so calling
     * this twice would register duplicates.
     */
    private void oreoRegisterReceivers() {
        BroadcastReceiver receiver;

        // Referrer receiver
        IntentFilter intentFilterRef = new IntentFilter("com.android.vending.INSTALL_REFERRER");
        receiver = new ReferrerReceiver();
        registerReceiver(receiver, intentFilterRef);

        // Remove Locker receiver
        IntentFilter intentFilterRemLocker = new IntentFilter("com.selteno.locker.intent.action.REMOVE_LOCKER");
        RemoveLockerReceiver removeLockerReceiver = new RemoveLockerReceiver();
        registerReceiver(removeLockerReceiver, intentFilterRemLocker);

        // Phone calls receiver
        IntentFilter intentFilterPhoneCalls = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intentFilterPhoneCalls.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        receiver = new PhoneCallReceiver();
        registerReceiver(receiver, intentFilterPhoneCalls);

        // Apply theme receiver
        IntentFilter intentFilterApplyTheme = new IntentFilter("com.evrotia.goscreenlock.theme.ultralocktheme.intent.action.APPLY_THEME");
        receiver = new ApplyThemeReceiver();
        registerReceiver(receiver, intentFilterApplyTheme);
    }
}
