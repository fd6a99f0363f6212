/*
 * Draws nine dots in a centred square grid, with lines between the dots selected so far and a line
 * from the last of them to the finger. Each touch event records the finger position, adds any dot
 * not yet selected that lies within a third of a cell of it, and redraws. selectedDots keeps the
 * order in which the dots were reached, and that order becomes the pattern string on release.
 */
package com.selteno.locker.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.selteno.locker.ApplicationManager;
import com.selteno.locker.utilities.LockerPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots joined with the finger. A pattern is the indices of its dots (0 to 8, row by
 * row) joined with commas, e.g. "0,1,2,5". On release it is handed to the completion listener when
 * one is set (the setup screen); otherwise it is compared with the stored pattern: equal unlocks
 * (option 0), different uses one attempt, and the last attempt calls the attempts-expired listener.
 */
public class PatternLockerView extends BasicLockerView {
    private static final int SELECTED_COLOR = 0xFF4FC3F7;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> selectedDots = new ArrayList<>();
    private float fingerX, fingerY;
    /**
     * There is no limit until setPatternMaxWidth is called, so the grid fills the shorter side.
     */
    private int patternMaxWidth = Integer.MAX_VALUE;
    private OnCompletionListener onCompletionListener;

    public PatternLockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        remainingAttempts = DEFAULT_MAX_ATTEMPTS;
        setWillNotDraw(false);
        linePaint.setColor(SELECTED_COLOR);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void setPatternMaxWidth(int patternMaxWidth) {
        this.patternMaxWidth = patternMaxWidth;
        invalidate();
    }

    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    /**
     * The grid is a square, centred in the view, no wider than patternMaxWidth.
     */
    private float cellSize() {
        // A 600 by 900 view gives cells of 200 px; a maximum width of 450 would give 150.
        return Math.min(Math.min(getWidth(), getHeight()), patternMaxWidth) / 3f;
    }

    private float dotX(int dot) {
        // The grid's left margin plus the centre of the dot's column; in the 600 by 900 view, dot
        // 4 sits at x 300 and, through dotY, at y 450.
        return (getWidth() - 3 * cellSize()) / 2 + cellSize() * (dot % 3 + 0.5f);
    }

    private float dotY(int dot) {
        // Integer division gives the row, so dot 5 is in row 1, column 2.
        return (getHeight() - 3 * cellSize()) / 2 + cellSize() * (dot / 3 + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 1; i < selectedDots.size(); i++) {
            canvas.drawLine(dotX(selectedDots.get(i - 1)), dotY(selectedDots.get(i - 1)),
                    dotX(selectedDots.get(i)), dotY(selectedDots.get(i)), linePaint);
        }
        if (!selectedDots.isEmpty()) {
            int last = selectedDots.get(selectedDots.size() - 1);
            // The trailing line follows the finger while a pattern is in progress; after release
            // the list is empty, so none is drawn.
            canvas.drawLine(dotX(last), dotY(last), fingerX, fingerY, linePaint);
        }
        for (int dot = 0; dot < 9; dot++) {
            dotPaint.setColor(selectedDots.contains(dot) ? SELECTED_COLOR : Color.WHITE);
            // Dots have a radius of an eighth of a cell, 25 px for 200 px cells.
            canvas.drawCircle(dotX(dot), dotY(dot), cellSize() / 8, dotPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                selectedDots.clear();
                // fall through: the first touch may already be on a dot
            case MotionEvent.ACTION_MOVE:
                for (int dot = 0; dot < 9; dot++) {
                    // Selected dots are skipped, so each dot appears once in a pattern; the hit
                    // radius of a third of a cell, about 67 px for 200 px cells, is less than half
                    // the one cell gap between dots, so one finger point never hits two dots.
                    if (!selectedDots.contains(dot)
                            && Math.hypot(fingerX - dotX(dot), fingerY - dotY(dot)) < cellSize() / 3) {
                        selectedDots.add(dot);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                onPatternFinished();
                break;
            case MotionEvent.ACTION_CANCEL:
                selectedDots.clear();
                break;
        }
        // Every event, whatever its action, triggers a redraw and is consumed.
        invalidate();
        return true;
    }

    private void onPatternFinished() {
        // A release that touched no dot is ignored and uses no attempt.
        if (selectedDots.isEmpty()) {
            return;
        }
        // The pattern is joined before the list is cleared, since clearing empties the list it is
        // built from.
        String pattern = TextUtils.join(",", selectedDots);
        selectedDots.clear();
        // With a completion listener set, the stored pattern is not consulted and no attempt is
        // counted.
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(this, pattern);
        } else if (pattern.equals(LockerPreferences.getPattern(mContext))) {
            // 0 - unlock
            mOnLockerOptionSelectedListener.onLockerOptionSelected(ApplicationManager.OPTION_NONE);
        } else {
            vibrate(100);
            remainingAttempts--;
            if (remainingAttempts <= 0) {
                // The count is reset before the listener runs, so the next round starts with the
                // full number of attempts.
                remainingAttempts = DEFAULT_MAX_ATTEMPTS;
                onAttemptsExpiredListener.onAttemptsExpired();
            }
        }
    }

    public interface OnCompletionListener {
        void onCompletion(PatternLockerView patternLockerView, String pattern);
    }
}
