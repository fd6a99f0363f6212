/*
 * Collects a pattern by having it drawn twice in a PatternLockerView with a completion listener,
 * then stores it with the security question and answer. firstPattern and confirmedPattern form a
 * small state machine. The first drawing is held, an equal second drawing confirms it, a different
 * one discards it, and any drawing after confirmation starts over. Save works only once a pattern
 * is confirmed and the answer passes the preferences' check.
 */
package com.selteno.locker.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selteno.locker.R;
import com.selteno.locker.model.LockerType;
import com.selteno.locker.utilities.LockerPreferences;

import java.util.Arrays;

/**
 * Sets the pattern: the pattern is drawn twice, then the security question and answer the lock
 * screen's reset form asks. Saving makes the pattern locker the only active one.
 */
public class PatternSetupActivity extends AppCompatActivity {
    private TextView prompt;
    private EditText question;
    private EditText answer;
    private String firstPattern;
    private String confirmedPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_setup);
        prompt = (TextView) findViewById(R.id.setup_prompt);
        question = (EditText) findViewById(R.id.setup_question);
        answer = (EditText) findViewById(R.id.setup_answer);
        ((PatternLockerView) findViewById(R.id.locker_view)).setOnCompletionListener(new PatternLockerView.OnCompletionListener() {
            @Override
            public void onCompletion(PatternLockerView patternLockerView, String pattern) {
                // Drawing A then A confirms A; drawing B after that restarts with B as the first
                // pattern; drawing A then B discards A and asks again.
                if (firstPattern == null || confirmedPattern != null) {
                    firstPattern = pattern;
                    confirmedPattern = null;
                    prompt.setText(R.string.pattern_setup_confirm);
                } else if (firstPattern.equals(pattern)) {
                    confirmedPattern = pattern;
                    prompt.setText(R.string.pattern_setup_confirmed);
                } else {
                    // confirmedPattern is already null here, so the next drawing is taken as a new
                    // first pattern.
                    firstPattern = null;
                    prompt.setText(R.string.pattern_setup_enter);
                    Toast.makeText(PatternSetupActivity.this, R.string.pattern_setup_mismatch, Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.setup_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (confirmedPattern == null) {
                    Toast.makeText(PatternSetupActivity.this, R.string.pattern_setup_missing, Toast.LENGTH_SHORT).show();
                } else if (!LockerPreferences.isValidPatternSecurityAnswer(answer.getText())) {
                    Toast.makeText(PatternSetupActivity.this, R.string.setup_empty_answer, Toast.LENGTH_SHORT).show();
                } else {
                    LockerPreferences.setPattern(PatternSetupActivity.this, confirmedPattern);
                    // The question is stored trimmed as well, and it is not checked for being
                    // empty.
                    LockerPreferences.setPatternSecurityQuestion(PatternSetupActivity.this, question.getText().toString().trim());
                    // Stored trimmed: the reset form compares the trimmed answer.
                    LockerPreferences.setPatternSecurityAnswer(PatternSetupActivity.this, answer.getText().toString().trim());
                    // The one-item list replaces any earlier active lockers, and the locker is
                    // switched on only after the pattern, question and answer are stored.
                    LockerPreferences.setActiveLockerList(PatternSetupActivity.this, Arrays.asList(LockerType.PATTERN.getLockerTypeInt()));
                    LockerPreferences.setLockerEnabled(PatternSetupActivity.this, true);
                    finish();
                }
            }
        });
    }
}
