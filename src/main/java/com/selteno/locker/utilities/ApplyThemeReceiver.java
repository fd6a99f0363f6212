/*
 * Handles a broadcast carrying theme_path, package_name and an optional default_locker_type, and
 * acts only when the package is found or a path is given. A valid locker type replaces the active
 * locker list with that single type, except that PIN_CODE or PATTERN is skipped when a different
 * type heads a non-empty list. The theme is then built from the package name and, for a non-empty
 * path, a File, and applied.
 */
package com.selteno.locker.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selteno.locker.model.LockerTheme;
import com.selteno.locker.model.LockerType;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * This receiver applies the theme given by a package name or a theme file path.
 */
public class ApplyThemeReceiver extends BroadcastReceiver {
    private final String KEY_THEME_PATH = "theme_path";
    private final String KEY_PACKAGE_NAME = "package_name";
    private final String KEY_DEFAULT_LOCKER_TYPE = "default_locker_type";
    @Override
    public void onReceive(Context context, Intent intent) {
        String themePath = intent.getStringExtra(KEY_THEME_PATH);
        String packageName = intent.getStringExtra(KEY_PACKAGE_NAME);
        if (LockerThemeFactory.getPackageInfo(packageName) != null
                || themePath != null) {
            // A missing extra defaults to INVALID, which leaves the active locker list untouched.
            int value = intent.getIntExtra(KEY_DEFAULT_LOCKER_TYPE, LockerType.INVALID.getLockerTypeInt());
            LockerType lockerType = LockerType.getLockerType(value);
            if (lockerType != LockerType.INVALID) {
                boolean needUpdateLockerType = true;
                if (lockerType == LockerType.PIN_CODE || lockerType == LockerType.PATTERN) {
                    List<LockerType> lockerTypes = LockerPreferences.getActiveLockerList(context);
                    // An empty list lets any valid type be stored; for example, an active list
                    // headed by PATTERN blocks a PIN_CODE request.
                    if (lockerTypes.size() > 0 && lockerTypes.get(0) != lockerType) {
                        // If pin code or pattern is not currently active, skip...
                        needUpdateLockerType = false;
                    }
                }
                if (needUpdateLockerType) {
                    LockerPreferences.setActiveLockerList(context, Arrays.asList(value));
                }
            }
            // An empty path still passes the null check above, so with an unknown package it
            // reaches here and applies a theme with a null file.
            File sourceFile = TextUtils.isEmpty(themePath) ? null : new File(themePath);
            LockerThemeFactory.applyTheme(new LockerTheme(0, null, packageName, sourceFile));
        }
    }
}
