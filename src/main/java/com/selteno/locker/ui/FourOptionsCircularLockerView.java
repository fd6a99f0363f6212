/*
 * Shows a four-option circular unlock menu that is driven by a cursor child view. Pressing the
 * cursor scales the options ring open and starts background counts of missed calls and messages
 * for the phone and SMS badges. Moving the cursor lights the highlight for the position under it
 * and vibrates. Releasing it closes the ring and passes any chosen position to the option
 * listener. The isOpen flag is shared between the open/close animations and the badge callbacks,
 * so a count that arrives late stays hidden once the ring has closed.
 */
package com.selteno.locker.ui;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selteno.locker.R;
import com.selteno.locker.model.LockerTheme;
import com.selteno.locker.utilities.GetMissedCallsTask;
import com.selteno.locker.utilities.GetMissedMessagesTask;

public class FourOptionsCircularLockerView extends BasicLockerView {

    TextView badgePhone;
    TextView badgeSms;

    RelativeLayout optionsContainer;
    FourOptionsCircularCursorView cursorView;
    ImageView hlCamera;
    ImageView hlHome;
    ImageView hlPhone;
    ImageView hlMessages;
    ImageView iconCamera;
    ImageView iconHome;
    ImageView iconPhone;
    ImageView iconSms;

    /**
     * True only between animateOpen and animateClose; the badge callbacks read it when their
     * counts arrive.
     */
    boolean isOpen = false;

    public FourOptionsCircularLockerView(Context context) {
        super(context);
        init();
    }

    public FourOptionsCircularLockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FourOptionsCircularLockerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs after the base constructor has set mContext, which the inflater and vibrator lookups
     * depend on.
     */
    void init() {
        LayoutInflater.from(mContext).inflate(R.layout.view_four_options_circular_locker, this);

        optionsContainer = (RelativeLayout) findViewById(R.id.optionsContainer);
        cursorView = (FourOptionsCircularCursorView) findViewById(R.id.cursorView);

        badgePhone = (TextView) findViewById(R.id.badgePhone);
        badgeSms = (TextView) findViewById(R.id.badgeSms);

        hlCamera = (ImageView) findViewById(R.id.highlightCamera);
        hlHome = (ImageView) findViewById(R.id.highlightHome);
        hlPhone = (ImageView) findViewById(R.id.highlightPhone);
        hlMessages = (ImageView) findViewById(R.id.highlightMessages);
        iconCamera = (ImageView) findViewById(R.id.iconCamera);
        iconHome = (ImageView) findViewById(R.id.iconHome);
        iconPhone = (ImageView) findViewById(R.id.iconPhone);
        iconSms = (ImageView) findViewById(R.id.iconSms);

        cursorView.setOnTouchDownListener(new Runnable() {
            @Override
            public void run() {
                animateOpen();
            }
        });

        cursorView.setOnTouchUpListener(new Runnable() {
            @Override
            public void run() {
                animateClose();
            }
        });

        cursorView.setOnPositionUpdateListener(new FourOptionsCircularCursorView.OnPositionUpdateListener() {
            @Override
            public void onUpdate(int position) {

                hideHighlights();

                // Position 0 means no option is under the cursor, so all highlights stay hidden.
                // For any higher position, the layout must tag a highlight view as "hl" followed
                // by that number, for example "hl2" for position 2.
                if (position > 0) {
                    View highlight = findViewWithTag("hl" + position);
                    highlight.setVisibility(View.VISIBLE);
                    Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(100);
                }
            }


            @Override
            public void onSelected(int position) {
                hideHighlights();

                // A release at position 0 only hides the highlights and selects nothing.
                if (mOnLockerOptionSelectedListener != null && position != 0)
                    mOnLockerOptionSelectedListener.onLockerOptionSelected(position);
            }
        });

        // Starts the view collapsed, with icons hidden and the ring scaled to zero, until the
        // first press.
        animateClose();
        hideHighlights();
    }

    public FourOptionsCircularCursorView getCursor() {
        return cursorView;
    }

