/*
 * Hosts the locker settings screen, which is one GeneralPreferenceFragment whose "locker_types"
 * category holds a switch for each available locker type. Each switch key is the category key
 * followed by the type's integer, and one static listener handles every switch change. Turning PIN
 * code or pattern on opens its setup activity and rejects the toggle. Any other change is stored
 * as the only active locker type, and the fragment's onResume is then called to re-sync all
 * switches from stored state. The fragment keeps itself in a static field so the static listener
 * can reach it.
 */
package com.selteno.locker.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.selteno.locker.R;
import com.selteno.locker.model.LockerType;
import com.selteno.locker.utilities.LockerPreferences;
import com.selteno.locker.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class SettingsActivity extends AppCompatPreferenceActivity {
    /**
     * True when the screen size bits of the configuration are XLARGE or larger; onIsMultiPane
     * relies on it.
     */
    private static boolean isXLargeTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Shared by every locker type switch. It acts only on SwitchPreferences whose key starts with
     * the locker types prefix.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            if(preference.getKey() != null && preference.getKey().startsWith(GeneralPreferenceFragment.CATEGORY_LOCKER_TYPES) && preference instanceof SwitchPreference) {
                SwitchPreference switchPreference = (SwitchPreference)preference;
                //switching on PIN code or pattern lock opens its setup activity instead
                if((GeneralPreferenceFragment.CATEGORY_LOCKER_TYPES + LockerType.PIN_CODE.getLockerTypeInt()).equals( preference.getKey()) && (Boolean)value)
                {
                    // The false returned next rejects the change, so this switch stays off here;
                    // its checked state is next set from the stored active list when the fragment
                    // resumes.
                    switchPreference.getContext().startActivity( new Intent(switchPreference.getContext(), PinCodeSetupActivity.class ) );
                    return false;
                }
                else if((GeneralPreferenceFragment.CATEGORY_LOCKER_TYPES + LockerType.PATTERN.getLockerTypeInt()).equals( preference.getKey()) && (Boolean)value)
                {
                    switchPreference.getContext().startActivity( new Intent(switchPreference.getContext(), PatternSetupActivity.class ) );
                    return false;
                }
                else
                {
                    Boolean isOn = (Boolean)value;
                    // The checked state must be set before updateLockerTypePreference, which reads
                    // isChecked to build the stored list.
                    switchPreference.setChecked(isOn);
                    updateLockerTypePreference(switchPreference);
                    // Only switching a type on enables the locker; switching one off leaves the
                    // enabled flag as it is.
                    if(isOn) LockerPreferences.setLockerEnabled(switchPreference.getContext(), true);
                    // Re-runs setLockerTypesCategory so every switch reflects the list just
                    // written, which holds one entry or none.
                    if(GeneralPreferenceFragment.getInstance() != null) GeneralPreferenceFragment.getInstance().onResume();
                    //Fingerprint alert
                    if((GeneralPreferenceFragment.CATEGORY_LOCKER_TYPES + LockerType.FINGERPRINT.getLockerTypeInt()).equals( preference.getKey()) && isOn)
                    {
                        // The alert only informs the user; the fingerprint switch change itself is
                        // still accepted.
                        CustomAlertDialog alert = new CustomAlertDialog(switchPreference.getContext());
                        alert.setMessage(R.string.fingerprint_activation_alert);
                        alert.setPositiveButton("OK", null);
                        alert.show();
                    }
                }

            }
            // Preferences outside the locker types category, and non-switch ones, are accepted
            // unchanged.
            return true;
        }
    };

    /**
     * Attaches the shared listener and calls it once right away with the string stored under the
     * preference's key in the default shared preferences, or an empty string when nothing is
     * stored.
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    /**
     * Gets the locker type integer by removing the category prefix from the switch key. It then
     * stores an active list holding just that type if the switch is checked, or an empty list if
     * not. For example, a checked switch with key "locker_types3" stores [3], and unchecked it
     * stores []. A key that fails to parse leaves 0, and then nothing is stored. The list written
     * here never holds more than one entry, so switching one type on replaces whatever was active.
     */
    public static void updateLockerTypePreference(SwitchPreference switchPreference)
    {
        if(switchPreference == null) return;
        Timber.e("SWITCH PREFERENCE ON = " + switchPreference.isChecked());
        int lockerTypeInt = 0;
        try {
            lockerTypeInt = Integer.parseInt( switchPreference.getKey().replace(GeneralPreferenceFragment.CATEGORY_LOCKER_TYPES, "") );
        }
        catch(Exception e){e.printStackTrace();}
        if(lockerTypeInt > 0)
        {
            List<Integer> activeLockerIntArray = new ArrayList<Integer>();
            if(switchPreference.isChecked())
                activeLockerIntArray.add(lockerTypeInt);
            LockerPreferences.setActiveLockerList(switchPreference.getContext(), activeLockerIntArray);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupActionBar runs before the toolbar is installed, which is why it checks for null.
        // Display-home-as-up is set again below once setSupportActionBar has attached the toolbar.
        setupActionBar();
        setContentView(R.layout.activity_settings);
        // Display the fragment as the main content.
        getFragmentManager().beginTransaction()
                .replace(R.id.content, new GeneralPreferenceFragment())
                .commit();
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button behaves like the back button.
        if(item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onIsMultiPane() {
        // Two-pane layout is used only on extra-large screens.
        return isXLargeTablet(this);
    }

    /**
     * Headers are not used; the settings are shown in a single fragment.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onBuildHeaders(List<Header> target) {
    }

    /**
     * Allows only the known preference fragments to be attached.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        return PreferenceFragment.class.getName().equals(fragmentName)
                || GeneralPreferenceFragment.class.getName().equals(fragmentName);
    }

    /**
     * Shows the general preferences and the locker type switches.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class GeneralPreferenceFragment extends PreferenceFragment {

        /**
         * Serves both as the category's key and as the prefix of every locker type switch key.
         */
        public static final String CATEGORY_LOCKER_TYPES = "locker_types";
        /**
         * Assigned in onCreate and read by the static change listener; it is null until a fragment
         * has been created.
         */
        static GeneralPreferenceFragment instance;
        public static GeneralPreferenceFragment getInstance()
        {
            return instance;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);
            // Without this, the fragment's own onOptionsItemSelected would not be called.
            setHasOptionsMenu(true);
            instance = this;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Rebuilding on every resume lets the switches pick up state stored while another
            // activity, such as a PIN or pattern setup screen, was in front.
            setLockerTypesCategory();
        }

        PreferenceCategory lockerTypesCategory;
        void setLockerTypesCategory()
        {
            List<LockerType> availableLockerTypesList = Utilities.getAvailableLockerTypesList();

            // The category and switches are looked up by key first, so repeated calls reuse them
            // instead of adding duplicates.
            lockerTypesCategory = (PreferenceCategory) findPreference(CATEGORY_LOCKER_TYPES);
            // With zero or one available locker type there is nothing to choose between, so the
            // category is removed instead.
            if(availableLockerTypesList.size() > 1) {
                if(lockerTypesCategory == null)
                {
                    lockerTypesCategory = new PreferenceCategory(getPreferenceScreen().getContext());
                    lockerTypesCategory.setTitle(R.string.locker_types_preference);
                    lockerTypesCategory.setKey(CATEGORY_LOCKER_TYPES);
                    getPreferenceScreen().addPreference(lockerTypesCategory);
                }
                SwitchPreference lockerTypePref;
                List activeLockerList = LockerPreferences.getActiveLockerList(getActivity());
                for(LockerType lockerType : availableLockerTypesList)
                {
                    String key = CATEGORY_LOCKER_TYPES+lockerType.getLockerTypeInt();
                    lockerTypePref = (SwitchPreference)findPreference(key);
                    if(lockerTypePref == null)
                    {
                        lockerTypePref = new SwitchPreference(getPreferenceScreen().getContext());
                        lockerTypePref.setTitle(Utilities.getLockerName(lockerType, getPreferenceScreen().getContext()));
                        lockerTypePref.setKey(key);
                        // Only newly created switches need the listener attached; switches found
                        // by key got it when they were created.
                        lockerTypePref.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
                        lockerTypesCategory.addPreference(lockerTypePref);
                    }
                    // setChecked does not go through the change listener, so syncing here neither
                    // starts setup activities nor rewrites the active list.
                    lockerTypePref.setChecked( activeLockerList.contains(lockerType) );
                }
            }
            else if(lockerTypesCategory != null) getPreferenceScreen().removePreference(lockerTypesCategory);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            if(item.getItemId() == android.R.id.home)
            {
                // Up in the fragment also acts as back on the hosting activity.
                getActivity().onBackPressed();
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }
}
