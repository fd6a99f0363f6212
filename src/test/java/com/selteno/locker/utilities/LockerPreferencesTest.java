/*
 * Exercises LockerPreferences and LockerThemeFactory against a Robolectric application. One test
 * covers the active locker list: its default, what a stored value reads back as, and when
 * listeners hear of changes. The other covers the theme history: themes whose package is not
 * installed are pruned, re-added themes are moved, and deletion is by identifier. It then checks
 * how the current theme is resolved and what it falls back to. setUp resets the shared state
 * first, because each test depends on starting from an empty preference singleton and no
 * listeners.
 */
package com.selteno.locker.utilities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.selteno.locker.model.LockerTheme;
import com.selteno.locker.model.LockerType;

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
        // Clearing the cached singleton by reflection makes getInstance build a new one for this
        // test's application. The listener lists are static, so without the two clear calls
        // listeners from an earlier test would still be called.
        ReflectionHelpers.setStaticField(LockerPreferences.class, "instance", null);
        LockerPreferences.currentThemeChangedListeners.clear();
        LockerPreferences.activeLockerListChangedListeners.clear();
    }

    @Test
    public void activeLockerListDefaultsToFourOptionsAndNotifies() {
        final List<List<Integer>> heard = new ArrayList<>();
        LockerPreferences.activeLockerListChangedListeners.add(new LockerPreferences.ActiveLockerListChangedListener() {
            @Override
            public void onActiveLockerListChanged(List<Integer> activeLockerList) {
                heard.add(activeLockerList);
            }
        });
        // With nothing stored, the list reads back as a single FOUR_OPTIONS entry.
        assertEquals(Arrays.asList(LockerType.FOUR_OPTIONS), LockerPreferences.getActiveLockerList(app));
        // Storing [5] reads back as [ZIPPER], so this assertion holds only while that constant is
        // 5.
        LockerPreferences.setActiveLockerList(app, Arrays.asList(5));
        assertEquals(Arrays.asList(LockerType.ZIPPER), LockerPreferences.getActiveLockerList(app));
        // Passing null brings back the default on read, yet listeners receive an empty list rather
        // than null, as the final assertion shows.
        LockerPreferences.setActiveLockerList(app, null);
        assertEquals(Arrays.asList(LockerType.FOUR_OPTIONS), LockerPreferences.getActiveLockerList(app));
        // Reads never notify; only the two set calls do, giving [5] first and then [].
        assertEquals(Arrays.asList(Arrays.asList(5), Collections.<Integer>emptyList()), heard);
    }

    @Test
    public void themeHistoryPrunesMovesAndGivesTheCurrentTheme() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.theme.installed";
        // Only this package is registered with the shadow package manager, so "com.theme.gone"
        // counts as not installed.
        shadowOf(app.getPackageManager()).installPackage(info);
        File file = File.createTempFile("theme", ".apk");
        LockerTheme installed = new LockerTheme(1, "Installed", "com.theme.installed", null);
        // A theme with a source file but no package is identified by the file's absolute path,
        // which is what identifiers() collects.
        LockerTheme downloaded = new LockerTheme(2, "File", null, file);
        LockerTheme gone = new LockerTheme(3, "Gone", "com.theme.gone", null);
        LockerPreferences.setThemeHistory(app, new ArrayList<>(Arrays.asList(installed, gone, downloaded)));

        // Reading drops the uninstalled theme and keeps the other two in their stored order.
        assertEquals(Arrays.asList("com.theme.installed", file.getAbsolutePath()), identifiers());
        // The pruning is also written back: the raw stored string no longer mentions the missing
        // package.
        assertFalse(LockerPreferences.getInstance(app).sharedPreferences.getString(LockerPreferences.KEY_THEME_HISTORY, "").contains("com.theme.gone"));
        // Adding a theme already in the history moves it to the end instead of duplicating it.
        LockerPreferences.addThemeToHistory(app, installed);
        assertEquals(Arrays.asList(file.getAbsolutePath(), "com.theme.installed"), identifiers());
        // Deletion matches the identifier regardless of case; id and name take no part.
        LockerPreferences.deleteThemeFromHistory(app, new LockerTheme(0, null, "COM.THEME.INSTALLED", null));
        assertEquals(Arrays.asList(file.getAbsolutePath()), identifiers());

        final List<String> heard = new ArrayList<>();
        LockerPreferences.currentThemeChangedListeners.add(new LockerPreferences.CurrentThemeChangedListener() {
            @Override
            public void onCurrentThemeChanged(String themeIdentifier) {
                heard.add(themeIdentifier);
            }
        });
        // applyTheme notifies listeners with the theme identifier and makes getCurrentTheme return
        // that theme, id 1.
        LockerThemeFactory.applyTheme(installed);
        assertEquals(Arrays.asList("com.theme.installed"), heard);
        assertEquals(1, LockerThemeFactory.getCurrentTheme().id);
        LockerPreferences.setCurrentTheme(app, file.getAbsolutePath());
        assertEquals(file, LockerThemeFactory.getCurrentTheme().sourceFile);
        // Once the file no longer exists, the current theme falls back to one carrying the app's
        // own package name.
        file.delete();
        assertEquals(app.getPackageName(), LockerThemeFactory.getCurrentTheme().packageName);
    }

    /**
     * Each call goes through getThemeHistory, so every check also sees the pruning applied on
     * read.
     */
    private List<String> identifiers() {
        List<String> identifiers = new ArrayList<>();
        for (LockerTheme theme : LockerPreferences.getThemeHistory(app)) {
            identifiers.add(theme.getThemeIdentifier());
        }
        return identifiers;
    }
}
