/*
 * Listens for a broadcast and returns the activity to the top themes list when one arrives.
 */
package com.evrotia.goscreenlock.theme.ultralocktheme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrotia.goscreenlock.theme.ultralocktheme.util.BaseConstants;

class ApplyButtonDismissReceiver extends BroadcastReceiver {
	final MainActivity activity;

	ApplyButtonDismissReceiver(MainActivity activity) {

		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			// A missing extra defaults to true, so only an explicit false keeps the current
			// fragment on screen.
			boolean shouldExecuteDismiss = intent.getBooleanExtra(
					"apply_button_dismiss_ad", true);
			if (shouldExecuteDismiss) {
				activity.swapToFragment(BaseConstants.fragmentType.TOP_THEMES_LIST_FRAGMENT);
			}
		}
	}
}
