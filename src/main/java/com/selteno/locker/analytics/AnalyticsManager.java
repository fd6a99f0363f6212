/*
 * Routes app analytics to three sinks through one lazily created singleton. Event calls always tag
 * a Kinesis event, then also send a Google Analytics hit once init has created the tracker; screen
 * views go only to Google Analytics, and log messages go to Crashlytics. Before init, Google
 * Analytics calls return quietly, so callers need no null checks.
 */
package com.selteno.locker.analytics;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selteno.locker.R;
import com.timmystudios.tmelib.internal.kinesis.KinesisFactory;

public class AnalyticsManager implements AnalyticsManagerBase {

    /**
     * The holder class is loaded on the first getInstance call, and class initialization
     * guarantees the single instance is created once.
     */
    private static class AnalyticsManagerHolder {

        private static final AnalyticsManager INSTANCE = new AnalyticsManager();

    }

    public static AnalyticsManager getInstance() {

        return AnalyticsManagerHolder.INSTANCE;

    }

    private Context mContext;

    private Tracker mTracker;

    /**
     * Only the first init call takes effect; later calls, even with another context, change
     * nothing.
     */
    private boolean mNeedsInit = true;

    private AnalyticsManager() {
    }

    @Override
    public void init(Context context) {

        if (mNeedsInit) {
            mNeedsInit = false;
            mContext = context;
            mTracker = GoogleAnalytics.getInstance(mContext).newTracker(R.xml.google_analytics_tracker);

        }

    }

    /**
     * Tags a user event with theme id, preview, position and source.
     */
    public static void tagAmazonEvent(String eventName, String source, int themeId, String preview, int position) {
        // Integer values are sent as strings, so themeId 42 becomes "42".
        KinesisFactory.tagEvent("tme-user-events", eventName,
                new KinesisFactory.ParamValue(EventProps.THEME_ID.getName(), themeId + ""),
                new KinesisFactory.ParamValue(EventProps.PREVIEW.getName(), preview),
                new KinesisFactory.ParamValue(EventProps.POSITION.getName(), position + ""),
                new KinesisFactory.ParamValue(EventProps.SOURCE.getName(), source)
        );
    }

    /**
     * Uses the fixed category "behaviour" with no label.
     */
    public void sendEvent(String actionType) {

        sendEvent("behaviour", actionType, null);

    }

    @Override
    public void sendEvent(String category, String action, String label) {
        // The Kinesis event is tagged before the tracker check, so it is recorded even before
        // init; the category becomes the Kinesis event name.
        KinesisFactory.tagEvent("tme-user-events", category,
                new KinesisFactory.ParamValue(EventProps.ACTION.getName(), action),
                new KinesisFactory.ParamValue(EventProps.LABEL.getName(), label)
        );

        if (mTracker == null) {

            return;

        }

        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();

        // Null arguments leave that field unset on the hit instead of setting it to null.
        if (category != null) {

            eventBuilder.setCategory(category);

        }

        if (action != null) {

            eventBuilder.setAction(action);

        }

        if (label != null) {

            eventBuilder.setLabel(label);

        }

        mTracker.send(eventBuilder.build());

    }

    public void sendScreen(String screenName) {

        if (mTracker == null) {

            return;

        }

        // The screen name stays set on the tracker, so later hits from it carry this name too.
        mTracker.setScreenName(screenName);

        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    public void log(String message) {
        Crashlytics.log(message);
    }

}
