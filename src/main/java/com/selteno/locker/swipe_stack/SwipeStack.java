package com.selteno.locker.swipe_stack;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

// SKELETON: to be implemented (issue 3).
public class SwipeStack extends FrameLayout {

    public SwipeStack(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseAdapter adapter) {
    }

    public void setAllowedSwipeDirections(int directions) {
    }

    public void setListener(SwipeStackListener listener) {
    }

    public interface SwipeStackListener {
        void onViewSwipedToLeft(int position);

        void onViewSwipedToRight(int position);

        void onStackEmpty();
    }
}
