/*
 * A full-window view placed on the decor view that, over DURATION ms, draws twelve dots on a ring
 * expanding around a target view's centre while the dots shrink and fade. At the same time it pops
 * the target from half size back to full with an overshoot. bang measures the target relative to
 * this layer, stores the centre and ring size in fields, and drives progress with a ValueAnimator.
 * onDraw reads those fields on every frame and draws nothing while progress is −1. An optional
 * listener hears when the animation starts and ends.
 */
package com.evrotia.goscreenlock.theme.ultralocktheme.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import com.evrotia.goscreenlock.theme.ultralocktheme.R;

/**
 * A transparent layer over the window that plays a short burst of dots around a view
 * while the view pops back to its size.
 */
public class SmallBang extends View {

    /**
     * The number of dots in the ring.
     */
    private static final int DOTS = 12;
    private static final int DURATION = 700;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A buffer reused for getLocationInWindow. It is filled twice in bang, so the layer's values
     * are copied out before the target's values overwrite them.
     */
    private final int[] location = new int[2];
    private SmallBangListener mListener;
    private float centerX;
    private float centerY;
    private float maxRadius;
    /**
     * A value of −1 means idle and makes onDraw return early; it runs from 0 to 1 during a burst.
     */
    private float progress = -1;

    public SmallBang(Context context) {
        super(context);
        paint.setColor(ContextCompat.getColor(context, R.color.bang));
    }

    /**
     * Added to the decor view, so that views added to the content later stay below it.
     */
    public static SmallBang attach2Window(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        SmallBang smallBang = new SmallBang(activity);
        // Added last to the decor view, so it draws above the views added to the decor view before
        // it.
        decor.addView(smallBang, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return smallBang;
    }

    /**
     * Replaces any earlier listener; passing null silences the callbacks.
     */
    public void setmListener(SmallBangListener listener) {
        mListener = listener;
    }

    /**
     * The listener is read when the animation starts and ends, so one set right after this call
     * hears the end.
     */
    public void bang(final View view) {
        // Both positions are in window coordinates, so subtracting the layer's offset gives the
        // target's place in this layer. Example: a layer at (0, 0) and an 80×40 view at (100, 300)
        // give a centre of (140, 320).
        getLocationInWindow(location);
        int layerX = location[0];
        int layerY = location[1];
        view.getLocationInWindow(location);
        centerX = location[0] - layerX + view.getWidth() / 2f;
        centerY = location[1] - layerY + view.getHeight() / 2f;
        // The ring scale is the target's larger side, which is 80 in that example.
        maxRadius = Math.max(view.getWidth(), view.getHeight());

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mListener != null) {
                    mListener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Returns to idle and redraws once more so the last dots are cleared.
                progress = -1;
                invalidate();
                if (mListener != null) {
                    mListener.onAnimationEnd();
                }
            }
        });
        // The target drops to half size at once and grows back over the same duration.
        // OvershootInterpolator briefly carries it past full size before it settles.
        view.setScaleX(0.5f);
        view.setScaleY(0.5f);
        view.animate().scaleX(1f).scaleY(1f).setDuration(DURATION)
                .setInterpolator(new OvershootInterpolator()).start();
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress < 0) {
            return;
        }
        // The ring radius runs from 0.5 to 1.5 × maxRadius, the dot radius from maxRadius / 10
        // down to 0, and alpha from 255 down to 0. Example: at progress 0.5 with maxRadius 80, the
        // ring is 80, each dot is 4, and alpha is 127.
        float radius = maxRadius * (0.5f + progress);
        float dotRadius = maxRadius / 10f * (1f - progress);
        paint.setAlpha((int) (255 * (1f - progress)));
        for (int i = 0; i < DOTS; i++) {
            // The dots are spaced 2π / 12 (30°) apart, starting on the positive x axis. Canvas y
            // grows downward, so they run clockwise.
            double angle = 2 * Math.PI * i / DOTS;
            canvas.drawCircle(centerX + (float) (Math.cos(angle) * radius),
                    centerY + (float) (Math.sin(angle) * radius), dotRadius, paint);
        }
    }
}
