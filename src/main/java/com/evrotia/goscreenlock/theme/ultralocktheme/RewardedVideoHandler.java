/*
 * Reacts to Supersonic rewarded-video events by updating the activity's reward flags and its
 * loading and reward dialogs. Availability drives the flow: an available video closes the loader
 * and offers the reward dialog. An unavailable video or a failed init marks the reward as skipped,
 * which lets LoaderDismissListener show the interstitial.
 */
package com.evrotia.goscreenlock.theme.ultralocktheme;

import android.util.Log;

import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;

class RewardedVideoHandler implements RewardedVideoListener {
	final MainActivity activity;

	RewardedVideoHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRewardedVideoInitSuccess() {
		Log.d("Reward", "Reward Video Initialized successfully");
	}

	@Override
	public void onRewardedVideoInitFail(SupersonicError supersonicError) {
		// With this flag set, LoaderDismissListener shows the interstitial once the loader closes.
		activity.skipVideoReward = true;
	}

	@Override
	public void onRewardedVideoAdOpened() {
	}

	@Override
	public void onRewardedVideoAdClosed() {
		Log.d("Reward", "Video Closed");
	}

	@Override
	public void onVideoAvailabilityChanged(boolean available) {
		// it is important to disable the reward dialog if the video is not available,
		// and to show it when is available
		if (!available) {
			activity.skipVideoReward = true;
			activity.rewardingProcessEnabled = false;
			// The loader is closed here only if it exists, is not flagged as dismissed and
			// mTMEAdvertising.oneReady() reports true.
			if (activity.loadingScreenDialog != null && !activity.isLoaderDismissed
					&& activity.mTMEAdvertising.oneReady()) {
				activity.loadingScreenDialog.dismiss();
			}
			Log.d("Reward", "Video not availale");
		} else {
			if (activity.loadingScreenDialog != null) {
				activity.loadingScreenDialog.dismiss();
			}
			Log.d("Reward", "Video reward in progress");
			activity.showRewardDialog();
		}
	}

	@Override
	public void onVideoStart() {
	}

	@Override
	public void onVideoEnd() {

	}

	@Override
	public void onRewardedVideoShowFail(SupersonicError supersonicError) {
	}

	@Override
	public void onRewardedVideoAdRewarded(Placement placement) {
		if (activity.rewardDialog != null) {
			// Closes the reward dialog once the reward is granted; the check covers a dialog that
			// was never built.
			activity.rewardDialog.dismiss();
		}
	}
}
