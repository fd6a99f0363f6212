/*
 * Draws a lock screen as a zipper that the user opens by dragging a hanging tab downward. Two rows
 * of 50 pin drawables follow two curves that part as scrollProgress grows from 0 to 1, and the
 * theme background is drawn only inside the regions those curves close off. onSizeChanged sizes
 * every drawable from the view height and sets the fixed path corners; reposition then rebuilds
 * the curves, pin positions, pull bounds and clip path from scrollProgress, and both touch moves
 * and the completion animator feed it. The accelerometer listener eases referenceAngle toward the
 * device tilt, onDraw rotates the tab by that angle, and a damped animator swings the tab back
 * after release.
 */
package com.selteno.locker.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.selteno.locker.ApplicationManager;
import com.selteno.locker.R;
import com.selteno.locker.model.LockerTheme;
import com.selteno.locker.utilities.LockScreenBackgroundProcessor;
import com.selteno.locker.utilities.MathUtils;
import com.selteno.locker.utilities.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * All geometry comes from scrollProgress and the view size: onSizeChanged sets sizes and path
 * corners once per size, and reposition rebuilds everything that depends on progress.
 */
public class ZipperView extends BasicLockerView {

    /**
     * Pull heights as fractions of the stretched height h + extraHeight; with 2000 px the three
     * pulls get 160, 320 and 120 px.
     */
    private final float ZIPPER_PULL_1_HEIGHT_RATIO = .08f;
    private final float ZIPPER_PULL_2_HEIGHT_RATIO = .16f;
    private final float ZIPPER_PULL_3_HEIGHT_RATIO = .06f;
    private final float MIN_SCROLL_PROGRESS = 0f;
    private final float MAX_SCROLL_PROGRESS = 1f;
    /**
     * Each curve is shifted off the centre line by 75% of a pin's width, the width minus a quarter
     * of it; a 40 px pin gives zipperPinOffsetX 30.
     */
    private final float PIN_OFFSET_X_COEFFICIENT = .25f;
    /**
     * Both animators run over the integers 0..1000, and each update maps the value back onto a
     * float range, so each frame moves by thousandths of that range.
     */
    private final int MIN_ANIMATED_VALUE = 0;
    private final int MAX_ANIMATED_VALUE = 1000;
    private final int ROTATE_DURATION = 400;
    /**
     * The swing-back animation repeats until the tab's angle is under 1 degree from 0.
     */
    private final int DEGREES_END_VALUE_THRESHOLD = 1;
    /**
     * On release, progress at or above this runs on to fully open; below it the zipper stays where
     * it was let go.
     */
    private final float MIN_SCROLL_PROGRESS_FOR_COMPLETION = .7f;
    private final float ZIPPER_PULL_2_PIVOT_X = .5f;
    private final float ZIPPER_PULL_2_PIVOT_Y = .1f;
    /**
     * Pins per row; pin height is the run length divided by PIN_COUNT - 1, so the pins span the
     * whole run.
     */
    private static final int PIN_COUNT = 50;
    /**
     * Each swing ends at minus two-thirds of its starting angle, so 60 degrees goes to -40, then
     * 26.7, then -17.8, shrinking like a damped pendulum.
     */
    private final float FRICTION_FACTOR = .6666667f;

    private DrawableWrapper zipperPull1, zipperPull1Shadow;
    private DrawableWrapper zipperPull2, zipperPull2Shadow;
    private DrawableWrapper zipperPull3, zipperPull3Shadow;
    private List<DrawableWrapper> zipperPins1 = new ArrayList<>();
    /**
     * Left and right pin rows, PIN_COUNT each, filled in init and walked in parallel in
     * reposition.
     */
    private List<DrawableWrapper> zipperPins2 = new ArrayList<>();

    private Path clipPath = new Path();
    private PathWrapper pathWrapper1, pathWrapper2;
    /**
     * Extra 30 dp by which a fully open curve starts beyond the side edge of the view.
     */
    private int pathWrapperXOffset;
    private int zipperPinOffsetX;
    private int zipperPinHeight;
    /**
     * Pixels by which the zipper run exceeds the view height; pull sizes, pin spacing and the top
     * path corners above the view all include it.
     */
    private int extraHeight;

    /**
     * 0 is closed and 1 is fully open; only touch moves and the completion animator change it.
     */
    private float scrollProgress = 0f;
    private float lastTouchYZipperPull1;
    private float touchXZipperPull1, touchYZipperPull1;
    private float deltaYTouchZipperPull1;
    /**
     * Set only by an ACTION_DOWN that hits the tab; it gates both move handling and the release
     * logic.
     */
    private boolean isTouchingZipperPull2;
    private PointF pivotPoint = new PointF();
    private PointF touchPoint = new PointF();
    private PointF rotatedTouchPoint;
    /**
     * Smoothed device tilt in degrees, written by the sensor listener; onDraw and the hit test
     * rotate the tab by it, and rotateZipperPull2 subtracts it so the tab's own degrees stay
     * relative to the tilt.
     */
    private float referenceAngle;
    /**
     * Kept so that a new drag or a new swing can cancel the running swing.
     */
    private ValueAnimator rotateZipperPull2Animator;
    private Bitmap backgroundBitmap;
    /**
     * Colour as delivered by the background processor, before the alpha reduction; while it is 0
     * or the bitmap is null, onSizeChanged and loadTheme request processing again.
     */
    private int dominantColor;
    private LockerTheme theme;
    private Context context;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private SensorEventListener sensorEventListener;

