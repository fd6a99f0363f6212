/*
 * Passes interstitial events from the advertising layer to the activity. When an ad closes, it
 * refreshes the current fragment and then carries out the action tied to the closing key: applying
 * a theme, opening more apps or following a dynamic button. When a provider fails, it decides
 * whether the loading dialog may stop waiting.
 */
package com.evrotia.goscreenlock.theme.ultralocktheme;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.b.o;
import android.util.Log;

import com.evrotia.goscreenlock.theme.ultralocktheme.advertising.TMEAdvertisingCallback;
import com.evrotia.goscreenlock.theme.ultralocktheme.api.response.ButtonResponse;
import com.evrotia.goscreenlock.theme.ultralocktheme.api.response.InterstitialToogleResponse;
import com.evrotia.goscreenlock.theme.ultralocktheme.fragments.BaseApplyThemePage;
import com.evrotia.goscreenlock.theme.ultralocktheme.fragments.BaseMainFragment;
import com.evrotia.goscreenlock.theme.ultralocktheme.util.BaseConstants;
import com.evrotia.goscreenlock.theme.ultralocktheme.util.Global;
import com.evrotia.goscreenlock.theme.ultralocktheme.util.Utils;

class TmeAdvertisingHandler implements TMEAdvertisingCallback {
	final MainActivity activity;

	TmeAdvertisingHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void oneReady(String provider) {
		activity.handleOneReady(provider);
	}

	@Override
	public void onShow(String provider, String placement) {
	}

	@Override
	public void oneClosed(String provider) {
		activity.handleOneClosed();

		// Runs the fragment work on the main thread, whatever thread delivers this callback.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Fragment fragmentToShow = activity.getSupportFragmentManager()
						.a(R.id.fragmentContainer);
				if (fragmentToShow instanceof BaseMainFragment) {
					((BaseMainFragment) fragmentToShow).initMovingHand();
				}

				// Stays null unless the container holds a BaseMainFragment; in that case it is the
				// page at the pager's current index.
				Fragment currentPage = null;
				if (fragmentToShow instanceof BaseMainFragment) {
					currentPage = ((BaseMainFragment) fragmentToShow).pages
							.get(((BaseMainFragment) fragmentToShow).viewPager.getCurrentItem());
				}

				if (currentPage instanceof BaseApplyThemePage) {
					activity.showAdsIdentifier();
				}
			}
		});

		// A null key skips the follow-up action, but the UI refresh above is already queued.
		if (provider == null) {
			return;
		}

		switch (provider) {
			case "btn_set":
				// The extra key matches the one ApplyButtonDismissReceiver reads, where true
				// switches to the themes list.
				Intent intent = new Intent("apply_button_dismiss_ad");
				intent.putExtra("apply_button_dismiss_ad", true);
				o.a(activity).a(intent);
				break;
			case "btn_moreth":
				Utils.moreApps(activity);
				break;
			case "btn_dynamic":
				ButtonResponse buttonResponse = Global.getDynamicButton(activity);
				assert buttonResponse != null;
				// With at least one screenshot the button opens an in-app preview; with none, its
				// url is opened in Google Play.
				if (buttonResponse.screenshots != null && buttonResponse.screenshots.size() > 0) {
					activity.swapToFragment(
							BaseConstants.fragmentType.TOP_THEMES_PREVIEW_FRAGMENT,
							buttonResponse.id, buttonResponse.screenshots, -1, -1);
					MainActivity.isCarouselFragmentLauncher = true;
				} else {
					Utils.openGooglePlay(activity, buttonResponse.url);
				}
				break;
			default:
		}
	}

	@Override
	public void oneFailed(String provider) {
		Log.d("DEVLOG", "provider failed" + provider);
		if (activity.loadingScreenDialog != null) {
			// If every provider has failed, the loader stops waiting. Otherwise it stops only when
			// the failed provider was the preferred one for "open" and another interstitial is
			// already loaded.
			if (activity.mTMEAdvertising.allFailed()) {
				activity.loadingScreenDialog.adLoaded();
			} else {
				InterstitialToogleResponse intersitial = Global.getInterstitialOnObject("open");
				Log.d("DEVLOG",
						intersitial.preferred + " " + activity.mTMEAdvertising.oneInterstitialLoaded());
				if (intersitial.preferred != null && intersitial.preferred.equals(provider)) {
					if (activity.mTMEAdvertising.oneInterstitialLoaded()) {
						activity.loadingScreenDialog.adLoaded();
					}
				}
			}
		}
	}
}
