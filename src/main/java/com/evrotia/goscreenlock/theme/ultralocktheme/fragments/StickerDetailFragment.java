/*
 * Fragment that reports the stickers detail screen to analytics when resumed while visible. Its
 * GIF loading hooks do nothing.
 */
package com.evrotia.goscreenlock.theme.ultralocktheme.fragments;

import android.support.v4.app.Fragment;

import com.selteno.locker.analytics.AnalyticsManager;

public class StickerDetailFragment extends Fragment {

    public void customOnResume() {
        // The screen is sent only when the fragment is visible, so resuming it hidden reports
        // nothing.
        if (isVisible()) {
            AnalyticsManager.getInstance().sendScreen("Stickers_Detail_Screen");
        }
    }

    public void loadStaticGif(int position) {
        // NOTHING TO DO
    }

    public void loadGif(int position) {
        // NOTHING TO DO
    }

}
