package com.evrotia.goscreenlock.theme.ultralocktheme.fragments;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.analytics.Tracker;
import com.selteno.locker.ApplicationManager;
import com.selteno.locker.analytics.AnalyticsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StickersScreenTest {

    /** A fragment needs a view to be visible. */
    public static class ListWithView extends StickersListFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            return new FrameLayout(inflater.getContext());
        }
    }

    public static class DetailWithView extends StickerDetailFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            return new FrameLayout(inflater.getContext());
        }
    }

    @Test
    public void onlyTheVisibleStickerScreenIsReported() {
        ((ApplicationManager) RuntimeEnvironment.getApplication()).initLibs(2);
        Tracker tracker = ReflectionHelpers.getField(AnalyticsManager.getInstance(), "mTracker");
        List<Map<String, String>> hits = tracker.getHits();
        hits.clear();

        FragmentManager fm = Robolectric.buildActivity(AppCompatActivity.class).setup().get().getSupportFragmentManager();
        StickersListFragment list = new ListWithView();
        StickerDetailFragment detail = new DetailWithView();
        fm.beginTransaction().add(android.R.id.content, list).add(android.R.id.content, detail).hide(detail).commitNow();
        list.customOnResume();
        detail.customOnResume();
        assertEquals(1, hits.size());
        assertEquals("Stickers_List_Screen", hits.get(0).get("&cd"));

        fm.beginTransaction().hide(list).show(detail).commitNow();
        list.customOnResume();
        detail.customOnResume();
        assertEquals(2, hits.size());
        assertEquals("Stickers_Detail_Screen", hits.get(1).get("&cd"));
    }
}
