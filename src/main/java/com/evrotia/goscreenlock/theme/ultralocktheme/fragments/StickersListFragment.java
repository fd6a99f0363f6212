package com.evrotia.goscreenlock.theme.ultralocktheme.fragments;

import android.support.v4.app.Fragment;

import com.evrotia.goscreenlock.theme.ultralocktheme.util.AnalyticsUtil;

public class StickersListFragment extends Fragment {

    /**
     * Only a visible fragment reports the screen.
     */
    public void customOnResume() {
        if (isVisible()) {
            AnalyticsUtil.getInstance().sendScreen("Stickers_List_Screen");
        }
    }

}
