/*
 * Serves AppLovin rewarded videos through the VideoAdBase calls that AdManager uses. cacheAd waits
 * for any playing video to end. requestAd then creates an incentivized interstitial for the zone
 * on the UI thread, starts its preload and builds the listeners that showAd later passes to it,
 * while the caller polls the volatile flags until the preload settles. During playback, the start
 * event marks the ad as shown, the end event hands control back to AdManager, and the reward
 * listener grants or skips the reward. The instance stays in ExtensionManager.listeners from a
 * successful cache until playback ends.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.taltavik.riextensions.ExtensionListener;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.VideoAdBase;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;

import java.util.Map;

public class AppLovinRewardedVideoAd extends VideoAdBase implements ExtensionListener {

    /**
     * Replaced by each requestAd; showAd plays whichever instance the latest request preloaded.
     */
    private AppLovinIncentivizedInterstitial rewardedAd;
    /**
     * These listeners are built in requestAd and handed over only in showAd's show call, not at
     * preload time.
     */
    private AppLovinAdVideoPlaybackListener playbackListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;
    private AppLovinAdRewardListener rewardListener;

    /**
     * shown runs from playback start to playback end and gates cacheAd; loading is the flag that
     * requestAd polls; loaded records a successful preload and is what cacheAd returns.
     */
    private volatile boolean shown, loading, loaded;
    /**
     * Set only by cancelAd; while it is set, the end of playback does not call
     * AdManager.returnFromAd.
     */
    private volatile boolean cancelled = false;
    private volatile boolean failed;


    @Override
    public boolean cacheAd(final String spot, final String zoneId) {
        log("Request received for spot " + spot);
        // wait while a previous ad is still being shown
        while (shown) {
            Utils.sleep(1000);
        }

        loading = true;
        loaded = false;
        failed = false;
        int requestCount = 0;

        // requestAd retries only when requestCount + 1 < 1. Starting from 0 that is 1 < 1, which
        // is false, so one request is made.
        while (requestAd(requestCount++, zoneId)) {
        }

        // Only a successful preload registers the instance; onAdClosed removes it.
        if (loaded) {
            ExtensionManager.listeners.add(this);
        }
        return loaded;
    }

    /**
     * Posts the preload to the UI thread and blocks until loading is cleared by a load callback,
     * by cancelAd or by the catch block.
     */
    private boolean requestAd(int requestCount, final String zoneId) {
        loading = true;

        ((Activity) ExtensionManager.activity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A new incentivized interstitial is created per request for the zone;
                    // listeners are rebuilt here and passed to show later.
                    rewardedAd = AppLovinIncentivizedInterstitial.create(zoneId, AppLovinSdk.getInstance((Context) ExtensionManager.activity));
                    // adReceived clears loading and sets loaded, which releases the polling loop;
                    // failedToReceiveAd clears loading and records the failure.
                    rewardedAd.preload(new AppLovinAdLoadListener() {


                        @Override
                        public void adReceived(AppLovinAd appLovinAd) {
                            onAdLoaded();
                            log("Rewarded Video Loaded");
                        }

                        @Override
                        public void failedToReceiveAd(int errorCode) {
                            log("Failed to load Rewarded video error code = " + errorCode);
                            onAdFailedToLoad();
                        }
                    });

                    // Playback events drive the ad state here, not display events: start marks the
                    // ad as shown and notifies AdManager, and end is treated as the close.
                    playbackListener = new AppLovinAdVideoPlaybackListener() {

                        @Override
                        public void videoPlaybackBegan(AppLovinAd appLovinAd) {
                            log("Video Started");
                            onAdShown();
                        }

                        @Override
                        public void videoPlaybackEnded(AppLovinAd appLovinAd, double v, boolean b) {
                            log("Video Ended");
                            onAdClosed();
                        }
                    };

                    // Display and click events are only logged.
                    displayListener = new AppLovinAdDisplayListener() {
                        @Override
                        public void adDisplayed(AppLovinAd appLovinAd) {
                            log("Ad Displayed");
                        }

                        @Override
                        public void adHidden(AppLovinAd appLovinAd) {
                            log("Ad Dismissed");
                        }
                    };

                    clickListener = new AppLovinAdClickListener() {
                        @Override
                        public void adClicked(AppLovinAd appLovinAd) {
                            log("Ad Click");
                        }
                    };

                    // A verified reward calls AdManager.rewardUser and a rejected one calls
                    // AdManager.skipUser; quota, validation failures and declines are only logged.
                    rewardListener = new AppLovinAdRewardListener() {
                        @Override
                        public void userRewardVerified(AppLovinAd appLovinAd, Map map) {
                            // The reward goes through onUserRewarded whatever these lookups
                            // return; the two values feed only the log line.
                            String currencyName = (String) map.get("Fruits");
                            String amountGivenStr = (String) map.get("100");

                            log("Rewarded " + amountGivenStr + " " + currencyName);
                            onUserRewarded();
                        }

                        @Override
                        public void userOverQuota(AppLovinAd appLovinAd, Map map) {
                            log("Reward validation request exceeded quota with response: " + map);
                        }

                        @Override
                        public void userRewardRejected(AppLovinAd appLovinAd, Map map) {
                            log("Reward validation request was rejected with response: " + map);
                            skipAd();
                        }

                        @Override
                        public void validationRequestFailed(AppLovinAd appLovinAd, int errorCode) {
                            log("Reward validation request failed with error code: " + errorCode);
                        }

                        @Override
                        public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
                            log("User declined to view ad");
                        }
                    };

                } catch (Exception e) {
                    // An exception while creating or preloading counts as a load failure, so the
                    // poll ends.
                    onAdFailedToLoad();
                }
            }
        });


        // Logs on every 500 ms pass until a load callback, cancelAd or the catch block clears
        // loading.
        while (loading) {
            log("Applovin video Ad still loading");
            Utils.sleep(500);
        }

        if ((requestCount + 1 < 1) && (!failed) && (!loaded)) {
            return true;
        }

        return false;
    }


    private void onAdShown() {
        Logger.log("AppLovin ad shown");
        shown = true;
        notifyAdShown();
    }

    /**
     * Runs at playback end: it clears shown so that a waiting cacheAd can continue, drops the
     * lifecycle registration, and reports the return unless the ad was cancelled or no listener is
     * set.
     */
    private void onAdClosed() {
        shown = false;
        ExtensionManager.listeners.remove(this);
        if ((!cancelled) && AdManager.listener != null) {
            AdManager.returnFromAd();
        }
    }

    private void onAdFailedToLoad() {
        log("AppLovinVideo ad failed to load");
        loading = false;
        failed = true;
    }

    /**
     * loaded becomes true whenever the preload succeeds, whether or not the ad was cancelled.
     */
    private void onAdLoaded() {
        log("AppLovinVideo ad loaded");
        loading = false;
        failed = false;
        loaded = true;
    }

    //LOGGING
    private void log(String msg) {
        Logger.log(" << AppLovinRewardedVideo >> " + msg);
    }

    @Override
    public void showAd(String spot) {
        shown = false;
        if (rewardedAd.isAdReadyToDisplay()) {
            rewardedAd.show((Activity) ExtensionManager.activity, rewardListener, playbackListener, displayListener, clickListener);
        }
    }

    //functions for rewarded videos
    public void onUserRewarded() {
        AdManager.rewardUser(this);
    }

    public void skipAd() {
        AdManager.skipUser(this);
    }

    public void notifyAdShown() {
        if (AdManager.listener != null) {
            AdManager.listener.adShown();
        }
    }

    @Override
    public boolean isShown() {
        Utils.sleep(ExtensionManager.requestTimeout);
        return shown;
    }

    @Override
    public void cancelAd() {
        cancelled = true;
        loading = false;
        failed = true;
    }

    @Override
    public void onStart2() {

    }

    @Override
    public void onPause2(Object o) {

    }

    @Override
    public void onResume2(Object o) {

    }

    @Override
    public void onBackKey2(Object o) {

    }

    @Override
    public void onStop2() {

    }

    @Override
    public void onExit2(Object o) {

    }

    @Override
    public void onActivityResult(int i, int i1, Object o) {

    }
}
