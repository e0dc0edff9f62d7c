/*
 * Wraps a rewarded video ad from the Google Mobile Ads SDK behind the VideoAdBase calls that
 * AdManager uses. cacheAd runs on the caller's thread: it posts the load to the UI thread through
 * requestAd and then polls the volatile flags until the SDK listener, cancelAd or an exception
 * settles them. After a successful load the instance joins ExtensionManager.listeners so that
 * activity pause and resume reach the SDK. showAd plays the ad, and the listener's open, reward
 * and close events go on to AdManager. loaded must be cleared by a close, a return or a cancel
 * before the next cacheAd can proceed.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.taltavik.riextensions.AppResources;
import com.taltavik.riextensions.ExtensionListener;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.VideoAdBase;
import com.taltavik.riextensions.admanager.implementations.adapters.UnityAdsAdapter;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;

public class AdmobVideoAd extends VideoAdBase implements ExtensionListener {
    /**
     * Fetched again in each requestAd, so showAd, onPause2 and onResume2 act on whichever instance
     * the latest request stored.
     */
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Set by cancelAd and cleared at the start of cacheAd; while it is set, close and return
     * events skip AdManager.returnFromAd, and a late load is not marked as loaded.
     */
    private volatile boolean cancelled = false;
    /**
     * The flag that requestAd polls: it is set before a request is posted and cleared by
     * onAdLoaded, onAdFailedToLoad or cancelAd, any of which releases the waiting thread.
     */
    private volatile boolean loading = false;
    private volatile boolean failed = false;
    /**
     * True from a successful load until the ad is closed, returned from or cancelled; cacheAd both
     * waits on it and returns it.
     */
    private volatile boolean loaded = false;
    /**
     * Set when the SDK reports the ad as opened and reset by showAd, so isShown reflects only the
     * latest show.
     */
    private volatile boolean shown = false;
    /**
     * Reset on each load and set by the reward callback; onAdClosed reads it to choose between a
     * reward and a skip.
     */
    private volatile boolean rewarded = false;

    /**
     * Only logs; MobileAds.initialize runs inside each requestAd.
     */
    public static void init() {
        log("admobVideo init");
    }

    @Override
    public boolean cacheAd(String spot, String adUnitId) {
        log("Request received for spot " + spot);
        if (ExtensionManager.idsDictionary.get("admobVideo_unitID") == null) {
            log("admobVideo_unitID not found");
            return false;
        }
        // wait until a previously loaded ad has been consumed
        while (loaded) {
            Utils.sleep(1000);
        }
        // Cleared here so that a cancel from an earlier request does not mute this ad's return
        // callback.
        cancelled = false;
        loading = true;
        failed = false;
        loaded = false;
        int requestCount = 0;
        // requestAd retries only when requestCount + 1 < 1. For the first call that is 0 + 1 < 1,
        // which is false, so this loop makes one request and its body stays empty.
        while (requestAd(requestCount++, adUnitId)){
        }
        // Only a successful load registers the instance for lifecycle forwarding; onAdClosed and
        // onReturnFromAd remove it again.
        if (loaded) {
            ExtensionManager.listeners.add(this);
        }
        return loaded;
    }

    /**
     * Posts one load to the UI thread, blocks the calling thread until loading is cleared, and
     * returns whether another attempt should follow.
     */
    private boolean requestAd(int requestCount, final String adUnitId) {
        loading = true;

        ((Activity) ExtensionManager.activity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The SDK is initialized with the gpgs_id string resource on every request,
                    // before the rewarded instance is fetched.
                    MobileAds.initialize((Context) ExtensionManager.activity, ((Context) ExtensionManager.activity).getResources().getString(AppResources.ResourceIds.gpgs_id));
                    rewardedVideoAd = MobileAds.getRewardedVideoAdInstance((Context) ExtensionManager.activity);
                    UnityAdsAdapter.setSecondaryHandler(AdmobVideoAd.this);
                    // Maps SDK events onto this class: load and failure release requestAd's wait,
                    // open marks the ad as shown, reward records it, and close hands control back
                    // to AdManager.
                    AdmobVideoAd.this.rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                        @Override
                        public void onRewardedVideoAdLoaded() {
                            log("onRewardedVideoAdLoaded()");
                            onAdLoaded();
                        }

                        @Override
                        public void onRewardedVideoAdOpened() {
                            log("onRewardedVideoAdOpened()");
                            onAdOpened();
                        }

                        @Override
                        public void onRewardedVideoStarted() {
                            log("onRewardedVideoStarted()");
                        }

                        @Override
                        public void onRewardedVideoAdClosed() {
                            log("onRewardedVideoAdClosed()");
                            onAdClosed();
                        }

                        @Override
                        public void onRewarded(RewardItem rewardItem) {
                            log("onRewarded(" + rewardItem + ")");
                            onUserRewarded();
                        }

                        @Override
                        public void onRewardedVideoAdLeftApplication() {
                            log("onRewardedVideoAdLeftApplication()");
                        }

                        @Override
                        public void onRewardedVideoAdFailedToLoad(int i) {
                            log("onRewardedVideoAdFailedToLoad(" + i + ")");
                            // The failure is recorded before the error code is named in the log,
                            // so the waiting thread is released for every code, including codes
                            // that reach only the default branch.
                            onAdFailedToLoad();
                            switch (i) {
                                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                                    log("onRewardedVideoAdFailedToLoad(ERROR_CODE_INTERNAL_ERROR)");
                                    break;
                                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                                    log("onRewardedVideoAdFailedToLoad(ERROR_CODE_INVALID_REQUEST)");
                                    break;
                                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                                    log("onRewardedVideoAdFailedToLoad(ERROR_CODE_NETWORK_ERROR)");
                                    break;
                                case AdRequest.ERROR_CODE_NO_FILL:
                                    log("onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL)");
                                    break;
                                default:
                                    break;
                            }
                        }

                        @Override
                        public void onRewardedVideoCompleted() {
                            log("onRewardedVideoCompleted");
                        }

                    });

                    AdRequest.Builder builder = new AdRequest.Builder();
                    AdRequest request = builder
                            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                            .addTestDevice("3AA841428A2FFA8882B01243C0D585CB")
                            .addTestDevice("5ABBBDB7DAB706D2E02FE242F43622CB")
                            .addTestDevice("AE1DD55D65B59748876AC875D1E6C1C1")
                            .addTestDevice("AAA581EB995836C16346DC2E15EA7465")
                            .addTestDevice("A734CD1CEC878CB39D3327487AD6FCC2")
                            .addTestDevice("8352795687DB470CA4368842853EF5BD")
                            .addTestDevice("CD4A8661B8C0C8CFDC8A4FE83D84A208")
                            .addTestDevice("DA0BA263BC2385AE2BE2B30F7E223530")
                            .addTestDevice("1336DDC9DFBF6205AD0704B5F060FC40")
                            .build();
                    AdmobVideoAd.this.rewardedVideoAd.loadAd(adUnitId, request);
                } catch (Exception e) {
                    e.printStackTrace();
                    onAdFailedToLoad();
                }
            }
        });

        // block until the load callbacks on the UI thread report a result
        while (loading) {
            Utils.sleep(500);
        }

        if (requestCount + 1 < 1 && (!failed) && (!loaded)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void showAd(String spot) {
        shown = false;
        log("rewardedVideo mediation network: " + rewardedVideoAd.getMediationAdapterClassName());
        rewardedVideoAd.show();
    }

    /**
     * Drops the lifecycle registration and clears loaded so that a waiting cacheAd can continue.
     * AdManager gets the return only when the ad was not cancelled and a listener is set.
     */
    public void onReturnFromAd() {
        ExtensionManager.listeners.remove(this);
        loaded = false;
        if ((!cancelled) && (AdManager.listener != null)) {
            log("onReturnFromAd");
            AdManager.returnFromAd();
        }
    }

    public void onAdShown() {
        if (AdManager.listener != null) {
            AdManager.listener.adShown();
        }
    }

    @Override
    public boolean isShown() {
        Utils.sleep(8000);
        return shown;
    }

    @Override
    public void cancelAd() {
        // Records a failed load and clears loading, which ends any polling in requestAd; cancelled
        // then mutes the return callbacks until the next cacheAd.
        cancelled = true;
        loading = false;
        failed = true;
        // The cancelled ad is not shown, so the next cacheAd does not wait for it.
        loaded = false;
    }

    public void onAdOpened() {
        shown = true;
        onAdShown();
    }

    /**
     * Handles the SDK close: it releases the registration and loaded as onReturnFromAd does, then
     * calls skipAd when no reward arrived since the last load. Example: a user who closes the ad
     * before onRewarded fires gets AdManager.returnFromAd followed by AdManager.skipUser, and the
     * skip runs even after a cancel.
     */
    private void onAdClosed() {
        ExtensionManager.listeners.remove(this);
        loaded = false;
        if ((!cancelled) && (AdManager.listener != null)) {
            AdManager.returnFromAd();
        }
        if (!rewarded) {
            log("Skipping User");
            skipAd();
        }
    }

    /**
     * Routes a dismissal through onReturnFromAd, which, unlike onAdClosed, does not check for a
     * reward.
     */
    public void onAdDismissed() {
        onReturnFromAd();
    }

    public void onAdFailedToLoad() {
        log("admobVideo ad failed to load");
        loading = false;
        failed = true;
    }

    public void onAdLoaded() {
        // Cleared on each load so that a reward from an earlier ad cannot let the next close
        // bypass skipAd.
        rewarded = false;
        log("admobVideo ad loaded");
        loading = false;
        failed = false;
        // A load that ends after cancelAd holds no ad for anyone to show.
        loaded = !cancelled;
    }

    public static void log(String msg) {
        Logger.log("AdmobVideoAd >>> " + msg);
    }

    public void onUserRewarded() {
        // Recorded before AdManager is told, so the close that follows does not also skip the
        // user.
        this.rewarded = true;
        AdManager.rewardUser(this);
    }

    public void skipAd() {
        AdManager.skipUser(this);
    }

    @Override
    public void onStart2() {

    }

    /**
     * Forwards activity pause and resume to the SDK instance from the latest request; these calls
     * reach this object only while it is in ExtensionManager.listeners.
     */
    @Override
    public void onPause2(Object o) {
        rewardedVideoAd.pause((android.content.Context) ExtensionManager.activity);
    }

    @Override
    public void onResume2(Object data) {
        rewardedVideoAd.resume((android.content.Context) ExtensionManager.activity);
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
