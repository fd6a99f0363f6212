package com.selteno.locker.utilities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.selteno.locker.model.LockerTheme;
import com.selteno.locker.model.LockerType;
import com.selteno.locker.model.User;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockerPreferencesTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(LockerPreferences.class, "instance", null);
        LockerPreferences.currentThemeChangedListeners.clear();
        LockerPreferences.activeLockerListChangedListeners.clear();
    }

    @Test
    public void activeLockerListDefaultsToFourOptionsAndNotifies() {
        final List<List<Integer>> heard = new ArrayList<>();
        LockerPreferences.activeLockerListChangedListeners.add(new LockerPreferences.ActiveLockerListChangedListener() {
            @Override
            public void onActiveLockerListChangedListener(List<Integer> activeLockerList) {
                heard.add(activeLockerList);
            }
        });
        assertEquals(Arrays.asList(LockerType.FOUR_OPTIONS), LockerPreferences.getActiveLockerList(app));
        LockerPreferences.setActiveLockerList(app, Arrays.asList(5));
        assertEquals(Arrays.asList(LockerType.ZIPPER), LockerPreferences.getActiveLockerList(app));
        LockerPreferences.setActiveLockerList(app, null);
        assertEquals(Arrays.asList(LockerType.FOUR_OPTIONS), LockerPreferences.getActiveLockerList(app));
        assertEquals(Arrays.asList(Arrays.asList(5), Collections.<Integer>emptyList()), heard);
    }

    @Test
    public void themeHistoryPrunesMovesAndGivesTheCurrentTheme() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.theme.installed";
        shadowOf(app.getPackageManager()).installPackage(info);
        File file = File.createTempFile("theme", ".apk");
        LockerTheme installed = new LockerTheme(1, "Installed", "com.theme.installed", null);
        LockerTheme downloaded = new LockerTheme(2, "File", null, file);
        LockerTheme gone = new LockerTheme(3, "Gone", "com.theme.gone", null);
        LockerPreferences.setThemeHistory(app, new ArrayList<>(Arrays.asList(installed, gone, downloaded)));

        assertEquals(Arrays.asList("com.theme.installed", file.getAbsolutePath()), identifiers());
        assertFalse(LockerPreferences.getInstance(app).sharedPreferences.getString(LockerPreferences.KEY_THEME_HISTORY, "").contains("com.theme.gone"));
        LockerPreferences.addThemeToHistory(app, installed);
        assertEquals(Arrays.asList(file.getAbsolutePath(), "com.theme.installed"), identifiers());
        LockerPreferences.deleteThemeFromHistory(app, new LockerTheme(0, null, "COM.THEME.INSTALLED", null));
        assertEquals(Arrays.asList(file.getAbsolutePath()), identifiers());

        final List<String> heard = new ArrayList<>();
        LockerPreferences.currentThemeChangedListeners.add(new LockerPreferences.CurrentThemeChangedListener() {
            @Override
            public void onCurrentThemeChanged(String themeIdentifier) {
                heard.add(themeIdentifier);
            }
        });
        LockerThemeFactory.applyTheme(installed);
        assertEquals(Arrays.asList("com.theme.installed"), heard);
        assertEquals(1, LockerThemeFactory.getCurrentTheme().id);
        LockerPreferences.setCurrentTheme(app, file.getAbsolutePath());
        assertEquals(file, LockerThemeFactory.getCurrentTheme().sourceFile);
        file.delete();
        assertEquals(app.getPackageName(), LockerThemeFactory.getCurrentTheme().packageName);
    }

    // the history's JSON keeps every field; a theme without package is known by its file path
    @Test
    public void themeJsonRoundTripIdentifierAndUser() throws Exception {
        LockerTheme theme = new LockerTheme(5, "File theme", null, new File("/data/themes/x.apk"));
        theme.previews.add("http://127.0.0.1/p.png");
        theme.downloadUrl = "http://127.0.0.1/x.apk";
        theme.type = 1;
        LockerTheme copy = LockerTheme.fromJSON(new JSONObject(theme.toJSON().toString()));
        assertEquals(theme.toJSON().toString(), copy.toJSON().toString());
        assertEquals("/data/themes/x.apk", copy.getThemeIdentifier());
        copy.packageName = "com.example.x";
        assertEquals("com.example.x", copy.getThemeIdentifier());

        assertNotNull(LockerPreferences.getCurrentUser(app));
        LockerPreferences.setCurrentUser(app, new User());
        assertNotNull(LockerPreferences.getCurrentUser(app));
    }

    private List<String> identifiers() {
        List<String> identifiers = new ArrayList<>();
        for (LockerTheme theme : LockerPreferences.getThemeHistory(app)) {
            identifiers.add(theme.getThemeIdentifier());
        }
        return identifiers;
    }
}
