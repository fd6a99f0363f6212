package com.selteno.locker.ui;

import android.content.Context;
import android.util.AttributeSet;

// SKELETON: to be implemented (issue 3).
public class PinCodeLockerView extends BasicLockerView {

    public PinCodeLockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
    }

    public void clearCode() {
    }

    public void reset() {
    }

    public interface OnCompletionListener {
        void OnCompletion(PinCodeLockerView pinCodeLockerView, String code);
    }
}
