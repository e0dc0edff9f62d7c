/*
 * Receives Chartboost SDK callbacks and logs each one with a fixed prefix, but only the
 * rewarded-video callbacks reach the rest of the program. A finished or failed cache sets
 * ChartboostVideoAd.cacheDone, and display marks the shared video ad as displayed and tells
 * AdManager's listener. Completion rewards the user, closing reports to AdManager, and
 * willDisplayVideo sets relaunchSuppressed. The constructor stores its video ad in a static field,
 * so all callbacks act on the ad given to the most recently built listener. Every should* method
 * returns true, so the SDK always proceeds.
 */
package com.taltavik.riextensions.admanager.implementations.adapters;

import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.implementations.ChartboostVideoAd;
import com.taltavik.riextensions.utilities.Logger;

public class ChartboostListener extends ChartboostDelegate {
    /**
     * Static, so building a second listener replaces the ad that every instance's callbacks use.
     */
    static ChartboostVideoAd network;

    public ChartboostListener(ChartboostVideoAd videoAd) {
        network = videoAd;
    }

    @Override
    public void didCacheInPlay(String location) {
        log("didCacheInPlay(" + location + ")");
    }

    @Override
    public void didCacheInterstitial(String location) {
        log("didCacheInterstitial(" + location + ")");
    }

    @Override
    public void didCacheMoreApps(String str) {
        log("didCacheMoreApps(" + str + ")");
    }

    @Override
    public void didCacheRewardedVideo(String location) {
        log("didCacheRewardedVideo(" + location + ")");
        // didFailToLoadRewardedVideo also sets this flag, so it means the cache attempt has ended,
        // not that a video is ready.
        ChartboostVideoAd.cacheDone = true;
    }

    @Override
    public void didClickInterstitial(String str) {
        log("didClickInterstitial(" + str + ")");
    }

    @Override
    public void didClickMoreApps(String str) {
        log("didClickMoreApps(" + str + ")");
    }

    @Override
    public void didClickRewardedVideo(String str) {
        log("didClickRewardedVideo(" + str + ")");
    }

    @Override
    public void didCloseInterstitial(String str) {
        log("didCloseInterstitial(" + str + ")");
    }

    @Override
    public void didCloseMoreApps(String str) {
        log("didCloseMoreApps(" + str + ")");
    }

    @Override
    public void didCloseRewardedVideo(String str) {
        log("didCloseRewardedVideo(" + str + ")");
        // Closing is reported only when AdManager has a listener registered; otherwise the event
        // is just logged.
        if (AdManager.adManagerListener != null) {
            AdManager.videoAdClosed();
        }
    }

    @Override
    public void didCompleteRewardedVideo(String str, int i) {
        log("didCompleteRewardedVideo(" + str + "," + i + ")");
        // The second argument is only logged; the reward does not depend on it.
        network.rewardUser();
    }

    @Override
    public void didDismissInterstitial(String str) {
        log("didDismissInterstitial(" + str + ")");
    }

    @Override
    public void didDismissMoreApps(String str) {
        log("didDismissMoreApps(" + str + ")");
    }

    @Override
    public void didDismissRewardedVideo(String str) {
        log("didDismissRewardedVideo(" + str + ")");
    }

    @Override
    public void didDisplayInterstitial(String str) {
        log("didDisplayInterstitial(" + str + ")");
    }

    @Override
    public void didDisplayMoreApps(String str) {
        log("didDisplayMoreApps(" + str + ")");
    }

    @Override
    public void didDisplayRewardedVideo(String location) {
        log("didDisplayRewardedVideo(" + location + ")");
        // shouldDisplayRewardedVideo has already set this flag before display; setting it again
        // here covers display without that earlier callback.
        network.adDisplayed = true;
        if (AdManager.adManagerListener != null) {
            // onVideoAdShown runs on whatever thread the SDK delivers this callback on.
            AdManager.adManagerListener.onVideoAdShown();
        }
    }

    @Override
    public void didFailToLoadInPlay(String str, CBError.CBImpressionError cBImpressionError) {
        log("didFailToLoadInPlay(" + str + ")");
    }

    @Override
    public void didFailToLoadInterstitial(String str, CBError.CBImpressionError cBImpressionError) {
        log("didFailToLoadInterstitial(" + str + ")");
    }

    /**
     * Unlike the other failure callbacks, this one does not even log.
     */
    @Override
    public void didFailToLoadMoreApps(String str, CBError.CBImpressionError cBImpressionError) {
    }

    @Override
    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError cBImpressionError) {
        log("didFailToLoadRewardedVideo(" + location + "," + cBImpressionError.toString() + ")");
        ChartboostVideoAd.cacheDone = true;
    }

    @Override
    public void didFailToRecordClick(String str, CBError.CBClickError cBClickError) {
        log("didFailToRecordClick(" + str + ")");
    }

    @Override
    public boolean shouldDisplayInterstitial(String str) {
        log("shouldDisplayInterstitial(" + str + ")");
        return true;
    }

    @Override
    public boolean shouldDisplayMoreApps(String str) {
        log("shouldDisplayMoreApps(" + str + ")");
        return true;
    }

    @Override
    public boolean shouldDisplayRewardedVideo(String location) {
        log("shouldDisplayRewardedVideo(" + location + ")");
        // The ad counts as displayed as soon as the SDK asks, because this method always answers
        // true.
        network.adDisplayed = true;
        return true;
    }

    @Override
    public boolean shouldRequestInterstitial(String location) {
        log("shouldRequestInterstitial(" + location + ")");
        return true;
    }

    @Override
    public void willDisplayVideo(String location) {
        log("willDisplayVideo(" + location + ")");
        // Set just before any video is shown, for all video types, not only rewarded ones.
        ChartboostVideoAd.relaunchSuppressed = true;
    }

    /**
     * Public and static so other Chartboost code can log under the same prefix.
     */
    public static void log(String message) {
        Logger.log("ChartboostDelegate >> " + message);
    }
}
