/*
 * When the loading dialog closes, shows the "open" interstitial, but only if the loader is not
 * flagged as dismissed and the reward flow is off or being skipped.
 */
package com.evrotia.goscreenlock.theme.ultralocktheme;

import android.content.DialogInterface;

class LoaderDismissListener implements DialogInterface.OnDismissListener {
	final MainActivity activity;

	LoaderDismissListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		if (!activity.isLoaderDismissed
				&& (!activity.rewardingProcessEnabled || activity.skipVideoReward)) {
			activity.displayInterstitial("open");
			activity.isLoaderDismissed = false;
		}
	}
}
