/*
 * Handles a refreshed Firebase instance ID token. It fetches the new token, logs it once with a
 * label and again under a banner line, then subscribes the app to the "global" topic so topic
 * messages keep arriving.
 */
package com.taltavik.riextensions.pushmessage.util;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.utilities.Logger;

public class AppInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Logger.log("AppInstanceIDService.java : Refreshed token: " + refreshedToken);
        logToken(refreshedToken);

        PushMessageManager.subscribeToTopic("global");
    }

    private void logToken(String token) {
        Logger.log("==============================Refreshed Token=====================================");
        Logger.log(token);
    }
}
