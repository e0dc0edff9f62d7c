/*
 * Loads and shows an AdMob interstitial, while making the load look synchronous to its caller.
 * handleAdEvent posts creation of the ad and its request onto the UI thread, then polls the
 * volatile loading flag until onLoaded, onFailed or destroy clears it, and returns whether loading
 * succeeded. The flags are shared between the SDK callbacks on the UI thread and the waiting
 * caller thread. handleAdEvent must run before loadAd, because the interstitial object is created
 * there. isReady is meant to follow loadAd, since it reports whether the SDK signalled that the ad
 * opened.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.AdProvider;
import com.taltavik.riextensions.admanager.implementations.adapters.UnityAdsAdapter;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;

public class AdmobInterstitial extends AdProvider
{

    private InterstitialAd interstitial;
    private volatile boolean loading = false;
    private volatile boolean loadFailed = false;
    private volatile boolean opened = false;
    private volatile boolean closed = false;

    public static void initialize() {
        Logger.log("admob init");
    }

    @Override
    public boolean handleAdEvent(final String event, final String adUnitId) {
        // Set before the UI-thread task is posted, so the wait loop below cannot see a stale false
        // and return early.
        loading = true;

        // Only the presence of an entry under "admob_" plus the event is checked. The unit
        // actually requested is the adUnitId argument.
        if (ExtensionManager.idsDictionary.get("admob_" +event) == null) {
            Logger.log("admob spot id not found");

            return false;
        }

        final Activity activity = (Activity) ExtensionManager.activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    interstitial = new InterstitialAd((Activity) ExtensionManager.activity);
                    interstitial.setAdUnitId(adUnitId);
                    UnityAdsAdapter.setStartFinishHandler(AdmobInterstitial.this);
                    interstitial.setAdListener(new AdListener() {

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            logEvent( "onAdClosed called");
                            onClosed();

                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            super.onAdFailedToLoad(i);
                            logEvent( "onAdFailedToLoad");
                            onFailed();
                        }


                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            logEvent( "onAdOpened");
                            onOpened();
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            logEvent( "onAdLoaded");
                            onLoaded();
                        }
                    });

                    // registered test devices
                    AdRequest request = new AdRequest.Builder()
                    .addTestDevice("05E370B108FDFB6C7E761F8F19B9677A")
                    .addTestDevice("62ACCA28BBB385D0044F126F033BE4A8")
                    .addTestDevice("5ABBBDB7DAB706D2E02FE242F43622CB")
                    .addTestDevice("AE1DD55D65B59748876AC875D1E6C1C1")
                    .addTestDevice("AAA581EB995836C16346DC2E15EA7465")
                    .addTestDevice("A734CD1CEC878CB39D3327487AD6FCC2")
                    .addTestDevice("8352795687DB470CA4368842853EF5BD")
                    .addTestDevice("CE6D346212730662217F168EDFF14562")
                    .addTestDevice("1336DDC9DFBF6205AD0704B5F060FC40")
                    .addTestDevice("BB4281875438FB74D4694A1B9868D694")
                    .addTestDevice("57C3E7F4EA7D6E19E0E4521A79A9A62F")
                    .addTestDevice("CD4A8661B8C0C8CFDC8A4FE83D84A208")
                    .addTestDevice("876BB69B1A4D04AE9733BCF5B44E2B19")
                    .addTestDevice("A3D927AF9B20F7578A992BBD5DF81B76")
                    .addTestDevice("686296EB430E0ADC409A6C4F636A57BC")
                    .addTestDevice("3D32B35479D12534CB23083F68A22F38")
                    .addTestDevice("272053B80C4B8FFDA8A4748DCF5B1860")
                    .addTestDevice("9209F8E42E60B7EBD4E360E8ABAEC603")
                    .addTestDevice("CDAC23EA7BED93BBF8299CBB21F9CD48")
                    .addTestDevice("64BF92B4B2FE2A914319755F4965DC6F")
                    .addTestDevice("DA0BA263BC2385AE2BE2B30F7E223530")
                    .addTestDevice("1336DDC9DFBF6205AD0704B5F060FC40")
                    .build();

                    interstitial.loadAd(request);
                }
            catch (Exception e){
                // Marks failure so the waiting caller's loop ends instead of polling forever.
                onFailed();
            }
            }
        });

        // block until the ui thread reports load success or failure
        while (loading) {
            // The loop ends only when onLoaded, onFailed or destroy clears loading, checked every
            // 500 ms.
            Utils.sleep(500);
        }
        return !loadFailed;
    }

    @Override
    public void loadAd(String spotId)
    {
        // Cleared before showing, so isReady reports an open event from this showing only.
        opened = false;
        // Logs which mediated network served the ad.
        logEvent( "interstitial mediation network: " + interstitial.getMediationAdapterClassName());
        interstitial.show();

    }

    public void notifyClosed() {
        // Once destroy has set closed, the close callback from the SDK no longer reaches
        // AdManager.
        if (closed == false && AdManager.adListener != null)
        {
            AdManager.adClosed();
        }
    }

    public void notifyOpened() {
        if (AdManager.adListener != null)
        {
            AdManager.adListener.adShown();
        }
    }

    @Override
    public boolean isReady() {
        // Waits the fixed request timeout, then reports whether onAdOpened arrived within that
        // window.
        Utils.sleep(ExtensionManager.requestTimeout);
        return opened;
    }

    @Override
    public void destroy() {
        // Also sets loading and loadFailed, so a handleAdEvent still waiting returns false.
        closed = true;
        loading = false;
        loadFailed = true;
    }

    public void onOpened() {
        opened = true;
        notifyOpened();
    }

    public void onClosed()
    {
        notifyClosed();
    }

    public void onFailed() {
        Logger.log("Admob ad failed to load");
        loading = false;
        loadFailed = true;
    }

    public void onLoaded() {
        Logger.log("Admob ad loaded");
        loading = false;
        // Resets loadFailed so an earlier failure does not carry into this result.
        loadFailed = false;
    }

    private void logEvent(String s) {
        Logger.log("AdmobAd>> " + s);
    }
}
