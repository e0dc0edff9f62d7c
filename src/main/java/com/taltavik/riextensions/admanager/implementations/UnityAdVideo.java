/*
 * Shows a Unity Ads placement as a rewarded video, loading and tracking it the same way as the
 * interstitial. loadAd checks the ids, registers with UnityAdsAdapter, starts the SDK if needed
 * and polls for up to ten seconds; showAd then plays the kept placement. The finish callback first
 * closes the ad, which leaves ExtensionManager.listeners and reports a dismissal unless destroy
 * ran. It then grants the reward on COMPLETED or reports a skip on SKIPPED through AdManager.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;

import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.VideoAdBase;
import com.taltavik.riextensions.ExtensionListener;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.DataMap;
import com.taltavik.riextensions.admanager.implementations.adapters.UnityAdsAdapter;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

/**
 * An AdProvider implementation that allows showing video ads from Unity network.
 */
public class UnityAdVideo extends VideoAdBase implements ExtensionListener, IUnityAdsListener {

    private static volatile boolean shown = false;
    private static boolean initialized = false;
    /**
     * Public and volatile; set true at the start of a load and cleared by the ready and error
     * callbacks.
     */
    public volatile boolean loading = false;
    private volatile boolean failed = false;
    /**
     * Set only by destroy; it stops finishAd from reporting a dismissal.
     */
    private boolean completed = false;
    private String placementId = null;

    public static void init() {
        log("unity video ad init");
        shown = false;
        initialized = false;
    }

    /**
     * Called on every finish; removes this object from the listeners it joined in loadAd.
     */
    public void finishAd() {
        ExtensionManager.listeners.remove(this);
        if (!completed && AdManager.listener != null) {
            AdManager.onAdDismissed();
        }
    }

    @Override
    public boolean loadAd(String adId, String placement) {
        if (!Utils.isConnected())
            return false;

        new DataMap().put("unity video ad spot", adId);


        loading = true;

        //check unity app id
        if (ExtensionManager.idsDictionary.get("unity_key") == null) {
            log("unity_key not found");
            return false;
        }

        // The spot key is fixed rather than built from adId, and only its presence is checked; the
        // placement shown comes from the parameter.
        if (ExtensionManager.idsDictionary.get("unityVideo_video") == null) {
            log("unity video spot id not found");
            return false;
        }

        log("Unity video about to cache for " + placement);
        // Routes this placement's SDK callbacks to this object through the shared adapter.
        UnityAdsAdapter.registerListener(placement, this);

        ((Activity) ExtensionManager.activity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Initialised once per process; an exception marks the load failed for the
                    // check after the wait.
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

        int maxWaitTime = 10;
        // Waits at most 10 one-second steps for the placement to become ready.
        while (maxWaitTime > 0) {
            Utils.sleep(1000);
            maxWaitTime--;
            if (UnityAds.isReady(placement)) {
                break;
            }
        }

        // An error callback during the wait, or a placement still not ready after ten seconds,
        // returns false.
        if (failed || !UnityAds.isReady(placement)) {
            return false;
        }

        // Joined only on success, matching the removal in finishAd.
        ExtensionManager.listeners.add(this);
        placementId = placement;
        return true;
    }

    @Override
    public void showAd(String id) {
        // Reset so that isReady reflects only a start callback for this show.
        shown = false;
        UnityAds.show((Activity) ExtensionManager.activity,placementId);
    }

    public void notifyListenerShown() {
        if (AdManager.listener != null) {
            AdManager.listener.onReturnFromAd();
        }
    }

    /**
     * Waits ExtensionManager.requestTimeout, then reports whether playback has started.
     */
    @Override
    public boolean isReady() {
        Utils.sleep(ExtensionManager.requestTimeout);
        return shown;
    }

    @Override
    public void destroy() {
        completed = true;
        loading = false;
        failed = true;
    }

    public void onAdStarted() {
        log("unity video ad shown");
        shown = true;
        notifyListenerShown();
    }

    public void onAdClosed() {
        log("unity video ad closed");
        finishAd();
    }

    public void onLoadFailed() {
        log("unity video ad failed to load");
        loading = false;
        failed = true;
    }

    public void onReady() {
        log("unity video ad loaded");
        loading = false;
        failed = false;
    }

    /**
     * Called for a COMPLETED finish; AdManager.rewardUser receives this ad.
     */
    public void onVideoCompleted() {
        AdManager.rewardUser(this);

    }

    public void onVideoSkipped() {
        AdManager.skipVideo(this);
    }

    @Override
    public void onPause2(Object o)
    {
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

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError anError, String aMessage) {
        log("onUnityAdsError(" + anError + "," + aMessage + ")");
        onLoadFailed();
    }

    @Override
    public void onUnityAdsFinish(String aPlacementId, UnityAds.FinishState aResult) {
        log("onUnityAdsFinish(" + aPlacementId + "," + aResult + ")");
        // Closing runs first. For COMPLETED, finishAd leaves the listener list and reports a
        // dismissal unless destroy ran, then rewardUser follows. Any state other than COMPLETED or
        // SKIPPED only closes.
        onAdClosed();

        if (aResult == UnityAds.FinishState.COMPLETED) {
            onVideoCompleted();
        } else if (aResult == UnityAds.FinishState.SKIPPED) {
            onVideoSkipped();
        }
    }

    @Override
    public void onUnityAdsReady(String aPlacementId) {
        log("onUnityAdsReady(" + aPlacementId + ")");
        // Clears an earlier failure so the check after the wait can pass.
        onReady();
    }

    @Override
    public void onUnityAdsStart(String aPlacementId) {
        log("onUnityAdsStart(" + aPlacementId + ")");
        onAdStarted();
    }

    @Override
    public void onStart2() {
    }

    @Override
    public void onBackKey2(Object o) {
    }

    private static void log(String prefix) {
        Logger.log("UnityAdVideo>>> " + prefix);
    }
}
