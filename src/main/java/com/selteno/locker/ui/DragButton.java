package com.selteno.locker.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.selteno.locker.utilities.MathUtils;

/**
 * Circular drag control. A touch must start near the center. While it is held, circle1 grows
 * toward the unlock distance and circle2 follows the finger's distance. Releasing far enough from
 * the press point fires the listener.
 */
public class DragButton extends View {

    //the center threshold is a percentage of a reference size (half of the smaller value between width and height)
    private final float CENTER_THRESHOLD_PERCENTAGE = 0.2f;
    //MIN value used to normalize values for animation
    private final int MIN_ANIMATED_VALUE = 0;
    //MAX value used to normalize values for animation
    private final int MAX_ANIMATED_VALUE = 1000;
    //duration of the animation growing circle1
    private final int DURATION_CIRCLE_1_GROW_ANIMATION = 300;
    //duration of the animation shrinking circle1
    private final int DURATION_CIRCLE_1_SHRINK_ANIMATION = 200;
    //duration of the animation shrinking circle2
    private final int DURATION_CIRCLE_2_SHRINK_ANIMATION = 150;
    //the current radius of circle 1
    private float circle1Radius;
    //the current radius of circle 2
    private float circle2Radius;
    //the paint to use for drawing circle 1
    private Paint circle1Paint;
    //the paint to use for drawing circle 2
    private Paint circle2Paint;
    //the value animator to use for circle 1 (grow/shrink animation)
    private ValueAnimator circle1ValueAnimator;
    //the value animator to use for circle 2 (shrink animation)
    private ValueAnimator circle2ValueAnimator;
    //used as reference to draw and scale the drawable
    private DrawableWrapper drawableWrapper;
    //starting x position of a touch event
    private float startTouchX;
    //starting y position of a touch event
    private float startTouchY;

    //half of the reference size, useful during calculations
    private int halfReferenceSize;
    //the distance of the center from which to consider start dragging
    private int centerThreshold;
    //the drag distance after which the action will be triggered
    private int unlockDragDistance;

    //the percentage of the reference size to use as a distance from the center to consider the item dragged
    private final float UNLOCK_DRAG_DISTANCE_PERCENTAGE = 0.7f;

    private final float DRAWABLE_HEIGHT_PERCENTAGE = 0.25f;

    private OnDragButtonTriggeredListener listener;

    public DragButton(Context context) {
        super(context);

        init();
    }

    public DragButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public DragButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        setWillNotDraw(false);

        circle1Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circle1Paint.setStyle(Paint.Style.FILL);

        circle1Paint.setColor(ColorUtils.setAlphaComponent(Color.WHITE, 70));

        circle2Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circle2Paint.setStyle(Paint.Style.FILL);
        circle2Paint.setColor(ColorUtils.setAlphaComponent(Color.WHITE, 40));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // All thresholds scale from half the smaller side. For a 400x300 view, halfReferenceSize
        // is 150, centerThreshold 30 and unlockDragDistance 105.
        this.halfReferenceSize = (int) (Math.min(w, h) / 2.0f);
        this.centerThreshold = (int) (halfReferenceSize * CENTER_THRESHOLD_PERCENTAGE);
        this.unlockDragDistance = (int) (halfReferenceSize * UNLOCK_DRAG_DISTANCE_PERCENTAGE);

        // Re-lays out the current drawable for the new size. Before the first layout its height
        // came out as 0.
        setDrawableWrapper(drawableWrapper);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a press inside a square of plus or minus centerThreshold around the center
                // is accepted. Elsewhere the method returns false, so this view gets no later
                // events of that gesture, and the MOVE and UP cases below always belong to a
                // centered press.
                this.startTouchX = event.getX();
                this.startTouchY = event.getY();

                //check if the touch is inside the center region
                if (startTouchX >= (getWidth() / 2f) - centerThreshold && startTouchX <= (getWidth() / 2f) + centerThreshold &&

                        startTouchY >= (getHeight() / 2f) - centerThreshold && startTouchY <= (getHeight() / 2f) + centerThreshold) {

                    if (circle1ValueAnimator != null)
                        circle1ValueAnimator.cancel();

                    if (circle2ValueAnimator != null)
                        circle2ValueAnimator.cancel();

                    // Grows from wherever circle1 is now, so a press during the release shrink
                    // continues from the current size instead of jumping.
                    final float circle1InitRadius = circle1Radius;

                    circle1ValueAnimator = ValueAnimator.ofInt(MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
                    circle1ValueAnimator.setDuration(DURATION_CIRCLE_1_GROW_ANIMATION);
                    circle1ValueAnimator.setInterpolator(new LinearInterpolator());

                    circle1ValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int interval = (int) animation.getAnimatedValue();
                            // The 0..1000 step becomes a radius between the captured start and
                            // unlockDragDistance, so the full circle marks the release threshold.
                            circle1Radius = MathUtils.normalizeValue(interval, circle1InitRadius, unlockDragDistance, MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
                            invalidate();
                        }
                    });

