package com.selteno.locker.ui;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.selteno.locker.model.LockerTheme;
import com.selteno.locker.utilities.OnLockerOptionSelectedListener;

/**
 * Base for locker views. The theme and battery hooks do nothing here and are meant for subclasses
 * to override.
 */
public class BasicLockerView extends RelativeLayout {
    public static final int DEFAULT_MAX_ATTEMPTS = 3;

    int remainingAttempts = 0;

    OnLockerOptionSelectedListener mOnLockerOptionSelectedListener;
    OnAttemptsExpiredListener onAttemptsExpiredListener;

    public Context mContext;

    public BasicLockerView(Context context) {
        super(context);
        init();
    }

    public BasicLockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BasicLockerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from every constructor before any subclass init(), so mContext is already set when
     * subclasses inflate their layouts.
     */
    private void init() {
        mContext = getContext();
    }

    /**
     * Sets the listener to use when an option is selected
     *
     * @param listener The listener
     */
    public void setOnLockerOptionSelectedListener(OnLockerOptionSelectedListener listener) {
        mOnLockerOptionSelectedListener = listener;
    }

    public void setOnAttemptsExpiredListener(OnAttemptsExpiredListener onAttemptsExpiredListener) {
        this.onAttemptsExpiredListener = onAttemptsExpiredListener;
    }

    /**
     * Any failure reaching the vibrator is printed and swallowed, so callers never see an
     * exception from haptic feedback.
     */
    void vibrate(int duration) {
        try {
            Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getRemainingAttempts() {
        return remainingAttempts;
    }

    /**
     * Sets the locker icons and drawables based on the specified theme
     *
     * @param theme The theme to use during display
     */
    public void loadTheme(LockerTheme theme) {
        // This should be overriden by subclasses
    }

    public void showCharging() {
        // This should be overriden by subclasses
    }

    public void hideCharging() {
        // This should be overriden by subclasses
    }

    public void showLowBattery() {
        // This should be overriden by subclasses
    }

    public interface OnAttemptsExpiredListener {
        void onAttemptsExpired();
    }
}
