/*
 * On any broadcast, relaunches MainActivity as the root of a fresh task and marks in the intent
 * that the required app is installed.
 */
package com.evrotia.goscreenlock.theme.ultralocktheme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RestartReceiver extends BroadcastReceiver {
	final MainActivity activity;

	RestartReceiver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		intent = new Intent(context, MainActivity.class);
		// CLEAR_TASK only takes effect together with NEW_TASK; the pair drops the existing back
		// stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("requiredAppIsInstalled", true);
		activity.startActivity(intent);
	}
}
