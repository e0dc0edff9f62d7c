/*
 * Fetches an App Invite deep link once at start-up and passes it to a registered listener. start()
 * reads its config, then uses the shared Play Services client if it is already connected, or
 * otherwise builds and connects its own client with only the AppInvite API. It then requests the
 * invitation asynchronously. On success, a background thread holds the link until setListener has
 * stored a listener, so setListener may be called before or after start().
 */
package com.taltavik.riextensions.deeplink;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.playservices.GoogleApiManager;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;

public class DeepLinks {

    private static String apiKey;
    private static DeepLinkListener linkListener;
    private static boolean initialized;


    public interface DeepLinkListener {
        void onLink(String url);
    }

    /**
     * The delivery thread started in start() polls this static field, so a listener set at any
     * time still receives a pending link.
     */
    public static void setListener(DeepLinkListener mListener) {
        linkListener = mListener;
    }

    private static void log(String message) {
        Logger.log("<<DYNAMIC LINKS>> " + message);
    }

    private static void loadConfig() {
        // Reads the key from the shared ids dictionary that ExtensionManager holds.
        apiKey = (String) ExtensionManager.idsDictionary.get("dynamic_link_api_key");

        initialized = false;
    }

    public static void start() {

        loadConfig();

        try {

            GoogleApiClient googleApiClient = null;
            // ExtensionManager.activity is cast to Activity here and below; a failed cast is
            // caught by the outer catch and only logged.
            if (!GoogleApiManager.isConnected()) {
                googleApiClient = new GoogleApiClient.Builder((Activity) ExtensionManager.activity)
                        .addApi(AppInvite.API)
                        .build();
                // connect() returns before the connection completes; getInvitation is issued right
                // after without waiting.
                googleApiClient.connect();
            } else {
                googleApiClient = GoogleApiManager.getApiClient();
            }
            log("Init success");

            // The false argument turns off automatic launching of the deep link intent, so the
            // link is only handed to the listener.
            AppInvite.AppInviteApi.getInvitation(googleApiClient, (Activity) ExtensionManager.activity, false)
                    .setResultCallback(new ResultCallback<AppInviteInvitationResult>() {
                        @Override
                        public void onResult(@NonNull AppInviteInvitationResult result) {
                            if (result.getStatus().isSuccess()) {
                                // The URL is pulled out of the invitation intent carried by the
                                // successful result.
                                final String link = AppInviteReferral.getDeepLink(result.getInvitationIntent());
                                log("Link Found");
                                log("deep link =   " + link);
                                // Waits, checking every 3 seconds, until a listener is set, then
                                // delivers the link.
                                new Thread(new Runnable() {
                                    public void run() {
                                        while (linkListener == null) {
                                            Utils.sleep(3000);
                                        }
                                        if (linkListener != null) {
                                            linkListener.onLink(link);
                                        }
                                    }
                                }).start();


                            } else {
                                // On a failed status no thread is started and the listener is
                                // never called.
                                log("deep link not found");
                            }
                        }
                    });

        } catch (Exception e) {
            // This catch covers only building, connecting and issuing the request; the result
            // callback runs later, outside it.
            log("Failed to Initialize deep link launch");
            e.printStackTrace();
        }
    }
}
