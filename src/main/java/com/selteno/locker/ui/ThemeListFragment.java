/*
 * Shows one category of store items, chosen by the type argument, in a two-column grid with
 * pull-to-refresh. loadData fills loadedItems either from the store data held by MainActivity or
 * from GetAvailableThemesTask. onRefreshFinish then copies it, on the main thread, into listData,
 * the list the adapter was built with, inserts native ad entries and refreshes the grid. Trending
 * loads itself on the first resume, and the other types load when the user swipes to refresh. A
 * layout tracker reports each newly visible item to analytics and is resumed and paused along with
 * the fragment.
 */
package com.selteno.locker.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.NativeAdsManager;
import com.selteno.locker.R;
import com.selteno.locker.analytics.AnalyticsManager;
import com.selteno.locker.analytics.AnalyticsManagerBase;
import com.selteno.locker.analytics.LinearLayoutManagerTracker;
import com.selteno.locker.model.LockerTheme;
import com.selteno.locker.model.ThemeBasic;
import com.selteno.locker.utilities.GetAvailableThemesTask;

import java.util.ArrayList;

import timber.log.Timber;

public class ThemeListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Values for the type argument. loadData picks its data source from them, and any other value
     * gives an empty list.
     */
    public static final int TYPE_LOCKER_THEMES_TRENDING = 0;
    public static final int TYPE_LOCKER_THEMES_MINE = 1;
    public static final int TYPE_LAUNCHER_THEMES = 2;
    public static final int TYPE_SMS_THEMES = 3;
    public static final int TYPE_WALLPAPERS = 4;

    /**
     * Argument bundle keys, written by newInstance and read back in onCreate.
     */
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_AUTOINSTALL_THEME = "autoinstall_theme";

    SwipeRefreshLayout swipeRefreshContainer;
    RecyclerView mainList;

    TextView emptyListMessage;
    /**
     * Becomes true only once a non-empty list has been shown; onResume uses it to choose between
     * loading and just redrawing.
     */
    public boolean dataLoaded = false;

    /**
     * onCreate reads its settings from these arguments; without arguments mType stays 0, which is
     * the trending type.
     */
    public static ThemeListFragment newInstance(int type, boolean autoinstallTheme) {
        ThemeListFragment fragment = new ThemeListFragment();
        Bundle args = new Bundle();
        args.putInt(PARAM_TYPE, type);
        args.putBoolean(PARAM_AUTOINSTALL_THEME, autoinstallTheme);
        fragment.setArguments(args);
        return fragment;
    }

    private int mType;
    private boolean mAutoinstallTheme = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getInt(PARAM_TYPE);
            mAutoinstallTheme = getArguments().getBoolean(PARAM_AUTOINSTALL_THEME, false);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_theme_list, container, false);

        this.swipeRefreshContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshContainer);
        this.mainList = (RecyclerView) view.findViewById(R.id.mainList);
        this.emptyListMessage = (TextView) view.findViewById(R.id.emptyListMessage);

        // The spinner cycles between black and the active tab color, and each swipe calls
        // onRefresh.
        swipeRefreshContainer.setColorSchemeResources(android.R.color.black, R.color.tab_active);
        swipeRefreshContainer.setOnRefreshListener(this);

        layoutManager = new GridLayoutManager(getActivity(), 2);
        mainList.setLayoutManager(layoutManager);

        // listData is passed here and later refilled in place by onRefreshFinish, which only
        // notifies the adapter, so this list object must not be replaced.
        listAdapter = new ThemeListAdapter(getActivity(), listData, mAutoinstallTheme);
        mainList.setAdapter(listAdapter);

        // data items take one column, ad items take the full row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                switch (listAdapter.getItemViewType(position)) {
                    case 0:
                        return 1;
                    case 1:
                        return 2;
                    default:
                        return -1;
                }
            }
        });
        return view;
    }
    private ThemeListAdapter listAdapter;
    GridLayoutManager layoutManager;
    LinearLayoutManagerTracker listLayoutManagerTracker;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the layoutManager from onCreateView, which runs before this callback; onResume and
        // onPause use the tracker without a null check.
        listLayoutManagerTracker = new LinearLayoutManagerTracker(getActivity(), layoutManager) {
            @Override
            protected String getUniqueHash() {
                return ThemeListFragment.this.getClass().getSimpleName();
            }

            @Override
            protected void onNewAdapterItemIsVisible(int position) {
                if (!(mainList.getAdapter() instanceof ThemeListAdapter))
                    return;
                ThemeListAdapter adapter = (ThemeListAdapter) mainList.getAdapter();
                // Skips empty lists and positions past the end. Positions count ad entries too,
                // since ads sit in the same list.
                if (adapter.getItemList().size() == 0)
                    return;
                if (position < adapter.getItemList().size()) {
                    LockerTheme data = adapter.getItemList().get(position);
                    // The first preview URL, or null when the item has none, goes with the item id
                    // and position into the store item view event.
                    String firstPreview = null;
                    if (data.previews.size() != 0)
                        firstPreview = data.previews.get(0);
                    AnalyticsManager.tagAmazonEvent(AnalyticsManagerBase.StoreItemEvents.VIEW_STORE_ITEM.getName(),
                            ThemeListFragment.this.getClass().getSimpleName(), data.id, firstPreview, position);
                }
            }
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onRefresh() {
        // Also reached from onResume the first time a trending list resumes.
        Timber.e("refreshing with type = " + mType);
        loadData();
    }

    private ArrayList<LockerTheme> listData = new ArrayList<LockerTheme>();
    /**
     * Background loaders write only to loadedItems. onRefreshFinish copies it into listData on the main
     * thread.
     */
    private ArrayList<LockerTheme> loadedItems = new ArrayList<>();

    /**
     * Shows the spinner, hides the empty message and starts the loader for mType. For the store
     * types, loadedItems is left as it was when the activity is not MainActivity or has no data yet. In
     * that case the previous items are shown again.
     */
    void loadData() {
        // The text is reset to the default each time because the wallpapers branch replaces it.
        swipeRefreshContainer.setRefreshing(true);
        emptyListMessage.setVisibility(View.INVISIBLE);
        emptyListMessage.setText(R.string.no_themes);

        // The four store branches differ only in which store list they copy: themes, launchers,
        // sms or liveWallpapers.
        if (mType == TYPE_LOCKER_THEMES_TRENDING) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    if(getActivity() instanceof MainActivity) {
                        final MainActivity activity = (MainActivity) getActivity();
                        if(activity.data != null) {
                            loadedItems.clear();
                            for (ThemeBasic theme : activity.data.storeData.themes)
                                loadedItems.add(LockerTheme.fromBasic(theme));
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // onPostExecute runs on the main thread, so onRefreshFinish can touch views
                    // and listData.
                    onRefreshFinish();
                }
            }.execute();
        }
        else if (mType == TYPE_LOCKER_THEMES_MINE) {
            // The loader's result replaces loadedItems in full.
            new GetAvailableThemesTask(getActivity(), new GetAvailableThemesTask.OnTaskFinishListener() {
                @Override
                public void onFinish(ArrayList<LockerTheme> data) {
                    loadedItems.clear();
                    loadedItems.addAll(data);
                    onRefreshFinish();
                }
            }).execute();
        }
        else if (mType == TYPE_LAUNCHER_THEMES) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    if(getActivity() instanceof MainActivity) {
                        final MainActivity activity = (MainActivity) getActivity();
                        if(activity.data != null) {
                            loadedItems.clear();
                            for (ThemeBasic theme : activity.data.storeData.launchers)
                                loadedItems.add(LockerTheme.fromBasic(theme));
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    onRefreshFinish();
                }
            }.execute();
        }
        else if (mType == TYPE_SMS_THEMES) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    if(getActivity() instanceof MainActivity) {
                        final MainActivity activity = (MainActivity) getActivity();
                        if(activity.data != null) {
                            loadedItems.clear();
                            for (ThemeBasic theme : activity.data.storeData.sms)
                                loadedItems.add(LockerTheme.fromBasic(theme));
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    onRefreshFinish();
                }
            }.execute();
        }
        else if (mType == TYPE_WALLPAPERS) {
            // Wallpapers get their own empty-list message.
            emptyListMessage.setText(R.string.no_wallpapers);

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    if(getActivity() instanceof MainActivity) {
                        final MainActivity activity = (MainActivity) getActivity();
                        if(activity.data != null)            {
                            loadedItems.clear();
                            for (ThemeBasic theme : activity.data.storeData.liveWallpapers)
                                loadedItems.add(LockerTheme.fromBasic(theme));
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    onRefreshFinish();
                }
            }.execute();
        }
        else {
            // An unknown type yields an empty list, so onRefreshFinish shows the empty message.
            loadedItems.clear();
            onRefreshFinish();
        }
    }


    /**
     * Copies loadedItems into listData, adds native ad entries, and updates the spinner, the empty
     * message and the grid. When the fragment is detached or its activity is finishing, it returns
     * without changes and the spinner keeps running.
     */
    void onRefreshFinish() {
        if(getActivity() == null) return;
        if(getActivity().isFinishing()) return;

        listData.clear();
        listData.addAll(loadedItems);
        if (getActivity() instanceof MainActivity) {
            NativeAdsManager adsManager = ((MainActivity) getActivity()).getNativeAdsManager();
            // Ads are inserted only when the host is MainActivity and its ads manager exists and
            // yields an ad.
            if (adsManager != null && adsManager.nextNativeAd() != null) {
                // insert an ad item at position 2 and then every 11 positions
                int adIndex = 2;
                // Each insert grows the list, so the loop bound moves with it. Tracing 20 items:
                // an ad goes in at 2 (size 21, next index 13), another at 13 (size 22, next index
                // 24), and the loop ends at 22, leaving ads at 2 and 13 with ten items between
                // them. Lists of two or fewer items get no ad.
                for (int i = 2; i < listData.size(); i++) {
                    if (i == adIndex) {
                        // An ad entry is a LockerTheme that carries only a native ad.
                        LockerTheme adpackage = new LockerTheme();
                        adpackage.setNativeAd(adsManager.nextNativeAd());
                        listData.add(i, adpackage);
                        adIndex += 11;
                    }
                }
            }
        }
        if(listData == null || listData.size() == 0) {
            // For an empty result the spinner stops and the message shows, while dataLoaded keeps
            // its previous value.
            swipeRefreshContainer.setRefreshing(false);
            emptyListMessage.setVisibility(View.VISIBLE);
        }
        else {
            // The adapter redraws from listData, which now holds the new items and ads.
            mainList.getAdapter().notifyDataSetChanged();
            swipeRefreshContainer.setRefreshing(false);
            dataLoaded = true;
            emptyListMessage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        listLayoutManagerTracker.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only trending loads itself on the first resume; other types wait for a swipe.
        if (!dataLoaded && mType == TYPE_LOCKER_THEMES_TRENDING) {
            onRefresh();
        }
        // For mine and trending lists that have loaded, the grid is redrawn 200 ms later, unless
        // listData is empty by then.
        if (dataLoaded && (mType == TYPE_LOCKER_THEMES_MINE || mType == TYPE_LOCKER_THEMES_TRENDING)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listData == null || listData.size() == 0) {
                        return;
                    }
                    mainList.getAdapter().notifyDataSetChanged();
                }
            }, 200);
        }

        // The tracker follows the fragment's resume and pause.
        listLayoutManagerTracker.onResume();
    }

    /**
     * Null until onCreateView has run.
     */
    public ThemeListAdapter getListAdapter() {
        return listAdapter;
    }
}
