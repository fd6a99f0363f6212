/*
 * Applies this app's package as the lock-screen theme by sending a broadcast, and most of the
 * other lifecycle and custom hooks are left empty. applyTheme only acts after
 * ApplyUtils.checkIfRequiredApp passes. It then either shows a tutorial popup or calls apply().
 * After apply(), it shows a success dialog, or it hands off to the host activity's interstitial
 * when an ad is ready.
 */
package com.evrotia.goscreenlock.theme.ultralocktheme.fragments;

import android.content.Intent;

import com.evrotia.goscreenlock.theme.ultralocktheme.MainActivity;
import com.evrotia.goscreenlock.theme.ultralocktheme.util.ApplyUtils;
import com.evrotia.goscreenlock.theme.ultralocktheme.views.Dialogs;

public class MainFragment extends BaseMainFragment {

    public void customOnInputMethodPicked() {
        // NOTHING TO DO

    }

    public void customCheckForVip() {
        // NOTHING TO DO
    }

    @Override
    public boolean applyTheme(String msgInstalledApp) {
        boolean isThemeApplied = false;
        // If this check fails, nothing else runs and the method returns false.
        if (ApplyUtils.checkIfRequiredApp(getActivity(), imeManager, true, null)) {
            // The null check comes first so a null message falls through to applying. An
            // "installed" message only shows the tutorial and leaves the result false.
            if (msgInstalledApp != null && msgInstalledApp.equals("installed")) {
                ApplyUtils.showTutorialPopup(getActivity());
            } else {
                apply();
                // The cast requires the host activity to be MainActivity. If no ad is ready, the
                // success dialog and applied notification are shown. Otherwise the interstitial is
                // displayed with the "btn_set" tag instead.
                if (!((MainActivity) getActivity()).mTMEAdvertising.oneReady()) {
                    Dialogs.showApplySuccessfully(getActivity());
                    ApplyUtils.notifyIsApplied(getActivity());
                } else {
                    ((MainActivity) getActivity()).displayInterstitial("btn_set");
                }
                // The result is true whether the success dialog or the interstitial was shown.
                isThemeApplied = true;
            }
        }
        return isThemeApplied;
    }

    @Override
    public void customOnResume() {
        // NOTHING TO DO
    }

    @Override
    public void customOnPause() {
        // NOTHING TO DO
    }

    @Override
    public void addCustomFragments() {
        // NOTHING TO DO
    }

    @Override
    public void initializeObserver() {
        // NOTHING TO DO
    }

    public void customOnActivityResult(int requestCode, int resultCode, Intent data) {
        // NOTHING TO DO
    }

    public void apply() {
        // The receiver is told which theme to use through the theme_package_name extra, which is
        // set to this app's own package name.
        Intent themeChangeIntent = new Intent("com.gau.go.locker.action.applyTheme");
        themeChangeIntent.putExtra("golocker_type", 1);
        themeChangeIntent.putExtra("theme_package_name", getActivity().getPackageName());
        getActivity().sendBroadcast(themeChangeIntent);
    }
}
