/*
 * Robolectric tests that drive the settings screen's locker-type switches as a user would, then
 * check what LockerPreferences stores, which activity starts and which switches show as checked.
 * setUp clears the preferences singleton and turns the locker off before building the activity, so
 * each test begins from default stored state. The helpers find a switch through the fragment's
 * static instance, using the category key with the type's integer appended. The tests cover the
 * initial list and back arrow, exclusive activation of plain types, the routing of PIN and pattern
 * to their setup screens, the static update method with odd keys, and fragment validation.
 */
package com.selteno.locker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.preference.PreferenceCategory;
import android.preference.SwitchPreference;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.selteno.locker.R;
import com.selteno.locker.model.LockerType;
import com.selteno.locker.utilities.LockerPreferences;
import com.selteno.locker.utilities.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private Application app;
    private ActivityController<SettingsActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Nulling the static instance makes LockerPreferences rebuild against this test's
        // application, so values stored by an earlier test are not read back here.
        ReflectionHelpers.setStaticField(LockerPreferences.class, "instance", null);
        // Starting with the locker disabled lets the ZIPPER test see a tap switch it on.
        LockerPreferences.setLockerEnabled(app, false);
        // setup() takes the activity through create, start and resume, so the preference fragment
        // and its static instance exist before any lookup.
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
    }

    /**
     * A switch key is the category key followed by the type number; for example, suffix 6 names
     * SWIPE, as the updateLockerTypePreference test shows.
     */
    private SwitchPreference lockerSwitch(LockerType type) {
        return (SwitchPreference) SettingsActivity.GeneralPreferenceFragment.getInstance()
                .findPreference(SettingsActivity.GeneralPreferenceFragment.CATEGORY_LOCKER_TYPES + type.getLockerTypeInt());
    }

    /** Taps the switch as the preference list does. */
    private void tap(LockerType type) {
        // A click that goes through the preference screen runs the switch's change handling, which
        // a plain setChecked would bypass.
        lockerSwitch(type).performClick(SettingsActivity.GeneralPreferenceFragment.getInstance().getPreferenceScreen());
    }

    @Test
    public void opensWithBackArrowAndOneSwitchPerTypeTheActiveOneChecked() {
        PreferenceCategory category = (PreferenceCategory) SettingsActivity.GeneralPreferenceFragment.getInstance()
                .findPreference(SettingsActivity.GeneralPreferenceFragment.CATEGORY_LOCKER_TYPES);
        // There is one switch per available type, so the category's child count must equal the
        // list size.
        assertEquals(Utilities.getAvailableLockerTypesList().size(), category.getPreferenceCount());
        for (LockerType type : Utilities.getAvailableLockerTypesList()) {
            assertEquals(Utilities.getLockerName(type, app), lockerSwitch(type).getTitle());
            // With nothing stored, FOUR_OPTIONS is the active type, so only its switch is checked.
            assertEquals(type == LockerType.FOUR_OPTIONS, lockerSwitch(type).isChecked());
        }

        Toolbar toolbar = (Toolbar) controller.get().findViewById(R.id.toolbar);
        // The back arrow is an ImageButton child of the toolbar; clicking every ImageButton child
        // reaches it without knowing its id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) {
                child.performClick();
            }
        }
        assertTrue(controller.get().isFinishing());
    }

    /**
     * Switching a type on replaces the stored list instead of adding to it. FINGERPRINT behaves
     * the same way but also opens a dialog.
     */
    @Test
    public void turningPlainTypeOnMakesItTheOnlyActiveOneAndFingerprintAlsoAlerts() {
        tap(LockerType.ZIPPER);
        // After one tap, ZIPPER is the only stored type and the locker has become enabled.
        assertEquals(Arrays.asList(LockerType.ZIPPER), LockerPreferences.getActiveLockerList(app));
        assertTrue(LockerPreferences.getLockerEnabled(app));
        assertTrue(lockerSwitch(LockerType.ZIPPER).isChecked());
        assertFalse(lockerSwitch(LockerType.FOUR_OPTIONS).isChecked());
        // No dialog exists yet, so a plain type activates silently.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        tap(LockerType.FINGERPRINT);
        assertEquals(Arrays.asList(LockerType.FINGERPRINT), LockerPreferences.getActiveLockerList(app));
        assertFalse(lockerSwitch(LockerType.ZIPPER).isChecked());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /**
     * A tap on PIN or pattern starts the matching setup activity and stores nothing until that
     * setup writes a code.
     */
    @Test
    public void pinAndPatternOpenTheirSetupAndShowOnOnceStored() {
        tap(LockerType.PIN_CODE);
        assertEquals(PinCodeSetupActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        tap(LockerType.PATTERN);
        assertEquals(PatternSetupActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Both switches stay off and FOUR_OPTIONS remains stored, because no code exists yet.
        assertFalse(lockerSwitch(LockerType.PIN_CODE).isChecked());
        assertFalse(lockerSwitch(LockerType.PATTERN).isChecked());
        assertEquals(Arrays.asList(LockerType.FOUR_OPTIONS), LockerPreferences.getActiveLockerList(app));

        // as the pattern setup stores it
        LockerPreferences.setActiveLockerList(app, Arrays.asList(LockerType.PATTERN.getLockerTypeInt()));
        // The pause and resume cycle makes the screen re-read the stored list, so PATTERN now
        // shows as on and FOUR_OPTIONS as off.
        controller.pause().resume();
        assertTrue(lockerSwitch(LockerType.PATTERN).isChecked());
        assertFalse(lockerSwitch(LockerType.FOUR_OPTIONS).isChecked());
    }

    @Test
    public void updateLockerTypePreferenceStoresTheKeySuffixTypeAlone() {
        // A standalone SwitchPreference, attached to no screen, tests the static method by itself.
        SwitchPreference preference = new SwitchPreference(app);
        preference.setKey(SettingsActivity.GeneralPreferenceFragment.CATEGORY_LOCKER_TYPES + 6);
        preference.setChecked(true);
        // The key suffix 6 parses to SWIPE, and since the switch is checked, SWIPE becomes the
        // only stored type.
        SettingsActivity.updateLockerTypePreference(preference);
        assertEquals(Arrays.asList(LockerType.SWIPE), LockerPreferences.getActiveLockerList(app));

        // A suffix that is not a number, and then a null preference, both leave the stored list as
        // SWIPE.
        preference.setKey(SettingsActivity.GeneralPreferenceFragment.CATEGORY_LOCKER_TYPES + "x");
        SettingsActivity.updateLockerTypePreference(preference);
        SettingsActivity.updateLockerTypePreference(null);
        assertEquals(Arrays.asList(LockerType.SWIPE), LockerPreferences.getActiveLockerList(app));

        preference.setKey(SettingsActivity.GeneralPreferenceFragment.CATEGORY_LOCKER_TYPES + 6);
        preference.setChecked(false);
        SettingsActivity.updateLockerTypePreference(preference);
        // Unchecking the only active type stores an empty list. The test checks it as the raw
        // stored string instead of going through getActiveLockerList.
        assertEquals("[]", LockerPreferences.getInstance(app).sharedPreferences.getString(LockerPreferences.KEY_ACTIVE_LOCKER_LIST, null));
    }

    @Test
    public void onlyKnownFragmentsAreValid() {
        // isValidFragment accepts the general fragment's class name and rejects the platform's
        // base Fragment.
        assertTrue(controller.get().isValidFragment(SettingsActivity.GeneralPreferenceFragment.class.getName()));
        assertFalse(controller.get().isValidFragment(android.app.Fragment.class.getName()));
    }
}
