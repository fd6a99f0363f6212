/*
 * Supplies a single swipe-to-unlock card to an adapter-backed view. Each getView inflates a fresh
 * layout and starts a shimmer animation on its text. It then hands the view to an optional
 * callback so the owner can wire it up.
 */
package com.selteno.locker.utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selteno.locker.R;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

public class SwipeStackAdapter extends BaseAdapter {
    Context context;
    OnViewCreatedListener onViewCreatedListener;

    public SwipeStackAdapter(Context context, OnViewCreatedListener onViewCreatedListener) {
        this.context = context;
        this.onViewCreatedListener = onViewCreatedListener;
    }

    @Override
    public int getCount() {
        // Exactly one card, always at position 0.
        return 1;
    }

    @Override
    public String getItem(int position) {
        // No data backs the card, so there is no item to return.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates and animates a new view.
        View v = LayoutInflater.from(context).inflate(R.layout.lock_screen_swipe_content, parent, false);
        ShimmerTextView shimmerTextView = (ShimmerTextView) v.findViewById(R.id.swipeToUnlock);

        Shimmer shimmer = new Shimmer();
        // Sets the shimmer animation's duration to 2000 ms.
        shimmer.setDuration(2000);
        shimmer.start(shimmerTextView);

        if (onViewCreatedListener != null) {
            onViewCreatedListener.onViewCreated(v);
        }

        return v;
    }

    public interface OnViewCreatedListener {
        void onViewCreated(View view);
    }
}