    public ZipperView(Context context) {
        super(context);
        init();
    }

    public ZipperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZipperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Initializes {@link ZipperView} attributes and makes the {@link SensorEventListener} that reads reference angle values.
     */
    private void init() {
        // Needed so that onDraw is called for this view.
        setWillNotDraw(false);
        context = getContext();
        // mutate() gives each drawable its own state, so the colour filter set later changes only
        // this copy and not other drawables loaded from the same resource.
        zipperPull1 = new DrawableWrapper(new RotateDrawable(new Drawable[]{ContextCompat.getDrawable(context, R.drawable.zipper_pull_1).mutate()}));
        zipperPull2 = new DrawableWrapper(new RotateDrawable(new Drawable[]{ContextCompat.getDrawable(context, R.drawable.zipper_pull_2).mutate()}));
        zipperPull3 = new DrawableWrapper(new RotateDrawable(new Drawable[]{ContextCompat.getDrawable(context, R.drawable.zipper_pull_3).mutate()}));
        zipperPull1Shadow = new DrawableWrapper(new RotateDrawable(new Drawable[]{ContextCompat.getDrawable(context, R.drawable.zipper_pull_1_shadow).mutate()}));
        zipperPull2Shadow = new DrawableWrapper(new RotateDrawable(new Drawable[]{ContextCompat.getDrawable(context, R.drawable.zipper_pull_2_shadow).mutate()}));
        zipperPull3Shadow = new DrawableWrapper(new RotateDrawable(new Drawable[]{ContextCompat.getDrawable(context, R.drawable.zipper_pull_3_shadow).mutate()}));
        // The tab turns about its horizontal centre, a tenth of the way down from its top; the
        // shadow's pivot Y depends on both sizes and is set in onSizeChanged.
        zipperPull2.setPivotX(ZIPPER_PULL_2_PIVOT_X);
        zipperPull2.setPivotY(ZIPPER_PULL_2_PIVOT_Y);
        zipperPull2Shadow.setPivotX(ZIPPER_PULL_2_PIVOT_X);

        // Both rows use one pin resource; pivot X 0 makes each pin rotate about its left edge,
        // which is where reposition places it on the curve.
        for (int i = 0; i < PIN_COUNT; i++) {
            DrawableWrapper zipperPin1 = new DrawableWrapper(new RotateDrawable(new Drawable[]{ContextCompat.getDrawable(context, R.drawable.zipper_pin).mutate()}));
            zipperPin1.setPivotX(0);
            zipperPins1.add(zipperPin1);
            DrawableWrapper zipperPin2 = new DrawableWrapper(new RotateDrawable(new Drawable[]{ContextCompat.getDrawable(context, R.drawable.zipper_pin).mutate()}));
            zipperPin2.setPivotX(0);
            zipperPins2.add(zipperPin2);
        }

        pathWrapper1 = new PathWrapper();
        pathWrapper2 = new PathWrapper();
        pathWrapperXOffset = (int) ViewUtils.dpToPx(30, context);

        // Without a sensor service or an accelerometer the listener stays null, attach and detach
        // skip registration, and referenceAngle stays 0, so the tab never tilts.
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (accelerometer != null) {
                // Registered while the view is attached to a window.
                sensorEventListener = new SensorEventListener() {
                            // Each event moves referenceAngle by between 0.1% and 6% of the
                            // remaining difference, depending on how much of gravity lies in the
                            // screen plane.
                            private final float ROTATION_SPEED_MAX = .06f;
                            private final float ROTATION_SPEED_MIN = .001f;
                            // Smallest change worth storing: 0.6 degrees when the device lies
                            // flat, down to 0.05 when it is upright.
                            private final float MIN_ANGLE_DIFFERENCE_MIN = .05f;
                            private final float MIN_ANGLE_DIFFERENCE_MAX = .6f;
                            private final float EVENT_VALUE_MIN = 0f;
                            private final float EVENT_VALUE_MAX = 1f;

                            @Override
                            public void onSensorChanged(SensorEvent event) {
                                // The values are cloned so the event's own array is not changed;
                                // dividing by the length gives a unit gravity vector.
                                float[] val = event.values.clone();
                                float norm = (float) Math.sqrt(val[0] * val[0] + val[1] * val[1] + val[2] * val[2]);
                                val[0] /= norm;
                                val[1] /= norm;
                                val[2] /= norm;

                                // Tilt angle from the x and y gravity components, minus the
                                // current angle; the single 360 shift below keeps the difference
                                // in -180..180 so the tab turns the short way, e.g. from 350 to 10
                                // the difference -340 becomes +20.
                                float referenceAngleUnbounded = MathUtils.clampAngle((float) Math.toDegrees(Math.atan2(val[0], val[1]))) - referenceAngle;
                                if (referenceAngleUnbounded > 180)
                                    referenceAngleUnbounded -= 360;
                                else if (referenceAngleUnbounded < -180)
                                    referenceAngleUnbounded += 360;
                                // Sum of the in-plane components, capped at 1: near 1 when the
                                // device is upright, near 0 when it lies flat and atan2 of two
                                // tiny components swings widely.
                                float magnitude = Math.min(Math.abs(val[1]) + Math.abs(val[0]), 1f);
                                // Scaling makes the angle ease in over many events; with magnitude
                                // 1, a 20 degree difference moves it 1.2 degrees this event.
                                referenceAngleUnbounded *= MathUtils.normalizeValue(magnitude, ROTATION_SPEED_MIN, ROTATION_SPEED_MAX, EVENT_VALUE_MIN, EVENT_VALUE_MAX);
                                float referenceAngleUpdated = referenceAngle + referenceAngleUnbounded;

                                float minAngleDifference = MathUtils.normalizeValue(magnitude, MIN_ANGLE_DIFFERENCE_MAX, MIN_ANGLE_DIFFERENCE_MIN, EVENT_VALUE_MIN, EVENT_VALUE_MAX);
                                referenceAngleUpdated = MathUtils.clampAngle(referenceAngleUpdated);

                                // Steps below the threshold are dropped entirely, so neither the
                                // stored angle nor the view changes for them.
                                if (Math.abs(referenceAngleUpdated - referenceAngle) > minAngleDifference) {
                                    referenceAngle = referenceAngleUpdated;
                                    invalidate();
                                }
                            }

                            @Override
                            public void onAccuracyChanged(Sensor sensor, int accuracy) {
                            }
                        };
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (accelerometer != null) {
            sensorManager.registerListener(sensorEventListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The listener holds this view: it goes with the window, and comes back with it.
        if (accelerometer != null) {
            sensorManager.unregisterListener(sensorEventListener);
        }
        super.onDetachedFromWindow();
    }

    /**
     * @param w    Current width of this view.
     * @param h    Current height of this view.
     * @param oldw Old width of this view.
     * @param oldh Old height of this view.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // An unchanged size keeps the current layout, paths and drag as they are.
        if (oldw == w && oldh == h)
            return;

        // reset() zeroes the curve limits as well as the paths, and the extraHeight measurement
        // below relies on that.
        pathWrapper1.reset();
        pathWrapper2.reset();

        // First pass: pulls and pins are sized from the bare height only to get a pin width for
        // zipperPinOffsetX; everything is sized again once extraHeight is known.
        zipperPull1.setHeight((int) (h * ZIPPER_PULL_1_HEIGHT_RATIO));
        zipperPull2.setHeight((int) (h * ZIPPER_PULL_2_HEIGHT_RATIO));
        zipperPull3.setHeight((int) (h * ZIPPER_PULL_3_HEIGHT_RATIO));
        zipperPinOffsetX = 0;
        // ceil(h / 49) lets 50 pins one height apart cover the full height; h = 1920 gives 40.
        zipperPinHeight = (int) Math.ceil(h / (float) (PIN_COUNT - 1));

        for (int i = 0; i < PIN_COUNT; i++) {
            DrawableWrapper zipperPin = zipperPins1.get(i);
            zipperPin.setHeight(zipperPinHeight);
            // Zero marks the offset as unset, so only the first pin's width is used.
            if (zipperPinOffsetX == 0)
                zipperPinOffsetX = (int) (zipperPin.width - (zipperPin.width * PIN_OFFSET_X_COEFFICIENT));
        }

        for (int i = 0; i < PIN_COUNT; i++) {
            DrawableWrapper zipperPin = zipperPins2.get(i);
            zipperPin.setHeight(zipperPinHeight);
        }

        // Fixed corners of the left region are the bottom of the centre line, the bottom-left and
        // the top-left, all shifted left by zipperPinOffsetX; the right region mirrors them and is
        // lowered by half a pin so the two rows are staggered.
        pathWrapper1.setFixedPoints(w / 2 - zipperPinOffsetX, h, 0 - zipperPinOffsetX, h, 0 - zipperPinOffsetX, -zipperPinHeight);
        pathWrapper2.setFixedPoints(w / 2 + zipperPinOffsetX, h + zipperPinHeight / 2, w + zipperPinOffsetX, h + zipperPinHeight / 2, w + zipperPinOffsetX, -zipperPinHeight / 2);
        float scrollProgressBackup = scrollProgress;

        // Measure the fully scrolled path to find how much it exceeds the view height.
        pathWrapper1.setProgress(MAX_SCROLL_PROGRESS);
        // With the curve limits still zero, setProgress(1) measures a contour from (0,0) straight
        // to the bottom-inside point, so extraHeight is that diagonal minus h; w = 1080, h = 1920
        // and an offset of 30 give about 1986 - 1920 = 66.
        extraHeight = (int) (pathWrapper1.pathMeasure.getLength() - h);
        scrollProgress = scrollProgressBackup;
        pathWrapper1.setProgress(scrollProgress);
        // Second pass: pulls, shadows and pins are sized from the stretched height h +
        // extraHeight.
        zipperPull1.setHeight((int) ((h + extraHeight) * ZIPPER_PULL_1_HEIGHT_RATIO));
        zipperPull2.setHeight((int) ((h + extraHeight) * ZIPPER_PULL_2_HEIGHT_RATIO));
        zipperPull3.setHeight((int) ((h + extraHeight) * ZIPPER_PULL_3_HEIGHT_RATIO));
        // Each shadow keeps the ratio of its drawable's intrinsic height to its pull's, computed
        // in integer arithmetic.
        zipperPull1Shadow.setHeight(zipperPull1.height * zipperPull1Shadow.drawable.getIntrinsicHeight() / zipperPull1.drawable.getIntrinsicHeight());
        zipperPull2Shadow.setHeight(zipperPull2.height * zipperPull2Shadow.drawable.getIntrinsicHeight() / zipperPull2.drawable.getIntrinsicHeight());
        zipperPull3Shadow.setHeight(zipperPull3.height * zipperPull3Shadow.drawable.getIntrinsicHeight() / zipperPull3.drawable.getIntrinsicHeight());

        // The tab's pivot in shadow pixels is half the size difference plus a tenth of the tab
        // height, because the shadow is centred on the tab; the mapping turns it into a fraction,
        // e.g. a 300 px tab and 340 px shadow give 50 px, about 0.147, so both turn about the same
        // point.
        float zipperPull2ShadowPivotY = (zipperPull2Shadow.height - zipperPull2.height) / 2 + zipperPull2.height * ZIPPER_PULL_2_PIVOT_Y;
        float zipperPull2PivotYRemapped = MathUtils.normalizeValue(zipperPull2ShadowPivotY, MIN_SCROLL_PROGRESS, MAX_SCROLL_PROGRESS, 0, zipperPull2Shadow.height);
        zipperPull2Shadow.setPivotY(zipperPull2PivotYRemapped);
        zipperPinOffsetX = 0;
        // h + extraHeight = 1986 gives ceil(1986 / 49) = 41.
        zipperPinHeight = (int) Math.ceil((h + extraHeight) / (float) (PIN_COUNT - 1));

        for (int i = 0; i < PIN_COUNT; i++) {
            DrawableWrapper zipperPin = zipperPins1.get(i);
            zipperPin.setHeight(zipperPinHeight);
            if (zipperPinOffsetX == 0)
                zipperPinOffsetX = (int) (zipperPin.width - (zipperPin.width * PIN_OFFSET_X_COEFFICIENT));
        }

        for (int i = 0; i < PIN_COUNT; i++) {
            DrawableWrapper zipperPin = zipperPins2.get(i);
            zipperPin.setHeight(zipperPinHeight);
        }

        // Final corners: the tops are raised by extraHeight, so each closed region reaches up to
        // where its curve starts above the view.
        pathWrapper1.setFixedPoints(w / 2 - zipperPinOffsetX, h, 0 - zipperPinOffsetX, h, 0 - zipperPinOffsetX, -zipperPinHeight - extraHeight);
        pathWrapper2.setFixedPoints(w / 2 + zipperPinOffsetX, h + zipperPinHeight / 2, w + zipperPinOffsetX, h + zipperPinHeight / 2, w + zipperPinOffsetX, -zipperPinHeight / 2 - extraHeight);

        // The background is processed only once; later size changes reuse the bitmap.
        if (backgroundBitmap == null || dominantColor == 0)
            manageBackgroundAndColor();

        reposition();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The tab is drawn rotated by referenceAngle about its pivot, so the touch is
                // rotated back by the same angle and tested against the unrotated bounds; the
                // tab's own swing angle plays no part in this test.
                pivotPoint.set(zipperPull2.left + zipperPull2.drawable.pivotX * zipperPull2.width, zipperPull2.top + zipperPull2.drawable.pivotY * zipperPull2.height);
                touchPoint.set(event.getX(), event.getY());
                rotatedTouchPoint = MathUtils.rotatePoint(touchPoint, pivotPoint, -referenceAngle);
                isTouchingZipperPull2 = MathUtils.isPointInRect(rotatedTouchPoint.x, rotatedTouchPoint.y, zipperPull2.left, zipperPull2.top, zipperPull2.right, zipperPull2.bottom);
                if (isTouchingZipperPull2)
                    lastTouchYZipperPull1 = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The tab swings back whatever the progress; at 0.7 or more the zipper also runs
                // on to 1 over 500 ms from where it was let go.
                if (isTouchingZipperPull2) {
                    isTouchingZipperPull2 = false;
                    animateRotateZipperPull2();
                    if (scrollProgress >= MIN_SCROLL_PROGRESS_FOR_COMPLETION) {
                        float startScrollProgress = scrollProgress;
                        ValueAnimator valueAnimator = ValueAnimator.ofInt(MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
                        valueAnimator.setDuration(500);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int animValue = (int) animation.getAnimatedValue();
                                // Maps 0..1000 onto startScrollProgress..1, e.g. a start of 0.8
                                // and a value of 500 give 0.9.
                                scrollProgress = MathUtils.normalizeValue(animValue, startScrollProgress, MAX_SCROLL_PROGRESS, MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
                                reposition();
                            }
                        });
                        valueAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // The listener is told only after the opening animation ends, with
                                // OPTION_NONE as the option.
                                mOnLockerOptionSelectedListener.onLockerOptionSelected(ApplicationManager.OPTION_NONE);
                            }
                        });
                        valueAnimator.start();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isTouchingZipperPull2) {
                    touchXZipperPull1 = event.getX();
                    touchYZipperPull1 = event.getY();
                    // The tab turns to follow the finger on every move, even when progress does
                    // not change.
                    rotateZipperPull2();
                    deltaYTouchZipperPull1 = touchYZipperPull1 - lastTouchYZipperPull1;
                    // The tab's on-screen angle, its swing plus the tilt: within 45 degrees of 0 a
                    // downward drag counts, within 45 of 180 an upward drag counts, and any other
                    // angle leaves progress unchanged.
                    float rotatedDegrees = MathUtils.clampAngle(zipperPull2.degrees + referenceAngle);
                    boolean movingDown = deltaYTouchZipperPull1 > 0 && ((rotatedDegrees >= 315 && rotatedDegrees <= 360) || (rotatedDegrees >= 0 && rotatedDegrees <= 45));
                    boolean movingUp = deltaYTouchZipperPull1 < 0 && rotatedDegrees >= 135 && rotatedDegrees <= 225;
                    if (movingDown || movingUp) {
                        // zipperPull1.top is scrollProgress times the height, truncated in
                        // reposition, so this adds delta / height; height 1920, top 384 and a 96
                        // px drag give 0.25, clamped to 0..1.
                        scrollProgress = Math.max(MIN_SCROLL_PROGRESS, Math.min(MAX_SCROLL_PROGRESS, (zipperPull1.top + deltaYTouchZipperPull1) / getHeight()));
                        reposition();
                    }
                    // Updated on every move, rejected ones included, so each delta covers only one
                    // event.
                    lastTouchYZipperPull1 = touchYZipperPull1;
                    invalidate();
                }
                break;
        }
        return true;
    }

    /**
     * Rotates {@link #zipperPull2}. This should be called from {@link #onTouchEvent(MotionEvent)}.
     */
    private void rotateZipperPull2() {
        // Cancelling the swing lets the finger take over the tab mid-swing.
        if (rotateZipperPull2Animator != null)
            rotateZipperPull2Animator.cancel();

        // Angle from the tab's top centre to the finger, less 90 and less referenceAngle because
        // onDraw adds referenceAngle back; the shadow gets the same angle so it turns with the
        // tab.
        float angle = MathUtils.clampAngle((float) MathUtils.getAngleBetweenTwoPoints(zipperPull2.left + zipperPull2.width / 2, zipperPull2.top, touchXZipperPull1, touchYZipperPull1) - 90 - referenceAngle);
        zipperPull2.setDegrees(angle);
        zipperPull2Shadow.setDegrees(angle);
        invalidate();
    }

    /**
     * Animates {@link #zipperPull2} back towards zero rotation.
     */
    private void animateRotateZipperPull2() {
        if (rotateZipperPull2Animator != null)
            rotateZipperPull2Animator.cancel();

        // The target is the other side at two-thirds of the angle; 60 goes to -40.
        float startValue = zipperPull2.degrees;
        float endValue = -zipperPull2.degrees * FRICTION_FACTOR;
        // Angles of 180 and above are first taken as negative so the swing goes the short way: 300
        // becomes -60 and aims at +40 instead of -200.
        if (startValue >= 180 && endValue < 0) {
            startValue -= 360;
            endValue = -startValue * FRICTION_FACTOR;
        } else if (startValue <= 180 && endValue >= 360 && startValue <= 180) {
            startValue += 360;
            endValue = (360 - startValue) * FRICTION_FACTOR + 360;
        }

        rotateZipperPull2Animator = ValueAnimator.ofInt(MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
        rotateZipperPull2Animator.setDuration(ROTATE_DURATION);
        rotateZipperPull2Animator.setInterpolator(new AccelerateDecelerateInterpolator());
        float finalStartValue = startValue;
        float finalEndValue = endValue;
        rotateZipperPull2Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                // Maps 0..1000 onto start..end, e.g. -60 to 40 at 500 gives -10; the interpolator
                // shapes the timing.
                float remappedValue = MathUtils.normalizeValue(animatedValue, finalStartValue, finalEndValue, MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
                zipperPull2.setDegrees(remappedValue);
                zipperPull2Shadow.setDegrees(remappedValue);
                invalidate();
            }
        });
        rotateZipperPull2Animator.addListener(new AnimatorListenerAdapter() {
            // Tells a cancel (a new drag or swing) apart from a natural end, since onAnimationEnd
            // runs in both cases.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The final angle is normalised with clampAngle before the next swing starts from
                // it.
                zipperPull2.setDegrees(MathUtils.clampAngle(zipperPull2.degrees));
                invalidate();

                // Repeat animation if angle is higher than the specified threshold (degrees end value).
                if (!canceled) {
                    // Signed distance of the angle from 0 in -180..180, with the sign flipped; 320
                    // gives 40, so swings continue until this is under 1 degree.
                    float eulerAngle = (-zipperPull2.degrees + 180 + 360) % 360 - 180;
                    boolean shouldRepeat = Math.abs(eulerAngle) >= DEGREES_END_VALUE_THRESHOLD;
                    if (shouldRepeat)
                        animateRotateZipperPull2();
                }
            }
        });
        rotateZipperPull2Animator.start();
    }

    /**
     * Update bounds for drawables and recalculate new {@link #pathWrapper1} and {@link #pathWrapper2}.
     */
    private void reposition() {
        int w = getWidth();
        int h = getHeight();
        // The slider top moves from 0 to the full height as progress goes from 0 to 1; 0.25 of
        // 1920 gives 480.
        int offsetRemapped = (int) MathUtils.normalizeValue(scrollProgress, 0, h, MIN_SCROLL_PROGRESS, MAX_SCROLL_PROGRESS);
        // The slider is centred horizontally; the tab hangs from its middle, raised 15% of its own
        // height so they overlap, and the top piece sits on the slider's top edge, raised 10% of
        // its height.
        zipperPull1.setBounds(w / 2 - zipperPull1.width / 2, offsetRemapped, w / 2 + zipperPull1.width / 2, offsetRemapped + zipperPull1.height);
        zipperPull2.setBounds(zipperPull1.left + zipperPull1.width / 2 - zipperPull2.width / 2,
                zipperPull1.top + zipperPull1.height / 2 - (int) (zipperPull2.height * .15f),
                zipperPull1.left + zipperPull1.width / 2 + zipperPull2.width / 2,
                zipperPull1.top + zipperPull1.height / 2 - (int) (zipperPull2.height * .15f) + zipperPull2.height);
        zipperPull3.setBounds(zipperPull1.left + zipperPull1.width / 2 - zipperPull3.width / 2,
                zipperPull1.top - (int) (zipperPull3.height * .1f),
                zipperPull1.left + zipperPull1.width / 2 + zipperPull3.width / 2,
                zipperPull1.top - (int) (zipperPull3.height * .1f) + zipperPull3.height);
        // Each shadow is centred on its pull, so a shadow larger than its pull spreads evenly
        // around it.
        zipperPull1Shadow.setBounds(zipperPull1.left + zipperPull1.width / 2 - zipperPull1Shadow.width / 2, zipperPull1.top + zipperPull1.height / 2 - zipperPull1Shadow.height / 2,
                zipperPull1.left + zipperPull1.width / 2 + zipperPull1Shadow.width / 2, zipperPull1.top + zipperPull1.height / 2 + zipperPull1Shadow.height / 2);
        zipperPull2Shadow.setBounds((zipperPull2.left + zipperPull2.width / 2) - zipperPull2Shadow.width / 2, zipperPull2.top + zipperPull2.height / 2 - zipperPull2Shadow.height / 2,
                (zipperPull2.left + zipperPull2.width / 2) + zipperPull2Shadow.width / 2, zipperPull2.top + zipperPull2.height / 2 + zipperPull2Shadow.height / 2);
        zipperPull3Shadow.setBounds((zipperPull3.left + zipperPull3.width / 2) - zipperPull3Shadow.width / 2, zipperPull3.top + zipperPull3.height / 2 - zipperPull3Shadow.height / 2,
                (zipperPull3.left + zipperPull3.width / 2) + zipperPull3Shadow.width / 2, zipperPull3.top + zipperPull3.height / 2 + zipperPull3Shadow.height / 2);
        // Left curve: its start stays above the view and slides from the centre line at progress 0
        // to 30 dp past the left edge at 1, its end stays at the slider top, and its control
        // offsets grow from zero, so at 0 the edge is a straight line down the middle and it bows
        // outward as progress grows.
        pathWrapper1.setCurveLimits(w / 2 - zipperPinOffsetX /* Start X Min */, -zipperPinHeight - extraHeight /* Start Y Min */,
                0 - zipperPinOffsetX - pathWrapperXOffset /* Start X Max */, -zipperPinHeight - extraHeight /* Start Y Max */,
                w / 2 - zipperPinOffsetX /* End X Min */, zipperPull1.top /* End Y Min */,
                w / 2 - zipperPinOffsetX /* End X Max */, zipperPull1.top /* End Y Max */,
                0 /* Control 1 offset x min */, 0 /* Control 1 offset y min */,
                w / 2 - zipperPinOffsetX /* Control 1 offset x max */, h * 2 / 3 /* Control 1 offset y max */,
                0, 0,
                0, (zipperPull1.top - h) * 2 / 3);
        // Mirror of the left curve: the start slides to 30 dp past the right edge, and the first
        // control offset points back toward the centre.
        pathWrapper2.setCurveLimits(w / 2 + zipperPinOffsetX, -zipperPinHeight / 2 - extraHeight,
                w + zipperPinOffsetX + pathWrapperXOffset, -zipperPinHeight / 2 - extraHeight,
                w / 2 + zipperPinOffsetX, zipperPull1.top,
                w / 2 + zipperPinOffsetX, zipperPull1.top,
                0, 0,
                -w / 2 + zipperPinOffsetX, h * 2 / 3,
                0, 0,
                0, (zipperPull1.top - h) * 2 / 3);
        pathWrapper1.setProgress(scrollProgress);
        pathWrapper2.setProgress(scrollProgress);
        float[] currentPos = new float[2];
        float[] currentTan = new float[2];
        // Length of each measured contour, the curve plus the straight run down to the bottom,
        // without the closing edges.
        float skippedEnd1, skippedStart1 = pathWrapper1.pathMeasure.getLength();
        float skippedEnd2, skippedStart2 = pathWrapper2.pathMeasure.getLength();
        // Pins fill only the last h + pin height + extraHeight pixels of each contour, spaced a
        // fiftieth of that apart and ending near the bottom; if a contour is shorter, the first
        // distances are negative and getPosTan pins them to 0, stacking those pins at the start
        // point.
        float limitToCheck = h + zipperPinHeight + extraHeight;
        skippedEnd1 = skippedStart1 - limitToCheck;
        skippedEnd2 = skippedStart2 - limitToCheck;

        for (int i = 0; i < PIN_COUNT; i++) {
            DrawableWrapper zipperPin = zipperPins1.get(i);
            pathWrapper1.pathMeasure.getPosTan((skippedStart1 - skippedEnd1) * i / PIN_COUNT + skippedEnd1, currentPos, currentTan);
            // Tangent direction in degrees; the left row turns it by -90 and the right row by +90,
            // so the two rows are rotated in opposite directions.
            float degrees = (float) Math.toDegrees(Math.atan2(currentTan[1], currentTan[0])) - 90;
            // we don't need to check if current position is out of specified boundaries because we increase screen height
            // using extraHeight previously.
            zipperPin.setBounds((int) currentPos[0], (int) currentPos[1], (int) currentPos[0] + zipperPin.width, (int) currentPos[1] + zipperPin.height);
            zipperPin.setDegrees(degrees);

            zipperPin = zipperPins2.get(i);
            pathWrapper2.pathMeasure.getPosTan(i * (skippedStart2 - skippedEnd2) / PIN_COUNT + skippedEnd2, currentPos, currentTan);
            degrees = (float) Math.toDegrees(Math.atan2(currentTan[1], currentTan[0])) + 90;
            zipperPin.setBounds((int) currentPos[0], (int) currentPos[1], (int) currentPos[0] + zipperPin.width, (int) currentPos[1] + zipperPin.height);
            zipperPin.setDegrees(degrees);

            invalidate();
        }

        // The clip is the union of both closed regions, and onDraw shows the background only
        // inside it.
        clipPath.reset();
        clipPath.addPath(pathWrapper1.path);
        clipPath.addPath(pathWrapper2.path);
    }

    @Override
    public void loadTheme(LockerTheme theme) {
        super.loadTheme(theme);
        // The theme is kept for manageBackgroundAndColor; a bitmap and colour that already exist
        // are reused, and only a redraw is requested.
        this.theme = theme;
        if (backgroundBitmap == null || dominantColor == 0)
            manageBackgroundAndColor();
        else
            invalidate();
    }

    /**
     * Sets {@link #backgroundBitmap} and {@link #dominantColor} for current theme and apply some {@link PorterDuff.Mode#SRC_ATOP} to drawables.
     */
    private void manageBackgroundAndColor() {
        // The callback stores the raw colour in the field, then tints the pulls and pins with that
        // colour at 70% of its alpha (255 becomes 178); the shadows keep their own colours.
        LockScreenBackgroundProcessor.processBackground(getContext(), theme, new LockScreenBackgroundProcessor.OnBackgroundProcessedListener() {
            @Override
            public void onBackgroundProcessed(Bitmap bitmap, int dominantColor) {
                backgroundBitmap = bitmap;
                ZipperView.this.dominantColor = dominantColor;
                int alpha = (int) (Color.alpha(dominantColor) * .7f);
                dominantColor = ColorUtils.setAlphaComponent(dominantColor, alpha);
                zipperPull1.drawable.setColorFilter(dominantColor, PorterDuff.Mode.SRC_ATOP);
                zipperPull2.drawable.setColorFilter(dominantColor, PorterDuff.Mode.SRC_ATOP);
                zipperPull3.drawable.setColorFilter(dominantColor, PorterDuff.Mode.SRC_ATOP);
                for (int i = 0; i < PIN_COUNT; i++) {
                    zipperPins1.get(i).drawable.setColorFilter(dominantColor, PorterDuff.Mode.SRC_ATOP);
                    zipperPins2.get(i).drawable.setColorFilter(dominantColor, PorterDuff.Mode.SRC_ATOP);
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (backgroundBitmap != null) {
            // The background is drawn first and clipped to the two zipper regions; restoreToCount
            // stops that clip from affecting the pins and pulls drawn after it.
            int count = canvas.save();
            canvas.clipPath(clipPath);
            canvas.drawBitmap(backgroundBitmap, 0, 0, null);
            canvas.restoreToCount(count);
        }

        // Draw order sets the layering: pins first, then each pull after its shadow, with the top
        // piece last so it covers the tab's top.
        for (DrawableWrapper zipperPin : zipperPins1)
            zipperPin.drawable.draw(canvas);

        for (DrawableWrapper zipperPin : zipperPins2)
            zipperPin.drawable.draw(canvas);

        zipperPull1Shadow.drawable.draw(canvas);
        zipperPull1.drawable.draw(canvas);

        int count = canvas.save();
        // The tab and its shadow are drawn rotated by referenceAngle about the tab's pivot, the
        // point the touch hit test uses, on top of their own swing degrees.
        canvas.rotate(referenceAngle, zipperPull2.left + zipperPull2.drawable.pivotX * zipperPull2.width, zipperPull2.top + zipperPull2.drawable.pivotY * zipperPull2.height);
        zipperPull2Shadow.drawable.draw(canvas);
        zipperPull2.drawable.draw(canvas);
        canvas.restoreToCount(count);

        zipperPull3Shadow.drawable.draw(canvas);
        zipperPull3.drawable.draw(canvas);
    }

    /**
     * One zipper edge as a closed region: a cubic from a start above the view to the slider, a
     * line to the bottom of the centre line, then fixed outer corners back to the start. Fixed
     * points come from onSizeChanged, curve limits from reposition, and setProgress blends each
     * pair of limits.
     */
    class PathWrapper {
        Path path = new Path();
        PathMeasure pathMeasure = new PathMeasure();

        /**
         * Corners of the closed region that do not move with progress.
         */
        int bottomInsideX, bottomInsideY,
                bottomOutSideX, bottomOutsideY,
                topOutsideX, topOutsideY;

        /**
         * Each Min/Max pair holds the value at progress 0 and at progress 1; control offsets are
         * added to the start and end points rather than being absolute coordinates.
         */
        int startXMin, startYMin,
                endXMin, endYMin,
                startXMax, startYMax,
                endXMax, endYMax,
                control1OffsetXMin, control1OffsetYMin,
                control2OffsetXMin, control2OffsetYMin,
                control1OffsetXMax, control1OffsetYMax,
                control2OffsetXMax, control2OffsetYMax;

        /**
         * Reset path and all its coordinates.
         */
        void reset() {
            path.reset();
            // The measure is pointed at the emptied path, so its length is 0 until setProgress
            // runs.
            pathMeasure.setPath(path, false);
            bottomInsideX = 0;
            bottomInsideY = 0;
            bottomOutSideX = 0;
            bottomOutsideY = 0;
            topOutsideX = 0;
            topOutsideY = 0;
            startXMin = 0;
            startYMin = 0;
            endXMin = 0;
            endYMin = 0;
            startXMax = 0;
            startYMax = 0;
            endXMax = 0;
            endYMax = 0;
            control1OffsetXMin = 0;
            control1OffsetYMin = 0;
            control1OffsetXMax = 0;
            control1OffsetYMax = 0;
            control2OffsetXMin = 0;
            control2OffsetYMin = 0;
            control2OffsetXMax = 0;
            control2OffsetYMax = 0;
        }

        /**
         * Sets path fixed points (bottom and top).
         */
        void setFixedPoints(int bottomInsideX, int bottomInsideY, int bottomOutSideX, int bottomOutsideY, int topOutsideX, int topOutsideY) {
            this.bottomInsideX = bottomInsideX;
            this.bottomInsideY = bottomInsideY;
            this.bottomOutSideX = bottomOutSideX;
            this.bottomOutsideY = bottomOutsideY;
            this.topOutsideX = topOutsideX;
            this.topOutsideY = topOutsideY;
        }

        /**
         * Sets initial and final coordinates for the cubic curve and their control points.
         */
        void setCurveLimits(int startXMin, int startYMin, int startXMax, int startYMax,
                            int endXMin, int endYMin, int endXMax, int endYMax,
                            int control1OffsetXMin, int control1OffsetYMin, int control1OffsetXMax, int control1OffsetYMax,
                            int control2OffsetXMin, int control2OffsetYMin, int control2OffsetXMax, int control2OffsetYMax) {
            this.startXMin = startXMin;
            this.startYMin = startYMin;
            this.startXMax = startXMax;
            this.startYMax = startYMax;
            this.endXMin = endXMin;
            this.endYMin = endYMin;
            this.endXMax = endXMax;
            this.endYMax = endYMax;
            this.control1OffsetXMin = control1OffsetXMin;
            this.control1OffsetYMin = control1OffsetYMin;
            this.control2OffsetXMin = control2OffsetXMin;
            this.control2OffsetYMin = control2OffsetYMin;
            this.control1OffsetXMax = control1OffsetXMax;
            this.control1OffsetYMax = control1OffsetYMax;
            this.control2OffsetXMax = control2OffsetXMax;
            this.control2OffsetYMax = control2OffsetYMax;
        }

        /**
         * Generates the final path by using the current scroll progress.
         */
        void setProgress(float scrollProgress) {
            // Each coordinate lies between its Min and Max in proportion to progress; at 0.5,
            // startX sits halfway between startXMin and startXMax.
            float startX = MathUtils.normalizeValue(scrollProgress, startXMin, startXMax, MIN_SCROLL_PROGRESS, MAX_SCROLL_PROGRESS);
            float startY = MathUtils.normalizeValue(scrollProgress, startYMin, startYMax, MIN_SCROLL_PROGRESS, MAX_SCROLL_PROGRESS);
            float endX = MathUtils.normalizeValue(scrollProgress, endXMin, endXMax, MIN_SCROLL_PROGRESS, MAX_SCROLL_PROGRESS);
            float endY = MathUtils.normalizeValue(scrollProgress, endYMin, endYMax, MIN_SCROLL_PROGRESS, MAX_SCROLL_PROGRESS);

            float control1OffsetX = MathUtils.normalizeValue(scrollProgress, control1OffsetXMin, control1OffsetXMax, MIN_SCROLL_PROGRESS, MAX_SCROLL_PROGRESS);
            float control1OffsetY = MathUtils.normalizeValue(scrollProgress, control1OffsetYMin, control1OffsetYMax, MIN_SCROLL_PROGRESS, MAX_SCROLL_PROGRESS);
            float control2OffsetX = MathUtils.normalizeValue(scrollProgress, control2OffsetXMin, control2OffsetXMax, MIN_SCROLL_PROGRESS, MAX_SCROLL_PROGRESS);
            float control2OffsetY = MathUtils.normalizeValue(scrollProgress, control2OffsetYMin, control2OffsetYMax, MIN_SCROLL_PROGRESS, MAX_SCROLL_PROGRESS);

            path.reset();
            path.moveTo(startX, startY);
            path.cubicTo(startX + control1OffsetX, startY + control1OffsetY, endX + control2OffsetX, endY + control2OffsetY, endX, endY);
            path.lineTo(bottomInsideX, bottomInsideY);
            // The measure is set before the closing lines are added, so lengths and pin positions
            // follow only the zipper edge, while the full closed path serves as the clip.
            pathMeasure.setPath(path, false);
            path.lineTo(bottomOutSideX, bottomOutsideY);
            path.lineTo(topOutsideX, topOutsideY);
            path.lineTo(startX, startY);
        }

    }
}
