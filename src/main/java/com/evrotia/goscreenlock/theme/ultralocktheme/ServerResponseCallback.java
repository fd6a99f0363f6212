/*
 * Receives the server's configuration response and stores it through Global.setServerResponse
 * before handing it to the activity. Any Retrofit failure goes to the activity's error handler
 * instead.
 */
package com.evrotia.goscreenlock.theme.ultralocktheme;

import com.evrotia.goscreenlock.theme.ultralocktheme.api.response.ServerResponse;
import com.evrotia.goscreenlock.theme.ultralocktheme.util.Global;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class ServerResponseCallback implements Callback<ServerResponse> {
	final MainActivity activity;

	ServerResponseCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void success(ServerResponse data, Response response) {
		Global.setServerResponse(data);
		activity.handleSuccess(data);
	}

	@Override
	public void failure(RetrofitError error) {
		activity.handleError();
	}
}
