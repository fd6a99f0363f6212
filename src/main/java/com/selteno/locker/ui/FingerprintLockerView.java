/*
 * Runs a press-and-hold fingerprint-style unlock: holding the sensor image shows a bar that sweeps
 * up and down over it while a countdown runs. If the finger stays down for the full scan time, the
 * view vibrates and reports an unlock to the option listener. Lifting the finger or a cancelled
 * gesture before then stops the sweep and the countdown. The animation and timer are built lazily
 * on first use and then reused for later presses.
 */
package com.selteno.locker.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.selteno.locker.ApplicationManager;
import com.selteno.locker.R;
import com.selteno.locker.model.LockerTheme;

import java.util.Calendar;

public class FingerprintLockerView extends BasicLockerView {

    /**
     * Scan length in seconds; startScanningTimer multiplies it by 1000, so a hold of 1400 ms
     * unlocks.
     */
    public static final float SCANNING_TIME = 1.4f;

    ImageView sensor;
    ImageView scanningBar;

    long scanningStartTime;

    CountDownTimer scanningTimer;

    Animation scanningAnimation;

    public FingerprintLockerView(Context context) {
        super(context);
        init();
    }

    public FingerprintLockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FingerprintLockerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs after the base constructor has set mContext, which the inflater here depends on.
     */
    void init() {

        LayoutInflater.from(mContext).inflate(R.layout.view_fingerprint_locker, this);

        sensor = (ImageView) findViewById(R.id.sensor);
        scanningBar = (ImageView) findViewById(R.id.scanningBar);

        scanningBar.setVisibility(View.INVISIBLE);

        sensor.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    // Built on the first press rather than in init, because its travel distance
                    // depends on the measured heights of the sensor and the bar.
                    if (scanningAnimation == null) {
                        setupScanningAnimation();
                    }

                    scanningBar.setVisibility(View.VISIBLE);
                    scanningBar.setAnimation(scanningAnimation);
                    scanningBar.startAnimation(scanningAnimation);

                    scanningStartTime = Calendar.getInstance().getTimeInMillis();

                    startScanningTimer();

                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // A release before the countdown ends takes this path, so onFinish never runs
                    // and nothing is unlocked.
                    scanningBar.clearAnimation();
                    scanningBar.setVisibility(View.INVISIBLE);

                    stopScanningTimer();

                    return true;
                }

                return false;
            }
        });
    }

    void setupScanningAnimation() {
        // Moves the bar from the top of the sensor down to where its bottom edge meets the
        // sensor's bottom edge. At 700 ms each way in reverse mode, one down-and-up sweep takes
        // 1400 ms, the same as the scan time.
        scanningAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, sensor.getHeight() - scanningBar.getHeight());
        scanningAnimation.setDuration(700);
        scanningAnimation.setRepeatCount(Animation.INFINITE);
        scanningAnimation.setRepeatMode(Animation.REVERSE);
        scanningAnimation.setInterpolator(new LinearInterpolator());
    }

    void startScanningTimer() {
        if (scanningTimer == null) {
            // Made once and reused; each start() restarts the full 1400 ms countdown, and ticks
            // every 100 ms do nothing.
            scanningTimer = new CountDownTimer((long) (SCANNING_TIME * 1000), 100) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    unlock();
                }
            };
        }

        scanningTimer.start();
    }

    void stopScanningTimer () {
        if (scanningTimer != null)
            scanningTimer.cancel();
    }

    /**
     * Called only from the timer's onFinish. Any exception while hiding the bar, vibrating or
     * notifying is printed, and the unlock is then abandoned.
     */
    void unlock () {
        try {
            scanningBar.clearAnimation();
            scanningBar.setVisibility(View.INVISIBLE);
            Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(100);

            // Reports OPTION_NONE, meaning a plain unlock with no option chosen.
            if (mOnLockerOptionSelectedListener != null)
                mOnLockerOptionSelectedListener.onLockerOptionSelected(ApplicationManager.OPTION_NONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadTheme(LockerTheme theme) {
        if (theme != null) {
            sensor.setImageDrawable(theme.LOCKER_FINGERPRINT_SENSOR.getDrawable());
            scanningBar.setImageDrawable(theme.LOCKER_FINGERPRINT_BAR.getDrawable());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops a pending countdown so unlock cannot fire after the view has left the window.
        stopScanningTimer();

        super.onDetachedFromWindow();
    }
}
