/*
 * Fetches the device's advertising ID on a background thread, then back on the main thread passes
 * it into the Supersonic interstitial setup and resumes the advertising layer.
 */
package com.evrotia.goscreenlock.theme.ultralocktheme;

import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

class AdvertisingIdTask extends AsyncTask<Void, Void, Void> {
	final MainActivity activity;

	/**
	 * Stays null if the lookup throws, and that null is still passed on in onPostExecute.
	 */
	String mUserId = null;

	AdvertisingIdTask(MainActivity activity) {

		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... voids) {
		try {
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient
					.getAdvertisingIdInfo(activity.context);
			mUserId = adInfo.getId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		super.onPostExecute(aVoid);

		activity.mTMEAdvertising.addInterstitialSupersonic(
				"YOUR_SUPERSONIC_APP_KEY/Interstitial/DefaultInterstitial", mUserId);
		activity.mTMEAdvertising.onResume(activity.mTMEAC, activity);
	}
}
