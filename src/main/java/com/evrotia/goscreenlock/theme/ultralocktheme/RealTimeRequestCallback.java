/*
 * Records in the activity's preferences that the real-time request succeeded; a failed request
 * leaves the "real_time_request" flag as it was.
 */
package com.evrotia.goscreenlock.theme.ultralocktheme;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class RealTimeRequestCallback implements Callback<Object> {
	final MainActivity activity;

	RealTimeRequestCallback(MainActivity activity) {
		this.activity = activity;

	}

	@Override
	public void success(Object o, Response response) {
		activity.preferences.edit().putBoolean("real_time_request", true).apply();
	}

	@Override
	public void failure(RetrofitError error) {
	}
}
