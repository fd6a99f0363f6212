/*
 * Stand-in for Fabric, which Maven Central does not serve: keeps the kits it starts and logs them.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static final List<Kit> kits = new ArrayList<>();

    public static void with(Context context, Kit... started) {
        kits.addAll(Arrays.asList(started));
        for (Kit kit : started) {
            Log.i("Fabric", "started " + kit.getClass().getSimpleName());
        }
    }
}
