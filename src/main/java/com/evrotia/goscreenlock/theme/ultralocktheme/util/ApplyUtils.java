package com.evrotia.goscreenlock.theme.ultralocktheme.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.inputmethod.InputMethodManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrotia.goscreenlock.theme.ultralocktheme.R;
import com.selteno.locker.utilities.LockerThemeFactory;

/**
 * The theme is applied through the required app, GO Locker; whether it was applied is kept in the
 * default shared preferences.
 */
public class ApplyUtils {

    public static final String REQUIRED_APP = "com.evrotia.goscreenlock";
    private static final String THEME_ACTIVATED = "isThemeActivated";

    /**
     * True when the required app is installed; otherwise, when showDialog is set, offers it in the
     * store, and returns false. The check needs neither imeManager nor extra.
     */
    public static boolean checkIfRequiredApp(final Context context, InputMethodManager imeManager,
                                             boolean showDialog, Object extra) {
        if (isRequiredAppInstalled(context)) {
            return true;
        }
        if (showDialog) {
            new MaterialDialog.Builder(context)
                    .title(R.string.required_app_dialog_title)
                    .content(R.string.required_app_dialog_content)
                    .positiveText(R.string.ok)
                    .positiveColorRes(R.color.dialog_positive)
                    .negativeText(R.string.cancel)
                    .negativeColorRes(R.color.dialog_negative)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            openStore(context);
                        }
                    })
                    .show();
        }
        return false;
    }

    private static void openStore(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getPkgWithTracking())));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPkgWithTracking())));
        }
    }

    public static void notifyIsApplied(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(THEME_ACTIVATED, true).apply();
    }

    public static boolean isThemeActivated(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(THEME_ACTIVATED, false);
    }

    public static boolean isRequiredAppInstalled(Context context) {
        return isPackageInstalled(context, REQUIRED_APP);
    }

    /**
     * The required app's store id. The download screen parses it as a URI for the store app and,
     * when nothing opens that, appends it to the store's web link.
     */
    public static String getPkgWithTracking() {
        return REQUIRED_APP;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return LockerThemeFactory.packageExists(packageName);
    }
}
