/*
 * Fragment that reports the stickers list screen to analytics, but only when resumed while
 * visible.
 */
package com.evrotia.goscreenlock.theme.ultralocktheme.fragments;

import android.support.v4.app.Fragment;

import com.selteno.locker.analytics.AnalyticsManager;

public class StickersListFragment extends Fragment {

    public void customOnResume() {
        if (isVisible()) {
            AnalyticsManager.getInstance().sendScreen("Stickers_List_Screen");
        }
    }

}
