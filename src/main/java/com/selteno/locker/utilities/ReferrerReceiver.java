/*
 * Forwards the referrer extra of each broadcast as an install/referrer analytics event; a missing
 * extra is sent as null.
 */
package com.selteno.locker.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selteno.locker.analytics.AnalyticsManager;

/**
 * Reports the install referrer to analytics.
 */
public class ReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AnalyticsManager.getInstance().sendEvent("install", "referrer", intent.getStringExtra("referrer"));
    }
}
