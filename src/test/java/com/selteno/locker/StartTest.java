/*
 * Robolectric tests of application start-up: consent on GDPRActivity, the two initLibs stages (bit
 * 1 and bit 2) of ApplicationManager, and the Kinesis logging mode they set. kinesisIsLive tells
 * live from record-only by whether a probe event grows kinesis_events.log at once. setUp resets
 * the AnalyticsManager singleton, so each test starts with no tracker.
 */
package com.selteno.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.selteno.locker.analytics.AnalyticsManager;
import com.selteno.locker.ui.GDPRActivity;
import com.selteno.locker.ui.MainActivity;
import com.selteno.locker.utilities.LockerPreferences;
import com.timmystudios.tmelib.internal.kinesis.KinesisFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private ApplicationManager app;

    @Before
    public void setUp() {
        app = (ApplicationManager) RuntimeEnvironment.getApplication();
        // Singletons outlive the application Robolectric makes for each test.
        ReflectionHelpers.setField(AnalyticsManager.getInstance(), "mNeedsInit", true);
        ReflectionHelpers.setField(AnalyticsManager.getInstance(), "mTracker", null);
    }

    /** Whether an event tagged now reaches the events file at once (live) or waits (record-only). */
    private boolean kinesisIsLive(Context context) {
        // A missing file has length 0, so the first live event still counts as growth.
        File events = new File(context.getFilesDir(), "kinesis_events.log");
        long before = events.length();
        KinesisFactory.tagEvent("tme-user-events", "probe");
        return events.length() > before;
    }

    @Test
    public void firstStartAsksConsentThenOpensMainAndSkipsConsentNextTime() {
        assertSame(app, ApplicationManager.getContext());
        assertTrue(LockerPreferences.getLockerEnabled(app));
        // Before consent, events are only recorded and the file does not grow.
        assertFalse(kinesisIsLive(app));

        ActivityController<GDPRActivity> consent = Robolectric.buildActivity(GDPRActivity.class).setup();
        // Accepting consent must switch Kinesis live, create the tracker, start MainActivity and
        // finish the consent screen.
        consent.get().findViewById(R.id.accept).performClick();

        assertTrue(GDPRApplication.hasConsent(app));
        assertTrue(kinesisIsLive(app));
        assertNotNull(ReflectionHelpers.getField(AnalyticsManager.getInstance(), "mTracker"));
        Intent next = shadowOf(consent.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(consent.get().isFinishing());

        // Only create() runs: once consent is stored, the second GDPRActivity finishes and
        // forwards to MainActivity inside onCreate.
        GDPRActivity again = Robolectric.buildActivity(GDPRActivity.class).create().get();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachStageRunsOnce() {
        // Stage 2 runs before stage 1, then both run together. Each stage must run once only, so
        // the last call changes nothing.
        app.initLibs(2);
        app.initLibs(1);
        app.initLibs(1 | 2);
        // Stage 1 again would have put Kinesis back in record-only mode.
        assertTrue(kinesisIsLive(app));
    }

    @Test
    public void bothBitsInOneCallRunEssentialFirst() {
        // A second ApplicationManager, not the one Robolectric made. attachBaseContext is
        // protected, so it is called by reflection to give this instance the test's base context.
        ApplicationManager fresh = new ApplicationManager();
        ReflectionHelpers.callInstanceMethod(fresh, "attachBaseContext",
                ClassParameter.from(Context.class, app.getBaseContext()));
        fresh.initLibs(1 | 2);
        // initLibs makes the fresh instance the one getContext returns.
        assertSame(fresh, ApplicationManager.getContext());
        // Essential after the rest would have left Kinesis record-only.
        assertTrue(kinesisIsLive(fresh));
    }
}
