/*
 * Starts the rewarded video for the "HyperpushRewardVideo" placement and turns off the reward flow
 * flag.
 */
package com.evrotia.goscreenlock.theme.ultralocktheme;

import android.view.View;

class WatchVideoClickListener implements View.OnClickListener {
	final MainActivity activity;

	WatchVideoClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.mSupersonic.showRewardedVideo("HyperpushRewardVideo");
		activity.rewardingProcessEnabled = false;
	}
}
