/*
 * Dismisses the lock screen on any broadcast it gets, but only while LockScreenService reports
 * that it is on.
 */
package com.selteno.locker.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hides the lock screen.
 */
public class RemoveLockerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (LockScreenService.isOn()) {
            LockScreenService.getInstance().dismiss();
        }
    }
}
