/*
 * Prepares the activity from activity.serverResponse: it turns off the "open" interstitial, then
 * applies the overrides, resolves the launching intent and checks VIP status, in that order.
 */
package com.evrotia.goscreenlock.theme.ultralocktheme;

import com.evrotia.goscreenlock.theme.ultralocktheme.api.response.InterstitialToogleResponse;

class StartupSetupRunnable implements Runnable {
	final MainActivity activity;

	StartupSetupRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		for (InterstitialToogleResponse interstitialToogleResponse : activity.serverResponse.advertising.interstitialsOn) {
			if (interstitialToogleResponse.name.equals("open")) {
				// Every entry named "open" is disabled, not just the first one.
				interstitialToogleResponse.enabled = false;
			}
		}
		activity.overrideInterstitialBehaviour();
		activity.overrideWithHyperpushData();
		activity.resolveIncomingIntent();
		activity.checkForVip();
	}
}
