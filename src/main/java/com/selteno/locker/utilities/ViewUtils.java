/*
 * Converts dp to pixels by the screen density: 16 dp at density 2.0 is 32 px.
 */
package com.selteno.locker.utilities;

import android.content.Context;

public class ViewUtils {
    public static float dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
