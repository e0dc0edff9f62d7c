/*
 * Serves AppLovin interstitial ads through the AdProvider calls that AdManager uses. handleAdEvent
 * posts SDK setup and a zone load to the UI thread, then polls the volatile flags until the load
 * listener, destroy or an exception settles them; on success the instance joins
 * ExtensionManager.listeners. loadAd shows the stored ad in the dialog created during that setup.
 * The dialog's display callbacks mark the ad as shown, and its hide callback returns control to
 * AdManager. isReady waits one request timeout and reports whether a display was seen.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.taltavik.riextensions.ExtensionListener;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.AdProvider;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;

public class AppLovinInterstitialAd2 extends AdProvider implements ExtensionListener {
    /**
     * Static, so every instance shares it; init and loadAd reset it, and either display callback
     * sets it.
     */
    private static volatile boolean shown;
    private volatile boolean failed;
    private volatile boolean loading;
    /**
     * Set by destroy; while it is set, closing the ad does not call AdManager.returnFromAd.
     */
    private volatile boolean cancelled;

    private AppLovinAd loadedAd;
    private AppLovinInterstitialAdDialog adDialog;

    public static void init() {
        log("init Called");
        shown = false;
    }


    @Override
    public boolean handleAdEvent(final String spot, final String zoneId) {
        if (!Utils.canRequestAds()) {
            return false;
        }

        loading = true;

        ((Activity) ExtensionManager.activity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The SDK is initialized and a fresh dialog is created on every call, so
                    // loadAd shows the latest request's ad through the latest dialog.
                    AppLovinSdk.initializeSdk((android.content.Context) ExtensionManager.activity);

                    AppLovinSdk sdk = AppLovinSdk.getInstance((Context) ExtensionManager.activity);

                    adDialog = AppLovinInterstitialAd.create(sdk, (android.app.Activity) ExtensionManager.activity);

                    // adReceived keeps the ad in loadedAd for loadAd and clears loading, which
                    // releases the wait below.
                    AppLovinSdk.getInstance((Context) ExtensionManager.activity).getAdService().loadNextAdForZoneId(zoneId, new AppLovinAdLoadListener() {
                        @Override
                        public void adReceived(AppLovinAd ad) {
                            log("Ad loaded" + ad);
                            loadedAd = ad;
                            onAdLoaded();
                        }

                        @Override
                        public void failedToReceiveAd(int errorCode) {
                            log("Ad failed to load with error code = " + errorCode);
                            onAdFailedToLoad();
                        }
                    });

                    // For a video interstitial, both adDisplayed and videoPlaybackBegan call
                    // onAdShown, so AdManager's listener can receive adShown more than once for
                    // one ad.
                    adDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                        @Override
                        public void adDisplayed(AppLovinAd ad) {
                            log("AppLovin Ad displayed");
                            onAdShown();
                        }

                        @Override
                        public void adHidden(AppLovinAd ad) {
                            log("AppLovin Ad Closed");
                            onAdClosed();
                        }
                    });

                    adDialog.setAdVideoPlaybackListener(new AppLovinAdVideoPlaybackListener() {
                        @Override
                        public void videoPlaybackBegan(AppLovinAd ad) {
                            log("AppLovin video interstitial Ad displayed");
                            onAdShown();
                        }

                        @Override
                        public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
                            log("AppLovin video interstitial Ad Ended");
                        }
                    });

                } catch (Exception e) {
                    // Any setup exception counts as a load failure, which clears loading so the
                    // polling loop ends.
                    onAdFailedToLoad();
                    log("Some error occured while caching");
                }
            }
        });

        // block until the load callbacks on the UI thread report a result
        while (loading) {
            Utils.sleep(500);
        }

        // failed is cleared only by a successful load, so a destroy during the wait makes this
        // return false.
        if (failed) {
            return false;
        }
        ExtensionManager.listeners.add(this);
        return true;
    }

    private void onAdClosed() {
        Logger.log("AppLovin ad closed");
        onReturnFromAd();
    }

    public void onAdShown() {
        Logger.log("AppLovin ad shown");
        shown = true;
        notifyAdShown();
    }

    private void onAdLoaded() {
        Logger.log("AppLovin ad loaded");
        loading = false;
        failed = false;
    }

    private void onAdFailedToLoad() {
        Logger.log("AppLovin ad failed to load");
        loading = false;
        failed = true;
    }

    @Override
    public void loadAd(String spot) {
        shown = false;
        adDialog.showAndRender(loadedAd);
    }

    /**
     * Removes the lifecycle registration and reports the return to AdManager unless the ad was
     * destroyed or no listener is set.
     */
    public void onReturnFromAd() {
        ExtensionManager.listeners.remove(this);
        if ((!cancelled) && (AdManager.listener != null)) {
            AdManager.returnFromAd();
        }
    }

    public void notifyAdShown() {
        if (AdManager.listener != null) {
            AdManager.listener.adShown();
        }
    }

    @Override
    public boolean isReady() {
        Utils.sleep(ExtensionManager.requestTimeout);
        return shown;
    }

    @Override
    public void destroy() {
        cancelled = true;
        loading = false;
        failed = true;
    }

    //logging function
    private static void log(String text) {
        Logger.log("<< AppLovin >> " + text);
    }

    /**
     * The lifecycle hooks do nothing for this provider.
     */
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
