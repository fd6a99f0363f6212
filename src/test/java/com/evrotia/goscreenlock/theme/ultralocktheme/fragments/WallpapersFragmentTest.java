/*
 * Robolectric tests of WallpapersFragment hosted in a bare AppCompatActivity. NativeAdsManager is
 * shadowed so loadAds does nothing and nextNativeAd returns whatever host stored, and the tests
 * call onAdsLoaded or onAdError themselves. They check the ripple and loading text shown before
 * ads arrive, and an ad view type at position 4 spanning two columns. They also check that a
 * failed load fills the list only while the fragment is shown, and that the like button switches
 * its icon and opens the tutorial dialog a second later.
 */
package com.evrotia.goscreenlock.theme.ultralocktheme.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrotia.goscreenlock.theme.ultralocktheme.R;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The real Audience Network would ask its server for ads: here loadAds does nothing and the tests
 * call onAdsLoaded/onAdError. Its classes lack stack map frames, so Robolectric instruments them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.facebook.ads", shadows = WallpapersFragmentTest.ShadowAdsManager.class)
public class WallpapersFragmentTest {

    @Implements(NativeAdsManager.class)
    public static class ShadowAdsManager {
        /**
         * Static because Robolectric creates the shadow instances itself; host writes it before
         * each test so the shadow hands it out.
         */
        static NativeAd ad;

        @Implementation
        protected void loadAds() {
        }

        @Implementation
        protected NativeAd nextNativeAd() {
            return ad;
        }
    }

    private static WallpapersFragment host(NativeAd ad) {
        ShadowAdsManager.ad = ad;
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        WallpapersFragment fragment = new WallpapersFragment();
        // commitNow attaches the fragment synchronously, so getView is non-null when host returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void rippleRunsAndGridWaitsForAdsThatTakeAFullRow() {
        // A real NativeAd with the placement "t" is what the shadowed nextNativeAd returns.
        WallpapersFragment fragment = host(new NativeAd(RuntimeEnvironment.getApplication(), "t"));
        View root = fragment.getView();
        View circle = ((ViewGroup) root.findViewById(R.id.ripple)).getChildAt(0);
        // Idling runs the ripple's start; the circle is then visible and partly transparent.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, circle.getVisibility());
        assertTrue(circle.getAlpha() < 1);
        assertEquals(View.VISIBLE, root.findViewById(R.id.wallpader_loading_details).getVisibility());

        fragment.onAdsLoaded();
        assertEquals(View.GONE, root.findViewById(R.id.wallpader_loading_details).getVisibility());
        RecyclerView list = (RecyclerView) root.findViewById(R.id.wallpapers_list);
        GridLayoutManager grid = (GridLayoutManager) list.getLayoutManager();
        // 77777 is the adapter's view type for the ad at position 4. Its span size 2 against 1 for
        // the next wallpaper gives the ad a wider cell.
        assertEquals(77777, list.getAdapter().getItemViewType(4));
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(4));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(5));
    }

    @Test
    public void failedLoadShowsWallpapersButNotWhileHidden() {
        WallpapersFragment fragment = host(null);
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.wallpapers_list);
        // Hidden first: an error arriving while hidden must leave the list without an adapter.
        fragment.getFragmentManager().beginTransaction().hide(fragment).commitNow();
        fragment.onAdError(AdError.NETWORK_ERROR);
        assertNull(list.getAdapter());

        fragment.getFragmentManager().beginTransaction().show(fragment).commitNow();
        // The same error after show does set the adapter, so the wallpapers appear.
        fragment.onAdError(AdError.NETWORK_ERROR);
        assertNotNull(list.getAdapter());
    }

    @Test
    public void likeTurnsOnBurstsThenOpensTheTutorial() {
        WallpapersFragment fragment = host(null);
        ImageView like = (ImageView) fragment.getView().findViewById(R.id.widget_info);
        // The click swaps the drawable at once, but the tutorial dialog is delayed.
        like.performClick();
        assertEquals(R.drawable.ic_zoombox_like_on, shadowOf(like.getDrawable()).getCreatedFromResId());
        assertNull(ShadowDialog.getLatestDialog());
        // One second of main-looper time releases the delayed dialog.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(fragment.getString(R.string.widget_tutorial_title),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
    }
}
