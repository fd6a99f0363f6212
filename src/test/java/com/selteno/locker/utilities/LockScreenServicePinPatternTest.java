/*
 * Tests that run the PIN and pattern lockers end to end. A setup activity stores a code together
 * with a question and answer; then a LockScreenService locks on screen-off, and the test feeds it
 * wrong and right input. press and draw are public static helpers that click keypad keys by their
 * text and drag across a 3×3 pattern grid. screenOff creates and starts the service, grants
 * overlay permission and sends SCREEN_OFF, after which the service's lockerView and reset fields
 * can be inspected directly. Both tests check that three wrong entries reveal the reset form, and
 * that a later screen-off or correct input handles it.
 */
package com.selteno.locker.utilities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.selteno.locker.R;
import com.selteno.locker.ui.PatternSetupActivity;
import com.selteno.locker.ui.PinCodeSetupActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/**
 * The PIN and pattern lock screens, from their setup screens to unlocking or the reset form.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenServicePinPatternTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Resetting the preferences singleton keeps codes stored by an earlier test from unlocking
        // this one.
        ReflectionHelpers.setStaticField(LockerPreferences.class, "instance", null);
        // Robolectric does not create the manifest's providers; the service's background needs Picasso.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /**
     * For each character, this clicks the first view whose text matches. A character that no key
     * shows makes found empty, and get(0) then throws.
     */
    public static void press(View keypad, String keys) {
        for (char key : keys.toCharArray()) {
            ArrayList<View> found = new ArrayList<>();
            keypad.findViewsWithText(found, String.valueOf(key), View.FIND_VIEWS_WITH_TEXT);
            found.get(0).performClick();
        }
    }

    /** Drags the finger over the given dots of a pattern grid (a square centred in the view). */
    public static void draw(View grid, int... dots) {
        // The grid is a square of side min(width, height), centred in the view. left and top are
        // the margins that centre it, and cell is one third of its side.
        float cell = Math.min(grid.getWidth(), grid.getHeight()) / 3f;
        float left = (grid.getWidth() - 3 * cell) / 2, top = (grid.getHeight() - 3 * cell) / 2;
        // The loop runs one step past the last dot: DOWN on the first dot, MOVE on each dot after
        // it, and a final UP that repeats the last dot.
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Dot d lies in column d % 3 and row d / 3. For example, dot 5 is column 2, row 1,
            // touched at left + 2.5 cells and top + 1.5 cells. The loop index serves as the event
            // time.
            grid.dispatchTouchEvent(MotionEvent.obtain(0, i, action, left + cell * (dot % 3 + .5f), top + cell * (dot / 3 + .5f), 0));
        }
    }

    /**
     * This fills the reset question and answer fields, then saves, which completes the setup.
     */
    private void answerAndSave(Activity setup, String answer) {
        ((EditText) setup.findViewById(R.id.setup_question)).setText("Colour?");
        ((EditText) setup.findViewById(R.id.setup_answer)).setText(answer);
        setup.findViewById(R.id.setup_save).performClick();
    }

    private LockScreenService screenOff() {
        // The service is created and started with flags 0 and start id 1.
        LockScreenService service = Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1).get();
        // Overlay permission is granted after creation but before the screen-off broadcast.
        ShadowSettings.setCanDrawOverlays(true);
        // Idling the main looper delivers SCREEN_OFF, so the lock screen is up on return.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(getMainLooper()).idle();
        return service;
    }

    @Test
    public void pinLockScreenUnlocksWithTheCodeAndAsksTheQuestionAfterThreeWrongOnes() {
        PinCodeSetupActivity setup = Robolectric.buildActivity(PinCodeSetupActivity.class).setup().get();
        // The code is entered twice, once to set it and once to confirm it, so the stored PIN is
        // 1234.
        press(setup.findViewById(R.id.locker_view), "12341234");
        answerAndSave(setup, "Blue");

        LockScreenService service = screenOff();
        // The first wrong code shows the invalid-code toast.
        press(service.lockerView, "1111");
        assertEquals(app.getString(R.string.invalid_pin_code), ShadowToast.getTextOfLatestToast());
        press(service.lockerView, "2222");
        // After two wrong codes the reset form is still hidden; the third wrong code reveals it
        // with the stored question.
        assertEquals(View.GONE, service.resetContainer.getVisibility());
        press(service.lockerView, "3333");
        assertEquals(View.VISIBLE, service.resetContainer.getVisibility());
        assertEquals("Colour?", service.resetQuestion.getText().toString());

        service.resetAnswer.setText("red");
        service.resetSubmitBtn.performClick();
        // A wrong answer shows a toast and keeps the screen locked.
        assertEquals(app.getString(R.string.incorect_reset_answer), ShadowToast.getTextOfLatestToast());
        assertTrue(service.isON);
        // " bLUE " matches the stored "Blue", so the answer check ignores case and surrounding
        // spaces. A correct answer opens the PIN setup and unlocks.
        service.resetAnswer.setText(" bLUE ");
        service.resetSubmitBtn.performClick();
        assertEquals(PinCodeSetupActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(service.isON);

        // The next screen-off locks the screen again.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(getMainLooper()).idle();
        assertTrue(service.isON);
        // The key labelled with the escaped character removes the 2 before it, so the digits
        // entered are 1, 2, 3, 4 and the screen unlocks.
        press(service.lockerView, "12\u232B234");
        assertFalse(service.isON);
    }

    @Test
    public void patternLockScreenUnlocksWithThePatternAndAsksTheQuestionAfterThreeWrongOnes() {
        PatternSetupActivity setup = Robolectric.buildActivity(PatternSetupActivity.class).setup().get();
        View grid = setup.findViewById(R.id.locker_view);
        // The pattern is drawn twice, to record and then confirm it, so the stored pattern is dots
        // 0, 1, 2, 5.
        draw(grid, 0, 1, 2, 5);
        draw(grid, 0, 1, 2, 5);
        answerAndSave(setup, "Blue");

        LockScreenService service = screenOff();
        draw(service.lockerView, 0, 1, 2);
        draw(service.lockerView, 0, 3, 6);
        assertEquals(View.GONE, service.resetContainer.getVisibility());
        // The third wrong pattern holds the stored one plus dot 8, so a longer path counts as
        // wrong too, and this third failure shows the reset form.
        draw(service.lockerView, 0, 1, 2, 5, 8);
        assertEquals(View.VISIBLE, service.resetContainer.getVisibility());
        assertEquals("Colour?", service.resetQuestion.getText().toString());

        // A screen-off hides the reset form again, and the correct pattern then unlocks.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, service.resetContainer.getVisibility());
        draw(service.lockerView, 0, 1, 2, 5);
        assertFalse(service.isON);
    }
}
