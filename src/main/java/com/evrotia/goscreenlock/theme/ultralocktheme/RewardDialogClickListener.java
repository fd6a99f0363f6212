/*
 * A click turns off the reward flow, closes the reward dialog and shows the "open" interstitial in
 * its place.
 */
package com.evrotia.goscreenlock.theme.ultralocktheme;

import android.view.View;

class RewardDialogClickListener implements View.OnClickListener {
	final MainActivity activity;

	RewardDialogClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.rewardingProcessEnabled = false;
		activity.rewardDialog.dismiss();
		activity.displayInterstitial("open");
	}
}
