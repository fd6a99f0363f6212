/*
 * Robolectric test of AnalyticsManager. Screen views create no tracker until consent is accepted
 * on GDPRActivity; after that they are sent as Google Analytics hits. An INSTALL_REFERRER
 * broadcast then becomes both a tracker event carrying the referrer and a Kinesis install event in
 * kinesis_events.log.
 */
package com.selteno.locker.analytics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.analytics.Tracker;
import com.selteno.locker.R;
import com.selteno.locker.ui.GDPRActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {
    Application app = RuntimeEnvironment.getApplication();

    // Screens reach analytics only after consent; the install referrer is reported
    @Test
    public void screensAfterConsentAndInstallReferrer() throws Exception {
        AnalyticsManager analytics = AnalyticsManager.getInstance();
        // Reflection puts the singleton back to its uninitialised state, because it outlives each
        // test's application.
        Field needsInit = AnalyticsManager.class.getDeclaredField("mNeedsInit");
        Field tracker = AnalyticsManager.class.getDeclaredField("mTracker");
        needsInit.setAccessible(true);
        tracker.setAccessible(true);
        needsInit.set(analytics, true);
        tracker.set(analytics, null);

        analytics.sendScreen("Store");
        // Before consent, sendScreen must not create a tracker.
        assertNull(tracker.get(analytics));
        Robolectric.buildActivity(GDPRActivity.class).setup().get().findViewById(R.id.accept).performClick();
        analytics.sendScreen("Store");
        // Hits are maps keyed by Measurement Protocol parameters: &t is the hit type and &cd the
        // screen name.
        Map<String, String> hit = ((Tracker) tracker.get(analytics)).getHits().get(0);
        assertEquals("screenview", hit.get("&t"));
        assertEquals("Store", hit.get("&cd"));

        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test"));
        // Idling the main looper delivers the broadcast to the referrer receiver.
        shadowOf(Looper.getMainLooper()).idle();
        // Hit 1 follows the screen view at 0; &el is the event label carrying the referrer string.
        assertEquals("utm_source=test", ((Tracker) tracker.get(analytics)).getHits().get(1).get("&el"));
        String events = new String(Files.readAllBytes(new File(app.getFilesDir(), "kinesis_events.log").toPath()), "UTF-8");
        assertTrue(events.contains("\"event\":\"install\",\"action\":\"referrer\",\"label\":\"utm_source=test\""));
    }
}
