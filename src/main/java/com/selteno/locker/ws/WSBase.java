/*
 * Sends web service requests on a background thread and turns the raw reply into a status, a
 * message and a parsed response for a listener. Each instance starts with platform, version,
 * language and package identifier params, and setMethod builds the target URL from the base. The
 * call overloads merge extra params into that shared list, log every param with pin and token
 * masked, and start a CallWsTask. The task reads the service off the main thread, sorts the reply
 * into empty, malformed or structured JSON, and hands the result over on the UI thread. The
 * listener field is replaced on every call, so overlapping calls on one instance all report to the
 * latest listener.
 */
package com.selteno.locker.ws;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.selteno.locker.ApplicationManager;
import com.selteno.locker.R;
import com.selteno.locker.model.NameValuePair;
import com.selteno.locker.model.WSResponse;
import com.selteno.locker.utilities.NetworkManager;
import com.selteno.locker.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import timber.log.Timber;

public class WSBase {

    public static final String STATUS_SUCCESS = "success";
    public static final String STATUS_ERROR = "error";

    /**
     * Read once when the class loads, from the ws.base.url system property, with the literal as
     * fallback.
     */
    public static final String WS_BASE_URL = System.getProperty("ws.base.url", "http://ws.example/api/");
    public static final String PARAM_EMAIL = "email";
    public static final String PARAM_PIN_CODE = "pin";
    public static final String PARAM_USER_TOKEN = "user_token";
    public static final String PARAM_DEVICE_ID = "device_id";

    /**
     * Stays empty until setMethod runs, so call(listener) before setMethod requests an empty URL.
     */
    public String wsUrl = "";
    /**
     * Overwritten by each call and read by CallWsTask only in onPostExecute, not when the task is
     * created.
     */
    OnCallFinishListener onCallFinishListener;
    public Context context;
    /**
     * Shared by every call on this instance; initLocalParams swaps in a fresh list rather than
     * clearing this one.
     */
    public ArrayList<NameValuePair> localParams = new ArrayList<>();

    public WSBase(Context context) {
        super();

        this.context = context;
        initLocalParams();
    }

