/*
 * Shows the adapter's views as children of a frame layout, with the last child as the top card.
 * While any card remains, touch events are taken from the children and handled in onTouchEvent.
 * That method drags the top card along x from the down point. On release it either removes the
 * card and reports the side and adapter position to the listener, or animates the card back.
 * topPosition is reset by setAdapter and incremented on each removal, so it equals the adapter
 * position of the current top card.
 */
package com.selteno.locker.swipe_stack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

/**
 * Shows the adapter's views as a stack, the first on top. The top card follows a horizontal drag;
 * released beyond a third of the width it leaves the stack, else it springs back.
 */
public class SwipeStack extends FrameLayout {

    private SwipeStackListener listener;
    private int topPosition;
    private float downX;

    public SwipeStack(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseAdapter adapter) {
        removeAllViews();
        topPosition = 0;
        // Adding from the last item down leaves item 0 as the last child, which is drawn on top
        // and dragged.
        for (int i = adapter.getCount() - 1; i >= 0; i--) {
            addView(adapter.getView(i, null, this));
        }
    }

    /** The service passes 0, both directions: the only one the stack has. */
    public void setAllowedSwipeDirections(int directions) {
    }

    public void setListener(SwipeStackListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Taking every gesture while cards remain keeps child views from consuming the drag.
        return getChildCount() > 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getChildCount() == 0) {
            return false;
        }
        View topView = getChildAt(getChildCount() - 1);
        float deltaX = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                topView.setTranslationX(deltaX);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a real release counts as a swipe; with width 900 the threshold is 300, so a
                // release at deltaX -350 removes the card and reports left, while a cancel always
                // springs back.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(deltaX) > getWidth() / 3f) {
                    removeView(topView);
                    // The post-increment hands the listener the removed card's position, such as
                    // 0, while topPosition moves on to 1.
                    int position = topPosition++;
                    if (listener != null) {
                        if (deltaX < 0) {
                            listener.onViewSwipedToLeft(position);
                        } else {
                            listener.onViewSwipedToRight(position);
                        }
                        if (getChildCount() == 0) {
                            listener.onStackEmpty();
                        }
                    }
                } else {
                    topView.animate().translationX(0).setDuration(200);
                }
                return true;
        }
        return false;
    }

    public interface SwipeStackListener {
        void onViewSwipedToLeft(int position);

        void onViewSwipedToRight(int position);

        void onStackEmpty();
    }
}
