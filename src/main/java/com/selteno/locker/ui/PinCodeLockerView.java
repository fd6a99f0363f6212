/*
 * Builds a keypad of four rows of three Buttons in code, all sharing one click listener that adds
 * or removes digits in the code buffer and redraws the dot row after each change. When the fourth
 * digit arrives, the listener takes one from remainingAttempts and hands the code to the
 * completion listener. Further digits are ignored until clearCode or reset empties the buffer.
 * setOnCompletionListener has to be called before a fourth digit is entered, because the click
 * handler calls the listener without checking it.
 */
package com.selteno.locker.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selteno.locker.R;

/**
 * A keypad for a 4-digit code, with dots showing how many digits are entered. Each full code uses
 * one attempt and goes to the completion listener, which decides whether to clear it.
 */
public class PinCodeLockerView extends BasicLockerView {
    private static final int CODE_LENGTH = 4;
    private static final String DELETE_KEY = "\u232B";
    /**
     * Read row by row, three keys to a row, at index row*3+column, so the last row is blank, 0,
     * delete. The empty string becomes a hidden key that still keeps its grid cell.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", DELETE_KEY};

    private final StringBuilder code = new StringBuilder();
    private TextView codeDots;
    private OnCompletionListener onCompletionListener;

    private final OnClickListener keyListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Keys are told apart only by their label text, so DELETE_KEY must differ from every
            // digit label.
            String key = ((Button) view).getText().toString();
            if (DELETE_KEY.equals(key)) {
                if (code.length() > 0) {
                    code.deleteCharAt(code.length() - 1);
                }
                updateDots();
            } else if (code.length() < CODE_LENGTH) {
                code.append(key);
                updateDots();
                if (code.length() == CODE_LENGTH) {
                    // The attempt is counted before the listener runs, so a listener that calls
                    // reset ends with the full count again.
                    remainingAttempts--;
                    onCompletionListener.onCompletion(PinCodeLockerView.this, code.toString());
                }
            }
        }
    };

    public PinCodeLockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        remainingAttempts = DEFAULT_MAX_ATTEMPTS;
        // Attaches the layout as this view's own children; the two ids looked up next must exist
        // in it.
        LayoutInflater.from(mContext).inflate(R.layout.view_pin_code_locker, this, true);
        codeDots = (TextView) findViewById(R.id.pin_code_dots);
        ViewGroup keypad = (ViewGroup) findViewById(R.id.pin_code_keypad);
        for (int row = 0; row < 4; row++) {
            LinearLayout keyRow = new LinearLayout(mContext);
            // Height 0 with weight 1 makes the four rows share the keypad's height equally; width
            // 0 with weight 1 does the same for the three keys of a row.
            keypad.addView(keyRow, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            for (int column = 0; column < 3; column++) {
                Button key = new Button(mContext);
                key.setText(KEYS[row * 3 + column]);
                key.setTextSize(22);
                key.setOnClickListener(keyListener);
                // INVISIBLE keeps the blank key's space, unlike GONE, so 0 stays under 8.
                key.setVisibility(key.length() == 0 ? INVISIBLE : VISIBLE);
                keyRow.addView(key, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
        }
        // Shows four hollow dots before any key is pressed.
        updateDots();
    }

    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    public void clearCode() {
        code.setLength(0);
        updateDots();
    }

    /**
     * Clears the code and gives back all the attempts.
     */
    public void reset() {
        clearCode();
        remainingAttempts = DEFAULT_MAX_ATTEMPTS;
    }

    private void updateDots() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            // A filled circle for each entered digit and a hollow one for the rest: with two
            // digits entered, the text is two filled dots, then two hollow ones.
            dots.append(i < code.length() ? " \u25CF " : " \u25CB ");
        }
        codeDots.setText(dots);
    }

    public interface OnCompletionListener {
        void onCompletion(PinCodeLockerView pinCodeLockerView, String code);
    }
}
