/*
 * Acts as the single Unity Ads listener and fans its callbacks out to receivers registered per
 * placement id in a static map. Ready, start and finish go only to the receiver for that
 * placement, while an error goes to every receiver. Start and finish first notify an optional
 * AdmobInterstitial and AdmobVideoAd handler, and only then the placement receiver. getInstance
 * lazily creates the one instance, and all of its state is static.
 */
package com.taltavik.riextensions.admanager.implementations.adapters;

import com.taltavik.riextensions.admanager.implementations.AdmobInterstitial;
import com.taltavik.riextensions.admanager.implementations.AdmobVideoAd;
import com.taltavik.riextensions.utilities.Logger;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.HashMap;
import java.util.Map;

public class UnityAdsAdapter implements IUnityAdsListener {
    private static UnityAdsAdapter instance = null;
    /**
     * Keyed by placement id; registering the same id again replaces the earlier receiver.
     */
    private static Map<String, IUnityAdsListener> listeners = new HashMap<>();
    private static AdmobInterstitial startFinishHandler;
    private static AdmobVideoAd secondaryHandler;

    /**
     * Private, so instances come only from getInstance, which creates one on first call.
     */
    private UnityAdsAdapter() {
        instance = this;
    }

    public static UnityAdsAdapter getInstance() {
        if (instance == null)
            instance = new UnityAdsAdapter();

        return instance;
    }

    public static void setStartFinishHandler(AdmobInterstitial onStartFinishHandler) {
        startFinishHandler = onStartFinishHandler;
    }

    public static void setSecondaryHandler(AdmobVideoAd handler) {
        secondaryHandler = handler;
    }


    public static void registerListener(String placementId, IUnityAdsListener listener) {
        // Guards against the map having been set to null, so registration cannot throw here.
        if (listeners == null) listeners = new HashMap<>();
        listeners.put(placementId, listener);
        log("Registering receiver for " + placementId);
    }


    @Override
    public void onUnityAdsReady(String placementId) {
        log("onUnityAdsReady(" + placementId + ")");
        // clearState has an empty body, so this call and the others like it change nothing.
        clearState();

        try {
            // A missing placement throws NullPointerException, which is caught and logged instead
            // of crashing.
            listeners.get(placementId).onUnityAdsReady(placementId);
        } catch (NullPointerException npe) {
            log("No receiver for " + placementId);
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
        log("onUnityAdsError(" + unityAdsError + "," + s + ")");
        clearState();
        // Errors carry no placement, so every registered receiver hears each one.
        for (Object key : listeners.keySet()) {
            try {
                // Each receiver is called in its own try block, so one receiver throwing does not
                // stop the rest from hearing the error.
                listeners.get(key).onUnityAdsError(unityAdsError, s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void clearState() {
    }


    @Override
    public void onUnityAdsStart(String placementId) {
        log("onUnityAdsStart(" + placementId + ")");
        clearState();
        try {
            // The handlers run before the placement lookup, so they are notified even when no
            // receiver is registered for this placement.
            if (startFinishHandler != null) startFinishHandler.onOpened();
            if (secondaryHandler != null) secondaryHandler.onAdShown();
            listeners.get(placementId).onUnityAdsStart(placementId);
        } catch (NullPointerException e) {
            Logger.log("No receiver for " + placementId);
        }
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        log("onUnityAdsFinish(" + placementId + "," + finishState + ")");
        clearState();
        try {
            // Closing is signalled for every finish state, whether the ad completed, was skipped
            // or errored.
            if (startFinishHandler != null) startFinishHandler.onClosed();
            if (secondaryHandler != null) secondaryHandler.onAdDismissed();
            listeners.get(placementId).onUnityAdsFinish(placementId, finishState);
        } catch (NullPointerException e) {
            log("No receiver for " + placementId);
        }
    }

    private static void log(String str) {
        Logger.log("UnityAdsAdapter >>> " + str);
    }
}