    /**
     * Get the app version name
     */
    public static String getBuildVersionName() {
        // Stays empty if the package lookup throws, so the version param is then sent as an empty
        // string.
        String buildVersionName = "";
        try {
            PackageManager manager = ApplicationManager.getContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(ApplicationManager.getContext().getPackageName(), 0);

            buildVersionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buildVersionName;
    }

    /**
     * Fire WS call
     */
    public void call(String uri, List<NameValuePair> params, OnCallFinishListener onCallFinishListener) {

        // LOGS
        Timber.e("REQUEST URL = " + uri);
        // Stored before the task starts so that onPostExecute can find it.
        this.onCallFinishListener = onCallFinishListener;
        if (params != null) {
            for (int i = 0; i < params.size(); i++) {
                String name = params.get(i).getName();
                String value = params.get(i).getValue();
                // Keep credentials out of the logs
                if (PARAM_PIN_CODE.equals(name) || PARAM_USER_TOKEN.equals(name)) {
                    // Only the local copy used for logging is masked; the real value still goes
                    // out in params.
                    value = "***";
                }
                Timber.e("PARAM " + name + " = " + value);
            }
        }

        // make the call in a background thread
        new CallWsTask(uri, params).execute();
    }

    /**
     * Method to call the WS with default local params
     */
    public void call(String uri) {
        // A null listener means the result is parsed but dropped; the uri is used as given, and
        // wsUrl is ignored.
        call(uri, this.localParams, null);
    }

    /**
     * Method to call the WS with default local params
     */
    public void call(List<NameValuePair> params, OnCallFinishListener onCallFinishListener) {

        // The list is public, so it can have been set to null from outside; rebuilding it restores
        // the default params.
        if (this.localParams == null) {
            this.initLocalParams();
        }

        if (params != null) {
            for (NameValuePair nameValuePair : params) {
                // Appended to the shared list, not a copy, so they stay for later calls: calling
                // twice with an email param sends two email entries the second time.
                this.localParams.add(nameValuePair);
            }
        }
        this.call(this.wsUrl, this.localParams, onCallFinishListener);
    }

    /**
     * Method to call the WS with default local params
     */
    public void call(OnCallFinishListener onCallFinishListener) {
        // An empty list means only the default params and any added earlier are sent, to wsUrl.
        this.call(new ArrayList<NameValuePair>(), onCallFinishListener);
    }

    /**
     * Init local params
     */
    public void initLocalParams() {

        // A fresh list drops every param added since the last init.
        this.localParams = new ArrayList<>();
        String versionName = getBuildVersionName();
        this.addParam("platform", "android");
        this.addParam("version", versionName);
        this.addParam("language", Locale.getDefault().getLanguage());
        this.addParam("identifier", ApplicationManager.getContext().getPackageName());
    }

    /**
     * Add param name value
     */
    public void addParam(String name, String value) {

        if (this.localParams != null) {
            // Null values become empty strings; when the list is null the param is dropped
            // silently.
            this.localParams.add(new NameValuePair(name, (value == null ? "" : value)));
        }
    }

    /**
     * Set the WS method appended to the base URL
     */
    public void setMethod(String method) {
        // Plain concatenation with no separator: setMethod("login") gives WS_BASE_URL + "login",
        // so the base must end with a slash.
        this.wsUrl = WS_BASE_URL + method;
    }

    /**
     * Interface to respond to the WS call
     */
    public interface OnCallFinishListener {
        public void onFinish(String status, String message, WSResponse response);
    }

    /**
     * Inner, non-static class that reads the outer context and listener fields.
     */
    class CallWsTask extends AsyncTask<Void, Void, Void> {

        String url;
        List<NameValuePair> params;

        String status = "";
        String message = "";
        /**
         * Starts as an empty WSResponse, so the listener gets a non-null response even on errors
         * or when no data key is present.
         */
        WSResponse response = new WSResponse();

        public CallWsTask(String url, List<NameValuePair> params) {
            this.url = url;
            this.params = params;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            String rawResponse = Utilities.readWebservice(url, params);

            // Assumed success until one of the error branches below overwrites it.
            status = STATUS_SUCCESS; //Default status = success
            Timber.e("*** WS CALL RESPONSE *** " + rawResponse);

            // Kept as no_internet_connection when the device is offline; replaced below when a
            // connection is active but the reply was empty.
            int messageId = R.string.no_internet_connection;

            // NO RESPONSE FROM SERVER
            if (rawResponse == null || rawResponse.length() == 0) {
                status = STATUS_ERROR;

                if (NetworkManager.getConnectivityStatus(context).isConnected()) {
                    // INTERNET CONNECTION IS ACTIVE ==> return server error
                    messageId = R.string.server_response_empty;
                }
                message = ApplicationManager.getContext().getResources().getString(messageId);
            }
            // RAW RESPONSE RETURNED
            else {

                try {
                    // Convert to json object
                    JSONObject responseJSON = new JSONObject(rawResponse);

                    // Parse the basic response parameters (status/message/data)
                    if (responseJSON != null && responseJSON.has("status")) {
                        // Taken verbatim from the server, so it can be a value other than success
                        // or error.
                        status = responseJSON.getString("status");
                        // Throws JSONException if the message key is absent, which lands in the
                        // outer catch with status set to error.
                        message = responseJSON.getString("message");

                        //Parse data if any
                        if (responseJSON.has("data")) {
                            try {
                                // data must be a JSON object; any other value or a Gson mapping
                                // failure is caught just below and reported as an invalid
                                // response.
                                response = new Gson().fromJson(responseJSON.getJSONObject("data").toString(), WSResponse.class);
                            } catch (Exception e) {
                                Timber.e(e.getMessage());
                                status = STATUS_ERROR;
                                message = context.getResources().getString(R.string.invalid_server_response);
                            }
                        }
                    }
                    // SERVER RESPONSE FORMAT IS INCORRECT
                    else {
                        // Valid JSON that has no status key.
                        status = STATUS_ERROR;
                        message = ApplicationManager.getContext().getResources().getString(R.string.invalid_server_response);
                        Timber.e("*** INVALID RESPONSE FORMAT *** ");
                    }
                } catch (Exception e) {
                    // Reached for text that is not JSON or for a missing message key.
                    status = STATUS_ERROR;

                    // Set the error message
                    if (message == null || message.length() == 0) {

                        //CHECK TO SEE IF THERE IS CONNECTION AVAILABLE
                        boolean isConnectionActive = NetworkManager.getConnectivityStatus(context).isConnected();
                        if (!isConnectionActive) {
                            //There is no connection available
                            message = context.getResources().getString(R.string.no_internet_connection);
                        } else {
                            if (rawResponse.length() > 0) {
                                message = context.getResources().getString(R.string.invalid_server_response);
                            } else {
                                message = context.getResources().getString(R.string.response_error) + ":\n" + e.getLocalizedMessage();
                            }
                        }
                    }

                    Timber.e("REQUEST RESULT ERROR *** " + e.getLocalizedMessage());
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after doInBackground returns, so the listener may touch views.
            super.onPostExecute(result);

            // Null for call(uri), in which case the parsed result is discarded.
            if (onCallFinishListener != null) {
                onCallFinishListener.onFinish(status, message, response);
            }
        }
    }
}