    @Override
    public void loadTheme(LockerTheme theme) {
        // A null theme is ignored and leaves the current images in place. Otherwise the cursor is
        // themed along with the ring.
        if (theme != null) {
            optionsContainer.setBackground(theme.LOCKER_FOUR_OPTIONS_BG.getDrawable());
            hlCamera.setImageDrawable(theme.LOCKER_FOUR_OPTIONS_SELECTOR_CAMERA.getDrawable());
            hlHome.setImageDrawable(theme.LOCKER_FOUR_OPTIONS_SELECTOR_HOME.getDrawable());
            hlPhone.setImageDrawable(theme.LOCKER_FOUR_OPTIONS_SELECTOR_PHONE.getDrawable());
            hlMessages.setImageDrawable(theme.LOCKER_FOUR_OPTIONS_SELECTOR_MESSAGES.getDrawable());
            badgePhone.setBackground(theme.BADGE_BG.getDrawable());
            badgePhone.setTextColor(theme.BADGE_TEXT_COLOR.getColor());
            badgeSms.setBackground(theme.BADGE_BG.getDrawable());
            badgeSms.setTextColor(theme.BADGE_TEXT_COLOR.getColor());
            iconCamera.setImageDrawable(theme.ICON_CAMERA.getDrawable());
            iconHome.setImageDrawable(theme.ICON_HOME.getDrawable());
            iconPhone.setImageDrawable(theme.ICON_PHONE.getDrawable());
            iconSms.setImageDrawable(theme.ICON_MESSAGES.getDrawable());

            cursorView.loadTheme(theme);
        }
    }

    void hideHighlights() {
        hlCamera.setVisibility(View.INVISIBLE);
        hlHome.setVisibility(View.INVISIBLE);
        hlPhone.setVisibility(View.INVISIBLE);
        hlMessages.setVisibility(View.INVISIBLE);
    }

    /**
     * Badges are hidden on every call. The missed-count tasks run only when the icons are being
     * shown.
     */
    void toggleIcons(int visibility) {
        iconCamera.setVisibility(visibility);
        iconHome.setVisibility(visibility);
        iconPhone.setVisibility(visibility);
        iconSms.setVisibility(visibility);
        badgePhone.setVisibility(INVISIBLE);
        badgeSms.setVisibility(INVISIBLE);

        if (visibility == View.VISIBLE) {
            // Update number of missed calls
            new GetMissedCallsTask(mContext, new GetMissedCallsTask.OnFinishListener() {
                @Override
                public void onFinish(int count) {
                    badgePhone.setText(String.valueOf(count));
                    // Shown only if the ring is still open and there is something to show. For
                    // example, a count of 3 while open shows "3", while a count of 0, or any count
                    // after release, stays hidden.
                    badgePhone.setVisibility(isOpen && count > 0 ? View.VISIBLE : View.INVISIBLE);
                }
            }).execute();

            // Update number of missed messages
            new GetMissedMessagesTask(mContext, new GetMissedMessagesTask.OnFinishListener() {

                @Override
                public void onFinish(int count) {
                    badgeSms.setText(String.valueOf(count));
                    badgeSms.setVisibility(isOpen && count > 0 ? View.VISIBLE : View.INVISIBLE);
                }
            }).execute();
        }
    }

    private void animateOpen() {
        // Set before toggleIcons so that badge callbacks arriving while the ring is open see it as
        // open.
        isOpen = true;
        // Stops a close animation that is still running, so the open scale starts from zero.
        optionsContainer.clearAnimation();

        toggleIcons(VISIBLE);

        // Scales from nothing to full size about the container's centre over 100 ms. Fill-after
        // keeps the final scale once the animation ends.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(100);
        optionsContainer.startAnimation(scaleAnimation);
    }

    private void animateClose() {
        isOpen = false;
        optionsContainer.clearAnimation();

        toggleIcons(INVISIBLE);

        // The reverse of the open animation. Fill-after holds the container at scale zero, so it
        // stays hidden until the next open.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(100);
        optionsContainer.startAnimation(scaleAnimation);
    }

    /**
     * The charging and battery indicators are drawn by the cursor, so these overrides only forward
     * the call to it.
     */
    @Override
    public void showCharging() {
        getCursor().showCharging();
    }

    @Override
    public void hideCharging() {
        getCursor().hideCharging();
    }

    @Override
    public void showLowBattery() {
        getCursor().showLowBattery();
    }
}
