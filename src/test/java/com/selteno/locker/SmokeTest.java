package com.selteno.locker;

import static org.junit.Assert.*;

import android.app.Application;
import org.robolectric.RuntimeEnvironment;
import com.selteno.locker.ui.GDPRActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ApplicationManager);
        GDPRActivity a = Robolectric.buildActivity(GDPRActivity.class).setup().get();
        assertNotNull(a.findViewById(R.id.accept));
    }
}
