/*
 * Runs a two-step PIN entry through a PinCodeLockerView, plus a save button that stores everything
 * only when every step is done. firstCode and confirmedCode hold the state. Both null means it
 * waits for the first entry, only firstCode set means it waits for the confirmation, and both set
 * means the code is confirmed. The save button checks the confirmed code, then the answer, before
 * it writes the preferences and closes.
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
 * Sets the PIN code: the code is entered twice, then the security question and answer the lock
 * screen's reset form asks. Saving makes the PIN code locker the only active one.
 */
public class PinCodeSetupActivity extends AppCompatActivity {
    private TextView prompt;
    private EditText question;
    private EditText answer;
    private String firstCode;
    private String confirmedCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_code_setup);
        prompt = (TextView) findViewById(R.id.setup_prompt);
        question = (EditText) findViewById(R.id.setup_question);
        answer = (EditText) findViewById(R.id.setup_answer);
        ((PinCodeLockerView) findViewById(R.id.locker_view)).setOnCompletionListener(new PinCodeLockerView.OnCompletionListener() {
            @Override
            public void onCompletion(PinCodeLockerView pinCodeLockerView, String code) {
                // Empties the keypad and restores its attempts after every code, so setup never
                // runs out of tries.
                pinCodeLockerView.reset();
                // Also taken after a confirmation: entering 1234, then 1234, then 5678 makes 5678
                // the new first code and drops the confirmed one.
                if (firstCode == null || confirmedCode != null) {
                    firstCode = code;
                    confirmedCode = null;
                    prompt.setText(R.string.pin_setup_confirm);
                } else if (firstCode.equals(code)) {
                    confirmedCode = code;
                    prompt.setText(R.string.pin_setup_confirmed);
                } else {
                    // A mismatch drops the first code, so the user starts again from the first
                    // entry.
                    firstCode = null;
                    prompt.setText(R.string.pin_setup_enter);
                    Toast.makeText(PinCodeSetupActivity.this, R.string.pin_setup_mismatch, Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.setup_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (confirmedCode == null) {
                    Toast.makeText(PinCodeSetupActivity.this, R.string.pin_setup_missing, Toast.LENGTH_SHORT).show();
                } else if (!LockerPreferences.isValidPatternSecurityAnswer(answer.getText())) {
                    Toast.makeText(PinCodeSetupActivity.this, R.string.setup_empty_answer, Toast.LENGTH_SHORT).show();
                } else {
                    // Stores the four-digit string exactly as the keypad produced it.
                    LockerPreferences.setPinCode(PinCodeSetupActivity.this, confirmedCode);
                    LockerPreferences.setPatternSecurityQuestion(PinCodeSetupActivity.this, question.getText().toString().trim());
                    // Stored trimmed: the reset form compares the trimmed answer.
                    LockerPreferences.setPatternSecurityAnswer(PinCodeSetupActivity.this, answer.getText().toString().trim());
                    LockerPreferences.setActiveLockerList(PinCodeSetupActivity.this, Arrays.asList(LockerType.PIN_CODE.getLockerTypeInt()));
                    LockerPreferences.setLockerEnabled(PinCodeSetupActivity.this, true);
                    finish();
                }
            }
        });
    }
}
