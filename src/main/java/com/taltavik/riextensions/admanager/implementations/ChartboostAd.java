/*
 * Serves Chartboost interstitials through the AdProvider calls that AdManager uses. init creates
 * the spot-to-instance map and starts the Chartboost SDK with this class's static delegate. The
 * delegate looks up the instance cached for a location and forwards load, display and dismiss
 * events to it. handleAdEvent records the instance for the spot, asks Chartboost on the UI thread
 * to cache that spot, and polls the volatile flags until the delegate or destroy settles them.
 * loadAd then shows the spot, and activity lifecycle hooks are forwarded to Chartboost.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.taltavik.riextensions.ExtensionListener;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.AdProvider;
import com.taltavik.riextensions.admanager.implementations.adapters.ChartboostListener;
import com.taltavik.riextensions.utilities.DataMap;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;

public class ChartboostAd extends AdProvider implements ExtensionListener {
    /**
     * Each constructor call sets this to the newest instance; handleAdEvent stores this instance,
     * which need not be the receiver, in adCache.
     */
    private static ChartboostAd instance;
    /**
     * Maps a spot name to the ChartboostAd that receives the delegate's callbacks for that
     * location.
     */
    private static DataMap adCache;
    private static String defaultSpot = "Default";
    private String lastSpot = null;
    /**
     * Reset by loadAd and set by the display callback; isReady reports it.
     */
    public volatile boolean shown;
    /**
     * Set by destroy and cleared by the next handleAdEvent; while it is set, a close does not
     * reach AdManager.returnFromAd.
     */
    public volatile boolean cancelled;
    public volatile boolean failed;
    private volatile boolean loading = false;

    public ChartboostAd() {
        instance = this;
        log("instance set = " + instance);
    }

    public static void init() {
        log("Chartboost interstitial init()");
        // init must run before handleAdEvent, which writes to adCache.
        adCache = new DataMap();
        ((Activity) ExtensionManager.activity).runOnUiThread(new Runnable() {
            public void run() {
                log("instance before cache = " + instance);
                // The app id and signature come from the chartboostInterstitial_key and
                // chartboostInterstitial_signature entries. Automatic caching is turned off, so
                // ads are cached only when handleAdEvent asks.
                Chartboost.startWithAppId((android.app.Activity) ExtensionManager.activity, (String) ExtensionManager.idsDictionary.get("chartboostInterstitial_key"), (String) ExtensionManager.idsDictionary.get("chartboostInterstitial_signature"));
                Chartboost.onCreate((android.app.Activity) ExtensionManager.activity);
                Chartboost.onStart((android.app.Activity) ExtensionManager.activity);
                Chartboost.setLoggingLevel(CBLogging.Level.ALL);
                Chartboost.setAutoCacheAds(false);
                Chartboost.setDelegate(delegate);
            }
        });
    }

    // routes Chartboost callbacks to the ad registered for the location; Chartboost keeps one
    // delegate, so the rewarded-video callbacks go on to the video module's listener
    public static ChartboostDelegate delegate = new ChartboostListener(ChartboostVideoAd.getInstance()) {
        @Override
        public void didCacheInterstitial(String location) {
            // Each callback first runs the ChartboostListener version and then acts on the
            // instance cached for the location. The cache and fail handlers read adCache without a
            // null check, so they rely on init having run and on the location having been cached
            // through handleAdEvent.
            super.didCacheInterstitial(location);
            ((ChartboostAd) adCache.get(location)).onAdLoaded();
            log("did cache intersitial");
        }

        @Override
        public void didFailToLoadInterstitial(String
                                                      location, CBError.CBImpressionError error) {
            super.didFailToLoadInterstitial(location, error);

            // Every load error releases the waiting thread.
            ((ChartboostAd) adCache.get(location)).onAdFailedToLoad();
            log("did failed to load interstitials for spot= " + location + " error = " + error.toString());
        }

        @Override
        public void didDismissInterstitial(String location) {
            super.didDismissInterstitial(location);
            // A dismissal for a location with no cached instance still calls
            // AdManager.returnFromAd, so control goes back to AdManager either way.
            if (adCache != null && adCache.get(location) != null) {
                ((ChartboostAd) adCache.get(location)).onAdClosed();
            } else {
                AdManager.returnFromAd();
            }
            log("Did dismiss Interstitial for spot = " + location);
        }

        @Override
        public void didCloseInterstitial(String location) {
            super.didCloseInterstitial(location);
            log("Did close Interstitial for spot = " + location);
        }

        @Override
        public void didClickInterstitial(String location) {
            super.didClickInterstitial(location);
        }

        @Override
        public void didDisplayInterstitial(String location) {
            super.didDisplayInterstitial(location);
            // With no cached instance for the location, this handler calls AdManager.returnFromAd
            // instead of reporting a display.
            if (adCache != null && adCache.get(location) != null) {
                ((ChartboostAd) adCache.get(location)).onAdShown();
            } else {
                AdManager.returnFromAd();
            }
            log("Did display interstitial for spot = " + location);
        }

    };

    private static void log(String msg) {
        Logger.log("<<ChartboostAd>> " + msg + " instance = " + instance);
    }

    /**
     * Returns the current static instance, or constructs one when none exists, and that new object
     * then becomes the instance.
     */
    public static ChartboostAd getInstance() {
        return instance == null ? new ChartboostAd() : instance;
    }

    /**
     * Lifecycle events are forwarded to the Chartboost SDK for the current activity; onExit2 maps
     * to Chartboost.onDestroy.
     */
    @Override
    public void onStart2() {
        Chartboost.onStart((Activity) ExtensionManager.activity);
    }

    @Override
    public void onPause2(Object o) {
        Chartboost.onPause((Activity) ExtensionManager.activity);
    }

    @Override
    public void onResume2(Object o) {
        Chartboost.onResume((Activity) ExtensionManager.activity);
    }

    @Override
    public void onBackKey2(Object o) {
        Chartboost.onBackPressed();
    }

    @Override
    public void onStop2() {
        Chartboost.onStop((Activity) ExtensionManager.activity);
    }

    @Override
    public void onExit2(Object o) {
        Chartboost.onDestroy((Activity) ExtensionManager.activity);
    }

    @Override
    public void onActivityResult(int i, int i1, Object o) {

    }

    @Override
    public boolean handleAdEvent(final String spot, String req) {
        boolean res;
        log("cacheAd(" + spot + ")");
        if (ExtensionManager.idsDictionary.get("chartboostInterstitial_key") == null) {
            log("chartboost Interstitial_key not found");
            res = false;
        } else {
            if (ExtensionManager.idsDictionary.get("chartboostInterstitial_signature") == null) {
                log("chartboost Interstitial_signature not found");
                res = false;
            } else {
                // Concatenating with an empty string turns a null spot into the key "null".
                adCache.put("" + spot, instance);
                // The shared instance is cached again after a cancelled ad: its close is reported.
                cancelled = false;
                loading = true;
                ((Activity) ExtensionManager.activity).runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // A caching failure after this call arrives through the delegate's
                            // fail callback; an exception thrown here is only printed.
                            Chartboost.cacheInterstitial(spot);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // block until the delegate reports the caching result
                while (loading) {
                    Utils.sleep(500);
                }
                // failed is cleared only by a successful cache callback, so a destroy during the
                // wait leads here.
                if (failed) {
                    log("Chartboost failed to cache Ad");
                    res = false;
                } else {
                    // getInstance returns the static instance, so that object is the one
                    // registered for lifecycle forwarding.
                    ExtensionManager.listeners.add(getInstance());
                    lastSpot = spot;
                    log("Chartboost ad cached");
                    res = true;
                }
            }
        }
        return res;
    }

    public void onAdShown() {
        Logger.log("Chartboost ad shown");
        shown = true;
        notifyAdShown();
    }

    /**
     * Reached from the delegate's dismiss callback; it reports the return through onReturnFromAd.
     */
    public void onAdClosed() {
        Logger.log("Chartboost ad closed");
        onReturnFromAd();
    }

    public void onAdFailedToLoad() {
        Logger.log("Chartboost ad failed to load");
        loading = false;
        failed = true;
    }

    /**
     * Clears loading to release the wait in handleAdEvent, and clears any failure left by an
     * earlier attempt.
     */
    public void onAdLoaded() {
        Logger.log("Chartboost ad loaded");
        loading = false;
        failed = false;
    }

    @Override
    public void loadAd(String spot) {
        log("showAd()");
        shown = false;
        Chartboost.showInterstitial(spot);
    }

    public void notifyAdShown() {
        log("adShown()");
        if (AdManager.listener != null) {
            AdManager.listener.adShown();
        }
    }

    public void onReturnFromAd() {
        log("returnFromAd()");
        if ((!cancelled) && (AdManager.listener != null)) {
            AdManager.returnFromAd();
        }
    }

    @Override
    public boolean isReady() {
        log("isShown()");
        Utils.sleep(ExtensionManager.requestTimeout);
        return shown;
    }

    @Override
    public void destroy() {
        log("cancelAd()");
        cancelled = true;
        loading = false;
        failed = true;
    }
}
