/*
 * Dismisses the running lock screen on an outgoing-call broadcast or a phone state change to
 * ringing or off-hook. The idle state and other broadcasts have no effect.
 */
package com.selteno.locker.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Hides the lock screen for a ringing, answered or outgoing call.
 */
public class PhoneCallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // This is null for the outgoing-call broadcast, which is matched by its action instead.
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())
                || TelephonyManager.EXTRA_STATE_RINGING.equals(state)
                || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            // Checked first, so getInstance is used only while the service reports it is on.
            if (LockScreenService.isOn()) {
                LockScreenService.getInstance().dismiss();
            }
        }
    }
}
