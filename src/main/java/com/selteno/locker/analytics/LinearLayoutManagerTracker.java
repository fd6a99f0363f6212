package com.selteno.locker.analytics;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.ViewTreeObserver;

import java.util.HashSet;
import java.util.Set;

/**
 * Reports each adapter position of a list once, when it is first seen among the visible positions
 * of the layout manager. The positions are checked on resume and before each frame of the
 * activity's window is drawn (a scroll or a new layout draws one), only while resumed.
 */
public abstract class LinearLayoutManagerTracker {

    private final Context context;
    private final LinearLayoutManager layoutManager;
    private final Set<Integer> reportedPositions = new HashSet<>();
    private boolean resumed = false;

    private final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            checkVisiblePositions();
            return true;
        }
    };

    public LinearLayoutManagerTracker(Context context, LinearLayoutManager layoutManager) {
        this.context = context;
        this.layoutManager = layoutManager;
    }

    protected abstract String getUniqueHash();

    protected abstract void onNewAdapterItemIsVisible(int position);

    public void onPause() {
        resumed = false;
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
    }

    public void onResume() {
        resumed = true;
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        checkVisiblePositions();
    }

    private ViewTreeObserver getViewTreeObserver() {
        return ((Activity) context).getWindow().getDecorView().getViewTreeObserver();
    }

    void checkVisiblePositions() {
        if (!resumed) {
            return;
        }
        // Both are NO_POSITION (-1) while the list shows nothing.
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        for (int position = Math.max(first, 0); position <= last; position++) {
            if (reportedPositions.add(position)) {
                onNewAdapterItemIsVisible(position);
            }
        }
    }
}
