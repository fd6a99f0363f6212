/*
 * Draws a filled circle as a cursor in the view's centre and turns a press, drag and release on it
 * into an option choice. A down event counts only near the cursor. After that, each move maps the
 * finger to an option by its distance and angle from the centre, and changes are reported to the
 * position listener. The up event runs the touch-up runnable and then reports the final option.
 * The touching flag ties the three phases together, so moves and releases of a gesture that did
 * not start on the cursor are ignored.
 */
package com.selteno.locker.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selteno.locker.ApplicationManager;
import com.selteno.locker.R;
import com.selteno.locker.model.LockerTheme;
import com.selteno.locker.utilities.MathUtils;

/**
 * The cursor in the middle of the four options ring. A press near the centre opens the ring;
 * dragging reports the option under the finger (0 none, 1 camera up, 2 home right, 3 phone down,
 * 4 messages left) and the release reports the selected one.
 */
public class FourOptionsCircularCursorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Theme colour, taken from a resource until loadTheme replaces it.
     */
    private int color;
    private int batteryColor;

    private Runnable onTouchDownListener;
    private Runnable onTouchUpListener;
    private OnPositionUpdateListener onPositionUpdateListener;

    private boolean touching;
    private int position;

    public FourOptionsCircularCursorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        color = ContextCompat.getColor(context, R.color.date_text_color);
    }

    public void setOnTouchDownListener(Runnable onTouchDownListener) {
        this.onTouchDownListener = onTouchDownListener;
    }

    public void setOnTouchUpListener(Runnable onTouchUpListener) {
        this.onTouchUpListener = onTouchUpListener;
    }

    public void setOnPositionUpdateListener(OnPositionUpdateListener onPositionUpdateListener) {
        this.onPositionUpdateListener = onPositionUpdateListener;
    }

    public void loadTheme(LockerTheme theme) {
        color = theme.DATE_TEXT_COLOR.getColor();
        invalidate();
    }

    public void showCharging() {
        setBatteryColor(ContextCompat.getColor(getContext(), R.color.cursor_charging_color));
    }

    public void hideCharging() {
        // Zero is the no-state value that getCursorColor tests for, so the theme colour shows
        // again.
        setBatteryColor(0);
    }

    public void showLowBattery() {
        setBatteryColor(ContextCompat.getColor(getContext(), R.color.cursor_low_battery_color));
    }

    private void setBatteryColor(int batteryColor) {
        this.batteryColor = batteryColor;
        invalidate();
    }

    /**
     * The cursor's colour: the battery state's, else the theme's.
     */
    public int getCursorColor() {
        return batteryColor != 0 ? batteryColor : color;
    }

    private float getCursorRadius() {
        // A tenth of the shorter side, for example 40 px in a 400 by 400 view.
        return Math.min(getWidth(), getHeight()) / 10f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(getCursorColor());
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getCursorRadius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float distance = (float) MathUtils.getDistance(event.getX(), event.getY(), getWidth() / 2f, getHeight() / 2f);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Presses farther than 1.5 cursor radii from the centre, 60 px in a 400 by 400
                // view, are declined so the gesture can go elsewhere.
                if (distance > getCursorRadius() * 1.5f) {
                    return false;
                }
                touching = true;
                // A new gesture starts with no option, so the first move that reaches a sector
                // reports it.
                position = ApplicationManager.OPTION_NONE;
                if (onTouchDownListener != null) {
                    onTouchDownListener.run();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    int newPosition = getPositionAt(event.getX(), event.getY(), distance);
                    // Listeners hear only changes of option, not every move within the same
                    // sector.
                    if (newPosition != position) {
                        position = newPosition;
                        if (onPositionUpdateListener != null) {
                            onPositionUpdateListener.onUpdate(position);
                        }
                    }
                }
                return touching;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!touching) {
                    return false;
                }
                touching = false;
                // A cancel selects nothing; a release selects the option under the finger at that
                // moment, which is computed again rather than taken from the last update.
                int selected = event.getActionMasked() == MotionEvent.ACTION_UP ? getPositionAt(event.getX(), event.getY(), distance) : ApplicationManager.OPTION_NONE;
                // The touch-up runnable runs before the selection is reported to onSelected.
                if (onTouchUpListener != null) {
                    onTouchUpListener.run();
                }
                if (onPositionUpdateListener != null) {
                    onPositionUpdateListener.onSelected(selected);
                }
                return true;
        }
        return false;
    }

    /**
     * The option in the direction of (x, y) once it is beyond half the ring's radius, else 0.
     */
    private int getPositionAt(float x, float y, float distance) {
        // In a 400 by 400 view, a finger less than 100 px from the centre selects nothing.
        if (distance < Math.min(getWidth(), getHeight()) / 4f) {
            return ApplicationManager.OPTION_NONE;
        }
        // Each option covers a 90 degree sector of the clamped angle; 100 degrees falls in 45 to
        // 135 and gives the dialer, while 10 or 330 degrees fall through to home.
        float angle = MathUtils.clampAngle((float) MathUtils.getAngleBetweenTwoPoints(getWidth() / 2f, getHeight() / 2f, x, y));
        if (angle >= 45 && angle < 135) {
            return ApplicationManager.OPTION_DIALER;
        } else if (angle >= 135 && angle < 225) {
            return ApplicationManager.OPTION_MESSAGES;
        } else if (angle >= 225 && angle < 315) {
            return ApplicationManager.OPTION_CAMERA;
        }
        return ApplicationManager.OPTION_HOME;
    }

    public interface OnPositionUpdateListener {
        void onUpdate(int position);

        void onSelected(int position);
    }
}
