/*
 * Makes Back on the reward dialog act like declining the reward: the flow is turned off, the
 * dialog closed and the "open" interstitial shown.
 */
package com.evrotia.goscreenlock.theme.ultralocktheme;

import android.content.DialogInterface;
import android.view.KeyEvent;

class RewardDialogKeyListener implements DialogInterface.OnKeyListener {
	final MainActivity activity;

	RewardDialogKeyListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int code, KeyEvent event) {
		if (code == KeyEvent.KEYCODE_BACK) {
			activity.rewardingProcessEnabled = false;
			activity.rewardDialog.dismiss();
			activity.displayInterstitial("open");
			return true;
		}
		// Other keys are left to the dialog's default handling.
		return false;
	}
}