                    circle1ValueAnimator.start();

                    return true;
                }
                break;

            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_MOVE:

                // circle2 tracks the finger's distance from the press point, capped at
                // halfReferenceSize so it never outgrows the view's smaller side.
                this.circle2Radius = Math.min((float) MathUtils.getDistance(event.getX(), event.getY(), startTouchX, startTouchY), halfReferenceSize);
                invalidate();
                return true;


            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // On release, or a cancel (which triggers nothing), both circles shrink from their
                // current radii back to 0, circle2 faster than circle1.
                if (circle1ValueAnimator != null)
                    circle1ValueAnimator.cancel();

                final float circle1InitRadius = circle1Radius;

                circle1ValueAnimator = ValueAnimator.ofInt(MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
                circle1ValueAnimator.setInterpolator(new LinearInterpolator());
                circle1ValueAnimator.setDuration(DURATION_CIRCLE_1_SHRINK_ANIMATION);
                circle1ValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int interval = (int) animation.getAnimatedValue();
                        circle1Radius = MathUtils.normalizeValue(interval, circle1InitRadius, 0f, MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
                        invalidate();

                    }
                });

                circle1ValueAnimator.start();

                if (circle2ValueAnimator != null)
                    circle2ValueAnimator.cancel();

                final float circle2InitRadius = circle2Radius;

                circle2ValueAnimator = ValueAnimator.ofInt(MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
                circle2ValueAnimator.setInterpolator(new LinearInterpolator());
                circle2ValueAnimator.setDuration(DURATION_CIRCLE_2_SHRINK_ANIMATION);
                circle2ValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int interval = (int) animation.getAnimatedValue();
                        circle2Radius = MathUtils.normalizeValue(interval, circle2InitRadius, 0f, MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
                        invalidate();
                    }
                });
                circle2ValueAnimator.start();


                // The trigger measures distance from the press point, not from the view center.
                // With unlockDragDistance 105, a release 105 px or more away fires.
                double distance = MathUtils.getDistance(event.getX(), event.getY(), startTouchX, startTouchY);

                if (event.getAction() == MotionEvent.ACTION_UP && (float) distance >= unlockDragDistance) {
                    triggerAction();
                }

                return true;
        }

        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // circle2 is drawn after circle1 and the drawable last, so each paints over the one
        // before.
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;

        //draw circle1
        canvas.drawCircle(cx, cy, circle1Radius, circle1Paint);
        //draw circle2
        canvas.drawCircle(cx, cy, circle2Radius, circle2Paint);

        if (drawableWrapper != null)
            drawableWrapper.drawable.draw(canvas);
    }

    public DrawableWrapper getDrawableWrapper() {
        return drawableWrapper;
    }

    public void setDrawable(Drawable drawable) {
        // mutate() keeps bounds and angle changes on this copy from affecting other users of the
        // same drawable's shared state.
        setDrawableWrapper(new DrawableWrapper(new RotateDrawable(new Drawable[]{drawable.mutate()})));
    }

    /**
     * A null wrapper is ignored and the previous one kept. The drawable is sized to 25% of the
     * view height, keeps its intrinsic aspect ratio and is centered. For example, a 300 px high
     * view and a 48x24 drawable give 75 px high and 150 px wide.
     */
    public void setDrawableWrapper(DrawableWrapper drawableWrapper) {

        if (drawableWrapper != null) {
            this.drawableWrapper = drawableWrapper;

            int intrinsicWidth = this.drawableWrapper.drawable.getIntrinsicWidth();
            int intrinsicHeight = this.drawableWrapper.drawable.getIntrinsicHeight();

            int height = (int) (getHeight() * DRAWABLE_HEIGHT_PERCENTAGE);
            int width = (int) (intrinsicWidth * ((float) height / intrinsicHeight));

            int cx = getWidth() / 2;
            //calculate new half width to draw the item in the center of the view
            int halfWidth = width / 2;
            int cy = getHeight() / 2;
            //calculate new half height to draw the item in the center of the view
            int halfHeight = height / 2;

            this.drawableWrapper.setBounds(cx - halfWidth, cy - halfHeight, (getWidth() / 2) + halfWidth, (getHeight() / 2) + halfHeight);

            invalidate();
        }
    }

    private void triggerAction() {
        if (listener != null)
            listener.onDragButtonTriggered();
    }

    public OnDragButtonTriggeredListener getListener() {
        return listener;
    }

    public void setListener(OnDragButtonTriggeredListener listener) {
        this.listener = listener;
    }

    public interface OnDragButtonTriggeredListener {
        void onDragButtonTriggered();
    }
}
