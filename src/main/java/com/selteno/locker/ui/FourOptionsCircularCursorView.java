package com.selteno.locker.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.selteno.locker.model.LockerTheme;

// SKELETON: to be implemented (issue 3).
public class FourOptionsCircularCursorView extends View {

    public FourOptionsCircularCursorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchDownListener(Runnable onTouchDownListener) {
    }

    public void setOnTouchUpListener(Runnable onTouchUpListener) {
    }

    public void setOnPositionUpdateListener(OnPositionUpdateListener onPositionUpdateListener) {
    }

    public void loadTheme(LockerTheme theme) {
    }

    public void showCharging() {
    }

    public void hideCharging() {
    }

    public void showLowBattery() {
    }

    public interface OnPositionUpdateListener {
        void onUpdate(int position);

        void onSelected(int position);
    }
}
