package com.selteno.locker.utilities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.selteno.locker.TestSupport;
import com.selteno.locker.model.LockerTheme;
import com.selteno.locker.model.User;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockerPreferencesTest {
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    static String names(List<LockerTheme> themes) {
        StringBuilder names = new StringBuilder();
        for (LockerTheme theme : themes) {
            names.append(theme.name).append(' ');
        }
        return names.toString().trim();
    }

    // J18: newest last, case-insensitive replace and delete, entries no longer valid pruned on read
    @Test
    public void themeHistoryRules() throws Exception {
        for (String packageName : new String[]{"com.example.b", "com.example.B"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        File file = File.createTempFile("theme", ".apk");
        LockerPreferences.addThemeToHistory(app, new LockerTheme(1, "B", "com.example.b", null));
        LockerPreferences.addThemeToHistory(app, new LockerTheme(2, "A", null, file));
        LockerPreferences.addThemeToHistory(app, new LockerTheme(3, "C", "com.example.gone", null));
        assertEquals("B A", names(LockerPreferences.getThemeHistory(app)));

        LockerPreferences.addThemeToHistory(app, new LockerTheme(4, "B2", "com.example.B", null));
        assertEquals("A B2", names(LockerPreferences.getThemeHistory(app)));
        LockerPreferences.deleteThemeFromHistory(app, new LockerTheme(0, null, "COM.EXAMPLE.b", null));
        assertEquals("A", names(LockerPreferences.getThemeHistory(app)));
        file.delete();
        assertEquals("", names(LockerPreferences.getThemeHistory(app)));

        assertNotNull(LockerPreferences.getCurrentUser(app));
        LockerPreferences.setCurrentUser(app, new User());
        assertNotNull(LockerPreferences.getCurrentUser(app));
    }

    // the history's JSON keeps every field; a theme without package is known by its file path
    @Test
    public void themeJsonRoundTripAndIdentifier() throws Exception {
        LockerTheme theme = new LockerTheme(5, "File theme", null, new File("/data/themes/x.apk"));
        theme.previews.add("http://127.0.0.1/p.png");
        theme.downloadUrl = "http://127.0.0.1/x.apk";
        theme.type = 1;
        LockerTheme copy = LockerTheme.fromJSON(new JSONObject(theme.toJSON().toString()));
        assertEquals(theme.toJSON().toString(), copy.toJSON().toString());
        assertEquals("/data/themes/x.apk", copy.getThemeIdentifier());
        copy.packageName = "com.example.x";
        assertEquals("com.example.x", copy.getThemeIdentifier());
    }
}
