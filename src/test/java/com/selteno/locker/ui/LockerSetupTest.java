/*
 * Robolectric tests of PinCodeSetupActivity and PatternSetupActivity, driven through the keypad
 * and grid helpers of LockScreenServicePinPatternTest. A code entered twice differently is
 * refused, and save is refused until a code is confirmed and the security answer is non-blank. A
 * good save stores the trimmed question and answer and the code, makes that type the only active
 * locker, and enables the locker. setUp clears the cached LockerPreferences instance and disables
 * the locker, so each test starts unconfigured.
 */
package com.selteno.locker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.selteno.locker.utilities.LockScreenServicePinPatternTest.draw;
import static com.selteno.locker.utilities.LockScreenServicePinPatternTest.press;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.EditText;

import com.selteno.locker.R;
import com.selteno.locker.model.LockerType;
import com.selteno.locker.utilities.LockerPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LockerSetupTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The cached instance would otherwise survive from an earlier test's application.
        ReflectionHelpers.setStaticField(LockerPreferences.class, "instance", null);
        LockerPreferences.setLockerEnabled(app, false);
    }

    /** Saves with the given answer and checks the refusal message, or that the setup finished. */
    private void save(Activity setup, String answer, int refusal) {
        ((EditText) setup.findViewById(R.id.setup_question)).setText(" Colour? ");
        ((EditText) setup.findViewById(R.id.setup_answer)).setText(answer);
        setup.findViewById(R.id.setup_save).performClick();
        // refusal 0 means success is expected; any other value is the string id the latest toast
        // must show.
        if (refusal != 0) {
            assertEquals(app.getString(refusal), ShadowToast.getTextOfLatestToast());
        }
        // A refused save leaves the activity open; only a successful one finishes it.
        assertEquals(refusal == 0, setup.isFinishing());
    }

    private void assertActivated(LockerType type) {
        // Stored trimmed: " Colour? " becomes "Colour?".
        assertEquals("Colour?", LockerPreferences.getPatternSecurityQuestion(app));
        assertEquals("Blue", LockerPreferences.getPatternSecurityAnswer(app));
        // The active list must hold exactly the one type just set up.
        assertEquals(Arrays.asList(type), LockerPreferences.getActiveLockerList(app));
        assertTrue(LockerPreferences.getLockerEnabled(app));
    }

    @Test
    public void pinSetupRefusesMismatchAndEmptyAnswerThenStoresTheCode() {
        Activity setup = Robolectric.buildActivity(PinCodeSetupActivity.class).setup().get();
        View keypad = setup.findViewById(R.id.locker_view);
        // Eight keys are a four-digit code and its confirmation; 1234 against 5678 differ, so the
        // mismatch toast shows.
        press(keypad, "12345678");
        assertEquals(app.getString(R.string.pin_setup_mismatch), ShadowToast.getTextOfLatestToast());
        // No confirmed code yet, so save refuses with pin_setup_missing even though an answer is
        // given.
        save(setup, "Blue", R.string.pin_setup_missing);
        press(keypad, "43214321");
        // A whitespace-only answer is refused, and nothing is stored.
        save(setup, "  ", R.string.setup_empty_answer);
        assertNull(LockerPreferences.getPinCode(app));
        assertFalse(LockerPreferences.getLockerEnabled(app));

        // " Blue " is saved as "Blue" and the confirmed 4321 is stored.
        save(setup, " Blue ", 0);
        assertEquals("4321", LockerPreferences.getPinCode(app));
        assertActivated(LockerType.PIN_CODE);
    }

    @Test
    public void patternSetupRefusesMismatchAndEmptyAnswerThenStoresThePattern() {
        Activity setup = Robolectric.buildActivity(PatternSetupActivity.class).setup().get();
        View grid = setup.findViewById(R.id.locker_view);
        // Two different patterns in a row give the mismatch toast.
        draw(grid, 0, 1, 2);
        draw(grid, 0, 4, 8);
        assertEquals(app.getString(R.string.pattern_setup_mismatch), ShadowToast.getTextOfLatestToast());
        save(setup, "Blue", R.string.pattern_setup_missing);
        // The same pattern twice confirms it; it is stored as its cell indices joined by commas.
        draw(grid, 2, 4, 6, 7);
        draw(grid, 2, 4, 6, 7);
        save(setup, "", R.string.setup_empty_answer);
        assertNull(LockerPreferences.getPattern(app));
        assertFalse(LockerPreferences.getLockerEnabled(app));

        save(setup, " Blue ", 0);
        assertEquals("2,4,6,7", LockerPreferences.getPattern(app));
        assertActivated(LockerType.PATTERN);
    }
}
