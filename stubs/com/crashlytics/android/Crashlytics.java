/*
 * Stand-in for the Crashlytics kit, which Maven Central does not serve: log lines go to the
 * Android log.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void log(String message) {
        Log.i("Crashlytics", String.valueOf(message));
    }
}
