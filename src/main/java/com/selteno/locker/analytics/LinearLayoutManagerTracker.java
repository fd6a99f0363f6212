package com.selteno.locker.analytics;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

// SKELETON: to be implemented (issue 5).
public abstract class LinearLayoutManagerTracker {

    public LinearLayoutManagerTracker(Context context, LinearLayoutManager layoutManager) {
    }

    protected abstract String getUniqueHash();

    protected abstract void onNewAdapterItemIsVisible(int position);

    public void onPause() {
    }

    public void onResume() {
    }
}
