package com.selteno.locker;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.selteno.locker.utilities.LockScreenService;

/**
 * Application that starts its libraries in stages: bit 1 (essential) on every start, bit 2 (the
 * rest) only once the user's consent is stored. Subclasses do the work in initLibs.
 */
public class GDPRApplication extends Application {

    private static final String PREFS_NAME = "gdpr";
    private static final String KEY_CONSENT = "consent_given";

    /**
     * The stages already run, as bits.
     */
    protected int appLibsInit = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // The lock screen service posts its foreground notification on this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(LockScreenService.CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        initLibs(hasConsent(this) ? 1 | 2 : 1);
    }

    public void initLibs(int flags) {
    }

    public static boolean hasConsent(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_CONSENT, false);
    }

    public static void storeConsent(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_CONSENT, true).apply();
    }
}
