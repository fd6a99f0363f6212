package com.selteno.locker.ui;

import android.content.Context;
import android.util.AttributeSet;

// SKELETON: to be implemented (issue 3).
public class PatternLockerView extends BasicLockerView {

    public PatternLockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPatternMaxWidth(int patternMaxWidth) {
    }
}
