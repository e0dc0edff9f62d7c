/*
 * Serves rewarded video ads through the Chartboost SDK, acting both as an ad provider with cache,
 * show and cancel, and as a listener for the app's lifecycle events. init registers the shared
 * instance with ExtensionManager and starts the SDK with the key and signature from
 * ExtensionManager.idsDictionary. cacheAd then requests a video for the fixed placement and blocks
 * until the static cacheDone flag turns true. showAd plays the video and, after the request
 * timeout, brings the app's own activity back to the front unless relaunchSuppressed is set. The
 * lifecycle callbacks forward each event to the matching Chartboost call on the stored activity.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.chartboost.sdk.Chartboost;
import com.taltavik.riextensions.ExtensionListener;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.VideoAdBase;
import com.taltavik.riextensions.admanager.implementations.adapters.ChartboostListener;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;

public class ChartboostVideoAd extends VideoAdBase implements ExtensionListener
{
    /**
     * Spot id of the last successful cache; set only when the SDK reports a rewarded video
     * available for the placement.
     */
    String cachedAdId=null;
     public boolean adDisplayed;

   /**
    * Shared instance, assigned by every constructor call, so the latest object built is the one
    * getInstance returns.
    */
   private static ChartboostVideoAd instance;

    public boolean adPending = false;
    /**
     * Static flag read by the relaunch thread in showAd; init clears it, and while it is true the
     * app's activity is not brought back to the front.
     */
    public static boolean relaunchSuppressed = false;

    /**
     * Every cache and show call uses this one Chartboost placement, whatever spotId the caller
     * passes.
     */
    String placementName = "Default";

    /**
     * Completion flag for cacheAd's wait loop; within this class only cacheAd writes it, and only
     * to reset it to false.
     */
    public static boolean cacheDone = false;

    public ChartboostVideoAd() {
        instance = this;
    }

    public static void init()
    {
        log("Chartboost video ad init");
        relaunchSuppressed = false;
        // getInstance creates the instance if none exists yet, so init works before any
        // constructor call.
        ExtensionManager.listeners.add(getInstance());

        // The SDK start, onStart and delegate setup run through Utils.runOnThread; key and
        // signature come from the same idsDictionary entries that cacheAd checks before caching.
        Utils.runOnThread(new Runnable() {
            @Override
            public void run() {
                Chartboost.startWithAppId((Activity) ExtensionManager.activity, (String) ExtensionManager.idsDictionary.get("chartboostVideo_key"), (String) ExtensionManager.idsDictionary.get("chartboostVideo_signature"));
                Chartboost.onStart((Activity) ExtensionManager.activity);
                Chartboost.setDelegate(ChartboostAd.delegate);
            }
        });


    }

    static void log(String message)
    {
        Logger.log("ChartboostVideoAd.java: " + message);
    }

    public static ChartboostVideoAd getInstance() {
        return instance == null ? new ChartboostVideoAd() : instance;
    }

    public void rewardUser()
    {
        log("rewardUser()");
        AdManager.rewardUser(this);
    }

    @Override
    public boolean cacheAd(String spotId, String placementId)
    {
        log("cacheAd(" + spotId + ")");
        // adPending is raised before the id checks, so it stays true even when a missing key or
        // signature makes this return false.
        adPending = true;

        Object key = ExtensionManager.idsDictionary.get("chartboostVideo_key");

        if(key == null)
        {
            log("chartboostVideo_key not found");
            return false;
        }

        Object signature = ExtensionManager.idsDictionary.get("chartboostVideo_signature");

        if(signature == null)
        {
            log("chartboostVideo_signature not found");
            return false;
        }

        // Reset before the request so the wait below ends only on a completion reported after this
        // call.
        cacheDone = false;

        Utils.runOnThread(new Runnable()
        {
            @Override
            public void run() {
                Chartboost.cacheRewardedVideo(placementName);

                Chartboost.onCreate((Activity)ExtensionManager.activity);
            }
        });

        // Blocks the calling thread, polling every 500 ms, until cacheDone turns true.
        while(!cacheDone)
            Utils.sleep(500);

        // Success is judged by asking the SDK whether a rewarded video is now available for the
        // placement, not by the completion flag.
        if(Chartboost.hasRewardedVideo(placementName)){
            cachedAdId=spotId;
            return true;
        }

        log("Chartboost failed to cache Ad");
        return false;
    }

    @Override
    public void showAd(String spotId)
    {
        log("showAd()");

        adDisplayed = false;
        Chartboost.showRewardedVideo(placementName);

        // After the timeout, bring the app's activity back to the front unless suppressed
        new Thread(new Runnable(){
            public void run() {
                // The sleep holds only this helper thread, so showAd returns to its caller right
                // away.
                Utils.sleep(ExtensionManager.requestTimeout);

                if(relaunchSuppressed == false)
                {
                    Context context = (Context)ExtensionManager.activity;

                    String packageName = context.getPackageName();

                    // The package's launch intent with FLAG_ACTIVITY_REORDER_TO_FRONT brings the
                    // existing activity forward instead of starting a fresh copy.
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);

                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    ((Activity)ExtensionManager.activity).startActivity(intent);
                }
            }
        }).start();
    }

    /**
     * A reported display is treated as earned: the reward goes out through rewardUser immediately.
     */
    public void onAdShown()
    {
        log("adShown()");
        rewardUser();
    }

    @Override
    public boolean isShown()
    {
        // Always reports true without checking any state.
        log("isShown()");
        return true;
    }

    @Override
    public void cancelAd()
    {
        log("cancelAd()");
        // Only clears adPending; a cacheAd already waiting on cacheDone is not released by this.
        adPending = false;
    }

    @Override
    public void onPause2(Object context)
    {
        // Each lifecycle hook ignores its context argument and passes ExtensionManager.activity to
        // the SDK instead.
        log("onPause()");
        Chartboost.onPause((Activity)ExtensionManager.activity);
    }

    @Override
    public void onResume2(Object context)
    {
        log("onResume()");
        Chartboost.onResume((Activity)ExtensionManager.activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object intent){}

    @Override
    public void onBackKey2(Object context)
    {
        log("onBackKey()");
        Chartboost.onBackPressed();
    }

    @Override
    public void onStart2() {
        log("onStart()");
        Chartboost.onStart((Activity)ExtensionManager.activity);
    }

    @Override
    public void onStop2() {
        log("onStop()");
        Chartboost.onStop((Activity)ExtensionManager.activity);
    }

    @Override
    public void onExit2(Object context)
    {
        log("onExit()");
        // Exit maps to the SDK's onDestroy for the stored activity.
        Chartboost.onDestroy((Activity)ExtensionManager.activity);
    }
}
