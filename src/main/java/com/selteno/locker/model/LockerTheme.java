/*
 * Each theme element pairs a "type/name" resource name with a default resource of this app. Asking
 * an element for a drawable or colour looks the name up in the theme's Resources and falls back to
 * the default when the lookup gives 0. The theme's Resources are obtained lazily by load on the
 * first lookup: from the installed package named packageName, or else from the APK file at
 * sourceFile. fromBasic, fromJSON and toJSON carry the descriptive fields only; the loaded
 * Resources and the ad are not serialised. Clock digits use the same lookup but fall back to text
 * drawn in the date colour.
 */
package com.selteno.locker.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;

import com.facebook.ads.NativeAd;
import com.selteno.locker.ApplicationManager;
import com.selteno.locker.R;
import com.selteno.locker.utilities.LockerThemeFactory;
import com.selteno.locker.utilities.ResourceUtils;
import com.selteno.locker.ws.WSBase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * A lock screen theme: the built-in one (this app's resources), an installed theme package, or a
 * downloaded theme file. Each element takes the theme's own resource, named by its identifier,
 * when the theme has one, and this app's default otherwise.
 */
public class LockerTheme {

    /**
     * These elements are instance fields because ThemeElement is an inner class that calls this
     * theme's buildResourceId.
     */
    public final ThemeElement LOCKSCREEN_BG = new ThemeElement("drawable/lockscreen_bg", R.drawable.bg);
    public final ThemeElement ICON_CAMERA = new ThemeElement("drawable/icon_camera", R.drawable.icon_camera);
    public final ThemeElement ICON_HOME = new ThemeElement("drawable/icon_home", R.drawable.icon_home);
    public final ThemeElement ICON_PHONE = new ThemeElement("drawable/icon_phone", R.drawable.icon_phone);
    public final ThemeElement ICON_MESSAGES = new ThemeElement("drawable/icon_messages", R.drawable.icon_messages);
    public final ThemeElement LOCKER_FOUR_OPTIONS_BG = new ThemeElement("drawable/locker_four_options_bg", R.drawable.locker_four_options_bg);
    public final ThemeElement LOCKER_FOUR_OPTIONS_SELECTOR_CAMERA = new ThemeElement("drawable/locker_four_options_selector_camera", R.drawable.locker_four_options_selector_camera);
    public final ThemeElement LOCKER_FOUR_OPTIONS_SELECTOR_HOME = new ThemeElement("drawable/locker_four_options_selector_home", R.drawable.locker_four_options_selector_home);
    public final ThemeElement LOCKER_FOUR_OPTIONS_SELECTOR_PHONE = new ThemeElement("drawable/locker_four_options_selector_phone", R.drawable.locker_four_options_selector_phone);
    public final ThemeElement LOCKER_FOUR_OPTIONS_SELECTOR_MESSAGES = new ThemeElement("drawable/locker_four_options_selector_messages", R.drawable.locker_four_options_selector_messages);
    public final ThemeElement LOCKER_FINGERPRINT_SENSOR = new ThemeElement("drawable/locker_fingerprint_sensor", R.drawable.locker_fingerprint_sensor);
    public final ThemeElement LOCKER_FINGERPRINT_BAR = new ThemeElement("drawable/locker_fingerprint_bar", R.drawable.locker_fingerprint_bar);
    public final ThemeElement BADGE_BG = new ThemeElement("drawable/badge_bg", R.drawable.badge_bg);
    public final ThemeElement BADGE_TEXT_COLOR = new ThemeElement("color/badge_text_color", R.color.badge_text_color);
    public final ThemeElement DATE_TEXT_COLOR = new ThemeElement("color/date_text_color", R.color.date_text_color);
    public final ThemeElement ALARM_TEXT_COLOR = new ThemeElement("color/alarm_text_color", R.color.alarm_text_color);
    public final ThemeElement CHARGING_LOW_FULL_TEXT_COLOR = new ThemeElement("color/charging_low_full_text_color", R.color.charging_low_full_text_color);

    public int id;
    public String name;
    public String packageName;
    public File sourceFile;
    public List<String> previews = new ArrayList<>();
    public String downloadUrl;
    public int type;
    /**
     * Set after every load attempt, failed or not, so lookups never retry a failed load.
     */
    public boolean themeLoaded = false;

    /**
     * Stays null for the built-in theme, for a theme with neither package nor file, and after a
     * failed load; lookups then use the defaults.
     */
    private Resources themeResources;
    private NativeAd nativeAd;

    public LockerTheme() {
    }

    public LockerTheme(int id, String name, String packageName, File sourceFile) {
        this.id = id;
        this.name = name;
        this.packageName = packageName;
        this.sourceFile = sourceFile;
    }

    public static LockerTheme fromBasic(ThemeBasic basic) {
        LockerTheme theme = new LockerTheme(basic.id, basic.name, basic.packageName, null);
        // The basic record's previews may be null, in which case the list stays empty.
        if (basic.previews != null) {
            theme.previews.addAll(basic.previews);
        }
        theme.downloadUrl = basic.downloadUrl;
        theme.type = basic.type;
        return theme;
    }

    public static LockerTheme fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        // toJSON drops null fields, because JSONObject.put with a null value removes the key. An
        // absent key here therefore yields the null fallback, and no File is made.
        String sourcePath = json.optString("sourceFile", null);
        LockerTheme theme = new LockerTheme(json.optInt("id"), json.optString("name", null),
                json.optString("packageName", null), sourcePath == null ? null : new File(sourcePath));
        JSONArray previews = json.optJSONArray("previews");
        // The loop condition also covers a missing previews array.
        for (int i = 0; previews != null && i < previews.length(); i++) {
            theme.previews.add(previews.optString(i));
        }
        theme.downloadUrl = json.optString("downloadUrl", null);
        // optInt returns 0 when id or type is absent.
        theme.type = json.optInt("type");
        return theme;
    }

    public JSONObject toJSON() throws Exception {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("name", name);
        json.put("packageName", packageName);
        // A null path removes the key, and fromJSON reads the absence back as null.
        json.put("sourceFile", sourceFile == null ? null : sourceFile.getAbsolutePath());
        json.put("previews", new JSONArray(previews));
        json.put("downloadUrl", downloadUrl);
        json.put("type", type);
        return json;
    }

    /**
     * The package name, or the source file's path for a theme file without one.
     */
    public String getThemeIdentifier() {
        // An empty package name counts as no package name.
        if (packageName != null && packageName.length() > 0) {
            return packageName;
        }
        return sourceFile == null ? null : sourceFile.getAbsolutePath();
    }

    public boolean isValidSourceFile() {
        return sourceFile != null && sourceFile.isFile();
    }

    /**
     * The first preview, or the background of the built-in theme.
     */
    public String getPreviewUrl() {
        if (previews.size() > 0) {
            return previews.get(0);
        }
        Context context = ApplicationManager.getContext();
        // Only the built-in theme, whose package is this app, gets its background returned as a
        // resource URI.
        if (context != null && context.getPackageName().equals(packageName)) {
            return ResourceUtils.resourceToUri(packageName, R.drawable.bg).toString();
        }
        return null;
    }

    public String getMarketUrl() {
        return "market://details?id=" + packageName;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    /**
     * The id of the theme's resource named by identifier ("type/name"), or 0 when the theme has
     * no such resource or no resources of its own. A theme not loaded yet is loaded first: the
     * lock screen asks for its background before it loads the theme.
     */
    public int buildResourceId(String identifier) {
        if (!themeLoaded) {
            load(ApplicationManager.getContext(), null);
        }
        if (themeResources == null) {
            return 0;
        }
        // The type is carried in the name, so the default type is null; getIdentifier returns 0
        // when nothing matches. This needs packageName to be the theme's package, which load fills
        // in from the archive when it is missing.
        return themeResources.getIdentifier(identifier, null, packageName);
    }

    /**
     * Loads the resources of an installed theme package, else of the theme file. The built-in
     * theme and a theme with neither keep this app's defaults.
     */
    public void load(Context context, OnThemeLoadFinishListener listener) {
        String status = WSBase.STATUS_SUCCESS;
        PackageManager packageManager = context.getPackageManager();
        try {
            // The app's own package is excluded, so the built-in theme leaves themeResources null
            // and uses the defaults. An installed package takes precedence over a source file.
            if (packageName != null && !packageName.equals(context.getPackageName())
                    && LockerThemeFactory.packageExists(packageName)) {
                themeResources = packageManager.getResourcesForApplication(packageName);
            } else if (isValidSourceFile()) {
                // getPackageArchiveInfo parses the uninstalled APK, and pointing both source dirs
                // at the file lets getResourcesForApplication open its resources. A null result
                // leaves themeResources unchanged.
                PackageInfo info = packageManager.getPackageArchiveInfo(sourceFile.getAbsolutePath(), 0);
                if (info != null) {
                    info.applicationInfo.sourceDir = sourceFile.getAbsolutePath();
                    info.applicationInfo.publicSourceDir = sourceFile.getAbsolutePath();
                    themeResources = packageManager.getResourcesForApplication(info.applicationInfo);
                    // Takes the archive's package name when none was given, so that later
                    // getIdentifier calls search the right package.
                    if (packageName == null) {
                        packageName = info.packageName;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception clears the resources and reports STATUS_ERROR; the listener is still
            // called below.
            Timber.e(e.getMessage());
            themeResources = null;
            status = WSBase.STATUS_ERROR;
        }
        themeLoaded = true;
        if (listener != null) {
            listener.onFinish(status);
        }
    }

    /**
     * The clock image of a digit "0".."9" or of the separator "dot": the theme's own
     * (drawable/time_0 .. time_9, time_dot), else the character drawn in the date colour.
     */
    public Bitmap getTimeComponent(String component) {
        // Example: component "7" looks up drawable/time_7.
        int resId = buildResourceId("drawable/time_" + component);
        if (resId != 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(themeResources, resId);
            // decodeResource gives null for a resource it cannot decode as a bitmap; the text
            // fallback then applies.
            if (bitmap != null) {
                return bitmap;
            }
        }
        Context context = ApplicationManager.getContext();
        // Text size is 64 dp; at density 2 that is 128 px.
        float size = 64 * context.getResources().getDisplayMetrics().density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(DATE_TEXT_COLOR.getColor());
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.CENTER);
        String text = "dot".equals(component) ? ":" : component;
        // The width is the text's advance, but at least 1 px so createBitmap receives a positive
        // size. The height of 1.2 × size leaves room below the baseline; with size 128 it is
        // ceil(153.6) = 154.
        int width = (int) Math.ceil(Math.max(paint.measureText(text), 1));
        int height = (int) Math.ceil(size * 1.2f);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Centre alignment puts the text's middle at width / 2, and the baseline sits at y = size.
        new Canvas(bitmap).drawText(text, width / 2f, size, paint);
        return bitmap;
    }

    public interface OnThemeLoadFinishListener {
        void onFinish(String status);
    }

    /**
     * Non-static, so each element reaches its own theme's resources; instances are created only as
     * the fields above.
     */
    public class ThemeElement {
        public final String identifier;
        public final int defaultValue;

        ThemeElement(String identifier, int defaultValue) {
            this.identifier = identifier;
            this.defaultValue = defaultValue;
        }

        public Drawable getDrawable() {
            int resId = buildResourceId(identifier);
            if (resId != 0) {
                // themeResources is non-null here, because buildResourceId returns 0 whenever it
                // is null.
                return themeResources.getDrawable(resId, null);
            }
            // Defaults resolve through the context held by ApplicationManager.
            return ContextCompat.getDrawable(ApplicationManager.getContext(), defaultValue);
        }

        public int getColor() {
            int resId = buildResourceId(identifier);
            if (resId != 0) {
                return ResourcesCompat.getColor(themeResources, resId, null);
            }
            return ContextCompat.getColor(ApplicationManager.getContext(), defaultValue);
        }
    }
}
