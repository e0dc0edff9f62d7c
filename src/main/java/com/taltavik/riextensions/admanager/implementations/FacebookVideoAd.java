/*
 * Loads and plays Facebook rewarded video ads and reports reward, display and closing to
 * AdManager. cacheAd builds the RewardedVideoAd on the UI thread and blocks until its listener
 * reports a load or an error. On success it registers this object as an ExtensionManager listener
 * so onExit2 can release the ad, and closing the video unregisters it again. The SDK's completion
 * callback grants the reward, its impression callback marks the ad as shown, and its close
 * callback forwards the dismissal unless cancelAd has run.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.taltavik.riextensions.ExtensionListener;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.VideoAdBase;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;

public class FacebookVideoAd extends VideoAdBase implements ExtensionListener {
    /**
     * loading and failed drive cacheAd's wait; rewarded is set on impression, cleared on show and
     * on close, and read by isShown.
     */
    private boolean loading,rewarded,failed;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Set by cancelAd and not cleared by any method here, so once set it keeps onAdDismissed from
     * notifying AdManager.
     */
    private boolean cancelled = false;

    private static void log(String message) {
        Logger.log("<<FacebookVideoAd>> " + message);
    }

    public static void init() {
        log("init()");
    }

    public void rewardUser() {
        AdManager.rewardUser(this);
    }

    @Override
    public boolean cacheAd(String spot, final String placementID) {
        // Set before posting so the wait below does not end on a value left from an earlier call.
        loading = true;
        ((Activity) ExtensionManager.activity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rewardedVideoAd = new RewardedVideoAd((Context) ExtensionManager.activity, placementID);
                rewardedVideoAd.setAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onRewardedVideoCompleted() {
                        // The reward is granted on completion, independent of the impression
                        // callback that sets rewarded.
                        log("reward user");
                        rewardUser();
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        log("adShown" + ad);
                        onAdShown();
                    }

                    @Override
                    public void onRewardedVideoClosed() {
                        log("Ad Closed ");
                        onAdClosed();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        log("Error occured = " + ad + " and i = " + adError);
                        markFailed();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        log("ad loaded");
                        markLoaded();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        log("onAdClicked");
                    }
                });
                rewardedVideoAd.loadAd();
            }
        });
        // Polls every 500 ms until markLoaded, markFailed or cancelAd clears loading.
        while(loading)
        {
            Utils.sleep(500);
        }

        if(failed)
            return false;

        // Registered only after a successful load; a failed or cancelled load returns before this.
        ExtensionManager.listeners.add(this);
        return true;
    }

    private void markLoaded(){
        loading = false;
        failed = false;
    }

    private void markFailed(){
        loading = false;
        failed = true;
    }

    private void onAdClosed()
    {
        rewarded = false;
        // After closing, the app's exit no longer reaches this object's onExit2.
        ExtensionManager.listeners.remove(this);
        onAdDismissed();
    }

    @Override
    public void showAd(String id)
    {
        rewarded = false;
        // Nothing is shown unless a load has finished, though rewarded was still reset above.
        if(rewardedVideoAd != null && rewardedVideoAd.isAdLoaded())
            rewardedVideoAd.show();
    }

    public void onAdShown()
    {
        rewarded = true;
        if(AdManager.listener != null) {
            AdManager.listener.onReturnFromAd();
        }
    }

    public void onAdDismissed()
    {
        if(cancelled == false && AdManager.listener != null){
            AdManager.onAdClosed();
        }
    }

    @Override
    public boolean isShown()
    {
        // Waits the full request timeout, then reports whether an impression arrived; a close
        // within that window resets rewarded to false.
        Utils.sleep(ExtensionManager.requestTimeout);
        return rewarded;
    }

    @Override
    public void cancelAd()
    {
        // Clearing loading with failed set ends any running cacheAd wait with a false result.
        cancelled = true;
        loading = false;
        failed = true;
    }

    /**
     * These lifecycle hooks are empty; only onExit2 acts.
     */
    @Override
    public void onStart2() {

    }

    @Override
    public void onPause2(Object context) {

    }

    @Override
    public void onResume2(Object context) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object intent){}

    @Override
    public void onBackKey2(Object context) {

    }

    @Override
    public void onStop2() {

    }

    @Override
    public void onExit2(Object context)
    {
        // Releases the SDK ad on exit if one was created.
        if(rewardedVideoAd!=null){
            rewardedVideoAd.destroy();
        }
    }
}
