/*
 * Holds static helpers: the fixed list of locker types, a lookup from type to its display string,
 * and a blocking form-encoded POST that returns the body as text. readWebservice does network I/O
 * on the calling thread, so it belongs in background work such as an AsyncTask.
 */
package com.selteno.locker.utilities;

import android.content.Context;

import com.selteno.locker.R;
import com.selteno.locker.model.LockerType;
import com.selteno.locker.model.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class Utilities {

    /**
     * Every locker type the app offers, as a new list on each call.
     */
    public static List<LockerType> getAvailableLockerTypesList() {
        // Wrapped in an ArrayList so callers can add or remove entries without affecting later
        // calls.
        return new ArrayList<>(Arrays.asList(LockerType.FOUR_OPTIONS, LockerType.FINGERPRINT,
                LockerType.PIN_CODE, LockerType.PATTERN, LockerType.ZIPPER, LockerType.SWIPE));
    }

    public static String getLockerName(LockerType lockerType, Context context) {
        switch (lockerType) {
            case FINGERPRINT:
                return context.getString(R.string.locker_name_fingerprint);
            case PIN_CODE:
                return context.getString(R.string.locker_name_pin_code);
            case PATTERN:
                return context.getString(R.string.locker_name_pattern);
            case ZIPPER:
                return context.getString(R.string.locker_name_zipper);
            case SWIPE:
                return context.getString(R.string.locker_name_swipe);
            // FOUR_OPTIONS and any type not listed above get the four-options name.
            default:
                return context.getString(R.string.locker_name_four_options);
        }
    }

    /**
     * Posts the params form-encoded to the url and returns the response body, or null on failure.
     */
    public static String readWebservice(String url, List<NameValuePair> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            if (params != null) {
                for (NameValuePair param : params) {
                    // Puts a separator only between pairs: a=1 and b=2 give a=1&b=2.
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    // Both parts are UTF-8 form-encoded, so the value "a b&c" becomes a+b%26c.
                    body.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            // Needed before getOutputStream so the request body is sent.
            connection.setDoOutput(true);
            // Allows 15 seconds for connecting and 15 for each wait on data; running past either
            // throws and returns null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            // A status of 400 or more makes getInputStream throw, so such responses also return
            // null.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                response.write(buffer, 0, read);
            }
            in.close();
            // The whole body is buffered and decoded at the end, so multi-byte characters split
            // across reads stay intact.
            return response.toString("UTF-8");
        } catch (Exception e) {
            Timber.e(e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
