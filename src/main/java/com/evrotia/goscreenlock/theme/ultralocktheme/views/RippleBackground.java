/*
 * A RelativeLayout whose constructor adds three full-size circle views ahead of any inflated
 * children. The circles share one Paint and stay invisible at scale 0 until startRippleAnimation
 * runs. That method then grows and fades each circle in an endless loop, offset so the three
 * ripples are evenly spaced in time.
 */
package com.evrotia.goscreenlock.theme.ultralocktheme.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.evrotia.goscreenlock.theme.ultralocktheme.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Circles that grow from the centre and fade out, one after another, behind the layout's children.
 */
public class RippleBackground extends RelativeLayout {

    /**
     * The number of circles, which is also the divisor that spreads their start delays.
     */
    private static final int RIPPLE_COUNT = 3;
    /**
     * The length of one ripple cycle in milliseconds.
     */
    private static final int DURATION = 3000;

    /**
     * Holds only the circle views, not the inflated children, so the animation touches just the
     * circles.
     */
    private final List<View> ripples = new ArrayList<>();

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A single Paint is shared by every circle, so a colour change here affects all of them.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(context, R.color.ripple));
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            View ripple = new RippleView(context, paint);
            ripple.setVisibility(INVISIBLE);
            // Each circle stays at size 0 until its delayed start.
            ripple.setScaleX(0f);
            ripple.setScaleY(0f);
            // Added before the inflated children, so the circles stay behind them.
            addView(ripple, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            ripples.add(ripple);
        }
    }

    public void startRippleAnimation() {
        List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < ripples.size(); i++) {
            View ripple = ripples.get(i);
            // The circles become visible only now, so nothing shows before this call.
            ripple.setVisibility(VISIBLE);
            // Scale and alpha run together, so each circle grows from nothing to full size while
            // fading from opaque to clear.
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(ripple,
                    PropertyValuesHolder.ofFloat(SCALE_X, 0f, 1f),
                    PropertyValuesHolder.ofFloat(SCALE_Y, 0f, 1f),
                    PropertyValuesHolder.ofFloat(ALPHA, 1f, 0f));
            animator.setDuration(DURATION);
            // Each circle repeats forever, so the AnimatorSet never ends on its own.
            animator.setRepeatCount(ValueAnimator.INFINITE);
            // Example: with 3000 / 3, circles i = 0, 1 and 2 get delays of 0, 1000 and 2000 ms.
            // The start delay applies only before the first cycle, so the offsets persist across
            // repeats.
            animator.setStartDelay(i * DURATION / RIPPLE_COUNT);
            animators.add(animator);
        }
        AnimatorSet animatorSet = new AnimatorSet();
        // playTogether starts every animator at once; the start delays alone create the stagger.
        animatorSet.playTogether(animators);
        animatorSet.start();
    }

    private static class RippleView extends View {
        private final Paint paint;

        RippleView(Context context, Paint paint) {
            super(context);
            this.paint = paint;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The radius is half the smaller side, so the circle fits inside the view. Because the
            // view uses MATCH_PARENT, this is sized from the layout's own size.
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        }
    }
}
