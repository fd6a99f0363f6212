/*
 * Holds static theme helpers that all use the application context from ApplicationManager.
 * getCurrentTheme resolves the stored identifier first against the theme history, then against
 * installed packages, and falls back to a built-in theme named after the app's package. applyTheme
 * writes both the history and the current identifier, so a later getCurrentTheme can find the same
 * theme in the history. The package helpers turn a missing package into null or false.
 */
package com.selteno.locker.utilities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.selteno.locker.ApplicationManager;
import com.selteno.locker.R;
import com.selteno.locker.model.LockerTheme;

import java.io.File;

public class LockerThemeFactory {

    /**
     * The stored current theme: from the theme history, else the installed theme package of that
     * name, else the built-in theme.
     */
    public static LockerTheme getCurrentTheme() {
        Context context = ApplicationManager.getContext();
        String identifier = LockerPreferences.getCurrentTheme(context);
        if (identifier != null) {
            for (LockerTheme theme : LockerPreferences.getThemeHistory(context)) {
                // Case is ignored, so an identifier stored in different letter case still finds
                // its history entry.
                if (identifier.equalsIgnoreCase(theme.getThemeIdentifier())) {
                    return theme;
                }
            }
            if (isValidThemePackage(identifier)) {
                // Has no display name, since only the package identifier is known here.
                return new LockerTheme(0, null, identifier, null);
            }
        }
        return new LockerTheme(0, context.getString(R.string.default_theme_name), context.getPackageName(), null);
    }

    /**
     * Makes the theme the current one and adds it to the theme history.
     */
    public static void applyTheme(LockerTheme theme) {
        Context context = ApplicationManager.getContext();
        // History is written first, so getCurrentTheme can match the new identifier in the
        // history.
        LockerPreferences.addThemeToHistory(context, theme);
        LockerPreferences.setCurrentTheme(context, theme.getThemeIdentifier());
    }

    public static boolean packageExists(String packageName) {
        return getPackageInfo(packageName) != null;
    }

    public static boolean isValidThemePackage(String packageName) {
        return packageExists(packageName);
    }

    public static PackageInfo getPackageInfo(String packageName) {
        // A null name returns null without asking the package manager.
        if (packageName == null) {
            return null;
        }
        try {
            // Flags 0 ask only for the basic package info.
            return ApplicationManager.getContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The folder downloaded theme files go to.
     */
    public static File getThemesDirectory() {
        File directory = new File(ApplicationManager.getContext().getFilesDir(), "themes");
        // mkdirs returns false when the folder already exists; the result is not checked, so
        // callers get the path either way.
        directory.mkdirs();
        return directory;
    }
}
