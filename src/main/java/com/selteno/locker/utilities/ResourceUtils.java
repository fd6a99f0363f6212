package com.selteno.locker.utilities;

import android.content.ContentResolver;
import android.net.Uri;

public class ResourceUtils {
    public static Uri resourceToUri(String resourcePackage, int resource) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + resourcePackage + "/" + resource);
    }
}
