/*
 * Shows a two-column grid of wallpapers mixed with native ads, after first showing a progress bar.
 * onCreateView inflates the layout, wires the like icon and starts loading ads with this fragment
 * as listener. onViewCreated starts the ripple animation, finds the content and progress views and
 * sets up the grid. When the ads load or fail while the fragment is visible, setRecyclerAdapter
 * hides the progress, shows the content and installs an adapter built from the same ads manager.
 * Tapping the like icon plays a burst animation and then opens the widget tutorial.
 */
package com.evrotia.goscreenlock.theme.ultralocktheme.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.GridLayoutManager.SpanSizeLookup;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.ads.NativeAdsManager;
import com.facebook.ads.NativeAdsManager.Listener;
import com.facebook.ads.AdError;
import com.evrotia.goscreenlock.theme.ultralocktheme.R;
import com.selteno.locker.analytics.AnalyticsManager;
import com.evrotia.goscreenlock.theme.ultralocktheme.views.Dialogs;
import com.evrotia.goscreenlock.theme.ultralocktheme.views.RippleBackground;
import com.evrotia.goscreenlock.theme.ultralocktheme.views.SmallBang;
import com.evrotia.goscreenlock.theme.ultralocktheme.views.SmallBangListener;
import com.evrotia.goscreenlock.theme.ultralocktheme.wallpapers.RecyclerAdapter;

public class WallpapersFragment extends Fragment implements Listener {
    /**
     * Handed to RecyclerAdapter, which builds its items from the ads this manager loads.
     */
    private NativeAdsManager adsManager;
    RecyclerAdapter recyclerAdapter;
    private RelativeLayout wallpapersContent;
    private ProgressBar loadingWallpapersProgress;
    private RecyclerView recyclerView;
    private GridLayoutManager mGridLayoutManager;
    private SmallBang smallBang;
    private ImageView widgetInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpapers, container, false);
        smallBang = SmallBang.attach2Window(getActivity());
        widgetInfo = (ImageView) view.findViewById(R.id.widget_info);
        widgetInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                like(v);
            }
        });
        // The third argument is how many native ads to request. The result arrives through
        // onAdsLoaded or onAdError below.
        adsManager = new NativeAdsManager(getActivity(), "YOUR_PLACEMENT_ID", 2);
        adsManager.setListener(this);
        adsManager.loadAds();
        return view;
    }

    public void like(View view) {
        // The icon is switched to its "on" image, and nothing in this class switches it back.
        widgetInfo.setImageResource(R.drawable.ic_zoombox_like_on);
        smallBang.bang(view);
        smallBang.setmListener(new SmallBangListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationEnd() {
                // Runs after the burst animation ends, so the tutorial opens only once the
                // animation has played.
                Dialogs.showWidgetTutorial(getActivity());
            }
        });
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        RippleBackground animationView = (RippleBackground) rootView.findViewById(R.id.ripple);
        animationView.startRippleAnimation();
        wallpapersContent = (RelativeLayout) rootView.findViewById(R.id.wallpapers_content);
        loadingWallpapersProgress = (ProgressBar) rootView.findViewById(R.id.wallpader_loading_details);
        initRecyclerView(rootView);
    }

    private void initRecyclerView(View view) {
        // Two columns, laid out vertically and not reversed. Span sizes in setRecyclerAdapter are
        // counted against this count of 2.
        mGridLayoutManager = new GridLayoutManager(getContext(), 2, LinearLayoutManager.VERTICAL, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.wallpapers_list);
        // Tells RecyclerView that adapter content changes do not alter its own size, so it can
        // skip relayout of itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mGridLayoutManager);
    }


    public void customOnPause() {

    }

    public void customOnResume() {
        if (isVisible()) {
            Log.v("screen_log", "Wallpaper_List_Screen");
            AnalyticsManager.getInstance().sendScreen("Wallpaper_List_Screen");
        }
    }

    @Override
    public void onAdsLoaded() {
        // If the fragment is not visible when the ads arrive, the adapter is not installed here
        // and the progress bar stays shown.
        if (isVisible()) {
            setRecyclerAdapter();
        }
    }

    @Override
    public void onAdError(AdError adError) {
        // A failed ad load still shows the wallpapers, so the list does not depend on ads
        // succeeding.
        if (isVisible()) {
            setRecyclerAdapter();
        }
    }

    public void setRecyclerAdapter() {
        // The content is revealed and the spinner removed before the adapter is attached.
        wallpapersContent.setVisibility(View.VISIBLE);
        loadingWallpapersProgress.setVisibility(View.GONE);
        // A new adapter is built on each call, replacing any earlier one.
        recyclerAdapter = new RecyclerAdapter(getActivity(), adsManager);
        recyclerView.setAdapter(recyclerAdapter);
        // Items of view type 77777 span both grid columns
        mGridLayoutManager.setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // An ad item returns 2, the full span count, so it fills a row alone. For example,
                // an ad at position 0 takes the first row, and wallpapers at positions 1 and 2
                // share the next row.
                return recyclerAdapter.getItemViewType(position) == RecyclerAdapter.TYPE_AD ? 2 : 1;
            }
        });
    }
}
