/*
 * Loads and shows Facebook Audience Network interstitials and reports their display and dismissal
 * to AdManager. cacheAd creates the ad on the UI thread and blocks its caller, polling volatile
 * flags that the SDK callbacks and cancelAd update from other threads. The SDK listener methods
 * funnel into onShown, onDismissed, onFailed and onLoaded, which set those flags and notify
 * AdManager.listener. showAd uses the ad created by a successful cacheAd, so it must come after
 * one.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.AdProvider;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;

public class FacebookInterstitialAd extends AdProvider implements InterstitialAdListener {
    /**
     * Fields are volatile because they are written on the UI or SDK callback thread and read by
     * the blocked caller thread.
     */
    private volatile InterstitialAd interstitialAd;
    private volatile boolean loading = false;
    private volatile boolean failed = false;
    private volatile boolean shown = false;
    private volatile boolean closed = false;

    public static void init() {
        Logger.log("facebook init");
    }

    @Override
    public boolean cacheAd(final String eventID, final String placementID) {
        boolean result = true;
        loading = true;
        // A cancelled earlier ad's state is not this one's: its close is reported, and the wait
        // below is for the ad created by this call.
        closed = false;
        interstitialAd = null;
        // The lookup only checks that an id is configured for this event; the ad itself is built
        // from placementID.
        if (ExtensionManager.idsDictionary.get("facebook_" + eventID) == null) {
            Logger.log("facebook spot id not found");
            result = false;
        } else {
            ((Activity) ExtensionManager.activity).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        interstitialAd = new InterstitialAd((Activity) ExtensionManager.activity, placementID);
                        AdSettings.addTestDevice("db1f241d387d03b0daf04a2e99cc4727");
                        AdSettings.addTestDevice("5c10baa8ca751ed9bb504a2f90855b5f");
                        interstitialAd.loadAd();
                    } catch (Exception e) {
                        onFailed();
                    }
                }
            });

            // The ad object is created on the UI thread, so this waits for it before attaching the
            // listener; a failure before creation ends the wait through loading, with no ad.
            while (interstitialAd == null && loading)
                Utils.sleep(500);
            if (interstitialAd != null)
                interstitialAd.setAdListener(this);

            // This second wait runs until onLoaded, onFailed or cancelAd clears loading.
            while (loading)
                Utils.sleep(500);

            // failed is also set by cancelAd, so a cancel during loading makes this return false.
            if (failed) {
                return false;
            }
        }
        return result;
    }

    @Override
    public void showAd(String eventID) {
        shown = false;
        // interstitialAd is assigned only inside cacheAd, so a successful cacheAd must come first.
        interstitialAd.show();
    }

    public void notifyClosed() {
        // closed is raised by cancelAd and cleared by cacheAd; while it is set, a dismissal is not
        // passed on to AdManager.
        if (closed == false) {
            if (AdManager.listener != null)
                AdManager.onAdClosed();
        }
    }

    public void notifyShown() {
        if (AdManager.listener != null)
            AdManager.listener.onReturnFromAd();
    }

    @Override
    public boolean isShown() {
        // Waits the full request timeout before reading shown, giving onInterstitialDisplayed time
        // to fire; each showAd resets shown first.
        Utils.sleep(ExtensionManager.requestTimeout);
        return shown;
    }

    @Override
    public void cancelAd() {
        // Setting loading false and failed true ends any running cacheAd wait with a false result.
        closed = true;
        loading = false;
        failed = true;
    }

    private void onShown() {
        Logger.log("facebook ad shown");
        shown = true;
        notifyShown();
    }

    private void onDismissed() {
        Logger.log("facebook ad closed");
        notifyClosed();
    }

    private void onFailed() {
        Logger.log("facebook ad failed to load");
        loading = false;
        failed = true;
    }

    private void onLoaded() {
        Logger.log("facebook ad loaded");
        loading = false;
        // Clearing failed here lets a new load succeed after an earlier failure or cancel.
        failed = false;
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        onShown();
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        onDismissed();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        onFailed();
    }

    @Override
    public void onAdLoaded(Ad ad) {
        onLoaded();
    }

    /**
     * Clicks and impressions need no handling here.
     */
    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }
}
