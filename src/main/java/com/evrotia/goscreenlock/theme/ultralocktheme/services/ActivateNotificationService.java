/*
 * Waits on a main-thread handler until DELAY has passed since the stored
 * "startActivateNotification" time, then runs notifyIfNeeded once and stops itself. When no time
 * is stored, the wait is counted from now. Each start command cancels the pending run and
 * schedules it again from the stored time, so repeated starts never stack runs. notifyIfNeeded
 * checks two preference flags and then sets the second one, so no further notice is posted while
 * that flag stays set.
 */
package com.evrotia.goscreenlock.theme.ultralocktheme.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.evrotia.goscreenlock.theme.ultralocktheme.ActivateActivity;
import com.evrotia.goscreenlock.theme.ultralocktheme.DownloadActivity;
import com.evrotia.goscreenlock.theme.ultralocktheme.R;
import com.evrotia.goscreenlock.theme.ultralocktheme.util.ApplyUtils;

/**
 * Started when the download screen pauses: DELAY after the stored "startActivateNotification"
 * time, if the theme is still not activated and no notice was shown, posts one notification that
 * leads back to activation (the download screen while the required app is not installed).
 */
public class ActivateNotificationService extends Service {

    /**
     * Thirty minutes in milliseconds: 30 × 60 × 1000 = 1,800,000. The product fits in an int and
     * then widens to long.
     */
    public static final long DELAY = 30 * 60 * 1000;
    /**
     * The channel created on API 26+ and the builder both use this id. On those versions a
     * notification is only shown on a channel that exists.
     */
    static final String CHANNEL_ID = "activate";
    static final int NOTIFICATION_ID = 7301;

    /**
     * A Handler built without a looper binds to the creating thread. The service is constructed on
     * the main thread, so the runnable runs there.
     */
    private final Handler handler = new Handler();
    private final Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            // The checks happen when the runnable fires, not at start, so an activation made
            // during the wait suppresses the notice.
            notifyIfNeeded();
            // The service stops after a single attempt, whether or not anything was posted; a
            // later start schedules a new run.
            stopSelf();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Example: if the stored start is 10:00 and the command arrives at 10:20, the delay is
        // 10:00 + 30 min − 10:20 = 10 minutes. At 10:45 the result is −15 minutes, which Math.max
        // clamps to 0, so the run fires at once.
        long start = PreferenceManager.getDefaultSharedPreferences(this).getLong("startActivateNotification", System.currentTimeMillis());
        // Drops any run still pending from an earlier start, so only one run is queued.
        handler.removeCallbacks(notifyRunnable);
        handler.postDelayed(notifyRunnable, Math.max(0, start + DELAY - System.currentTimeMillis()));
        // START_STICKY asks the system to recreate the service after it is killed. The new start
        // reads the stored time again, so a stored deadline is kept rather than restarted.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cancels the pending run so it cannot fire after the service is destroyed.
        handler.removeCallbacks(notifyRunnable);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void notifyIfNeeded() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Nothing is posted once the theme is activated or once a notice has been shown before.
        if (ApplyUtils.isThemeActivated(this) || prefs.getBoolean("activateNotificationShown", false)) {
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. Creating a channel again with the same id
        // does not add a second channel, so this runs before every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.activate_notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The tap target comes from the stored "isRequiredAppInstalled" flag, not from a fresh
        // package check.
        Class<?> screen = prefs.getBoolean("isRequiredAppInstalled", false) ? ActivateActivity.class : DownloadActivity.class;
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, screen), 0);
        // setAutoCancel removes the notification when it is tapped. The fixed id makes a later
        // post replace this one instead of adding another.
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.icon)
                .setContentTitle(getString(R.string.activate_notification_title))
                .setContentText(getString(R.string.activate_notification_text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build());
        // The flag is set after posting, which makes the check above return early on every later
        // run.
        prefs.edit().putBoolean("activateNotificationShown", true).apply();
    }
}
