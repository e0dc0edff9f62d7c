/*
 * Shows a Unity Ads placement as an interstitial. loadAd checks connectivity and the ids in
 * ExtensionManager.idsDictionary, registers this object with UnityAdsAdapter for the placement,
 * and starts the SDK on the UI thread if needed. It then blocks the calling thread, polling
 * readiness for up to ten seconds. On success it joins ExtensionManager.listeners and keeps the
 * placement for showAd. SDK callbacks update the loading, failed and shown flags and forward start
 * and close to AdManager, and finishAd leaves the listener list again.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;

import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.AdProvider;
import com.taltavik.riextensions.ExtensionListener;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.DataMap;
import com.taltavik.riextensions.admanager.implementations.adapters.UnityAdsAdapter;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

/**
 * An AdProvider implementation that allows integrating ads from Unity network.
 */
public class UnityAdInterstitial extends AdProvider implements ExtensionListener, IUnityAdsListener {

    /**
     * Static and volatile: shared by all instances, so a write by the start callback is seen by
     * the thread waiting in isReady.
     */
    private static volatile boolean shown = false;
    private static boolean initialized = false;
    private volatile boolean loading = false, failed = false;
    private String placementId = null;
    /**
     * Set only by destroy; it stops finishAd from reporting a dismissal.
     */
    private boolean completed = false;

    public static void init() {
        log("unity ad init");
        shown = false;
        initialized = false;
    }

    @Override
    public boolean loadAd(String eventId, String placement) {
        // With no connection, the load fails before any check or SDK call.
        if (!Utils.isConnected())
            return false;
        loading = true;

        //check unity app id
        if (ExtensionManager.idsDictionary.get("unity_key") == null) {
            log("unity_key not found");
            return false;
        }

        // This id is only checked for presence; its value comes in as placement, which is
        // registered, checked for readiness and shown below.
        if (ExtensionManager.idsDictionary.get("unity_" + eventId) == null) {
            log("unity spot id not found");
            return false;
        }

        log("Unity about to cache " + eventId);

        // Callbacks for the placement are routed to this instance through the shared adapter.
        UnityAdsAdapter.registerListener(placement, this);

        ((Activity) ExtensionManager.activity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The SDK is initialised once per process; an exception here marks the load
                    // failed, and the check after the wait sees it.
                    if (!UnityAds.isInitialized()) {
                        UnityAds.initialize((Activity) ExtensionManager.activity,
                                (String) ExtensionManager.idsDictionary.get("unity_key"),
                                UnityAdsAdapter.getInstance());
                        initialized = true;
                    }
                } catch (Exception ex) {
                    onLoadFailed();
                }
            }
        });

        // Polls once a second: a placement that is ready after 3 s breaks on the third pass, while
        // one that is never ready returns false after ten passes.
        int maxWaitTime = 10;
        while (maxWaitTime > 0) {
            Utils.sleep(1000);
            maxWaitTime--;
            if (UnityAds.isReady(placement)) {
                break;
            }
        }

        // failed is checked as well, since an error callback can arrive during the wait.
        if (failed || !UnityAds.isReady(placement)) {
            log("Unity ads not ready for spot" + eventId);
            return false;
        }

        // Joined only on success, matching the removal in finishAd.
        ExtensionManager.listeners.add(this);
        placementId = placement;
        return true;
    }

    @Override
    public void showAd(String adId) {
        // Reset so that isReady reports only a start callback for this show.
        shown = false;
        UnityAds.show((Activity) ExtensionManager.activity,placementId);
    }

    public void finishAd() {
        ExtensionManager.listeners.remove(this);
        if (!completed && AdManager.listener != null) {
            AdManager.onAdDismissed();
        }
    }

    public void notifyListenerShown() {
        if (AdManager.listener != null) {
            AdManager.listener.onReturnFromAd();
        }
    }

    /**
     * Waits ExtensionManager.requestTimeout, then reports whether the start callback has fired,
     * which tells whether the ad actually began.
     */
    @Override
    public boolean isReady() {
        Utils.sleep(ExtensionManager.requestTimeout);
        return shown;
    }

    @Override
    public synchronized void destroy() {
        completed = true;
        loading = false;
        failed = true;
    }

    private void onAdStarted() {
        log("unity ad shown");
        shown = true;
        notifyListenerShown();
    }

    private void onAdClosed() {
        log("unity ad closed");
        finishAd();
    }

    private void onLoadFailed() {
        log("unity ad failed to load");
        loading = false;
        failed = true;
    }

    private void onReady() {
        log("unity ad loaded");
        loading = false;
        failed = false;
    }

    @Override
    public void onPause2(Object o) {
        //NO OP
    }

    @Override
    public void onResume2(Object o) {
        //NO OP
    }

    @Override
    public void onStop2() {
        //NO OP
    }

    @Override
    public void onExit2(Object o) {
        //NO OP
    }

    @Override
    public void onActivityResult(int i, int i1, Object o) {
        //NO OP
    }

    /**
     * Any SDK error, during load or during show, marks the load failed.
     */
    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError anError, String aMessage) {
        log("onUnityAdsError(" + anError + "," + aMessage + ")");
        onLoadFailed();

        DataMap data = new DataMap();
        data.put("unity ad error", anError);
        data.put("unity ad error string", aMessage);
    }

    /**
     * Every finish state closes the ad the same way; the interstitial grants nothing.
     */
    @Override
    public void onUnityAdsFinish(String aPlacementId, UnityAds.FinishState aResult) {
        onAdClosed();
    }

    /**
     * Clears an earlier failure so the check after the wait can pass.
     */
    @Override
    public void onUnityAdsReady(String aPlacementId) {
        log("onUnityAdsReady(" + aPlacementId + ")");
        onReady();
    }

    @Override
    public void onUnityAdsStart(String aPlacementId) {
        onAdStarted();
    }

    @Override
    public void onStart2() {
    }

    @Override
    public void onBackKey2(Object o) {
    }

    private static void log(String prefix) {
        Logger.log("UnityAdInterstitial>>> " + prefix);
    }
}
