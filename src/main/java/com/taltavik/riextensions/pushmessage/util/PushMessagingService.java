/*
 * Receives Firebase Cloud Messaging data messages and routes them. The data map becomes JSON.
 * Payloads with a "notification" entry go to PushMessageManager, and other payloads go to
 * PushMessageManager.messageListener when one is set. In the background, a system notification is
 * also shown when the payload has top-level "title" and "body". A static field keeps the most
 * recently constructed service for callers that need a context.
 */
package com.taltavik.riextensions.pushmessage.util;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessagingService extends FirebaseMessagingService {
    private static PushMessagingService instance;

    public PushMessagingService() {
        instance = this;
    }

    /**
     * If no service has been constructed yet, the object built here also becomes the stored
     * instance through the constructor.
     */
    public static PushMessagingService getInstance() {
        return instance == null ? new PushMessagingService() : instance;
    }

    public static void logMessage(String message) {
        Logger.log("PushMessagingService >>> " + message);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        if (!ExtensionManager.isInForeground) {
            // While the app is in the background, code that reads ExtensionManager.activity as its
            // context gets this service instead.
            ExtensionManager.activity = this;
        }

        JSONObject payload;
        // Every data value arrives as a string, so a nested "notification" object is still text
        // here and is parsed again in handlePayload.
        payload = new JSONObject(message.getData());

        logMessage("payload received via FCM " + payload);
        handlePayload(payload);
    }

    /**
     * Payload handler method
     *
     * @param payload payload received from the Firebase Cloud Messaging
     */
    private void handlePayload(JSONObject payload) {
        Map<String, String> data = new HashMap<>();
        JSONObject notification;
        try {
            if (payload.has("notification")) {
                notification = parseObject(payload.getString("notification"));
                if (PushMessageManager.isValidNotification(notification)) {
                    // Only NON-STICKY notifications travel in the shown notification's data; any
                    // other type, such as STICKY, is shown with null data.
                    if (notification.getString("notification_type").equals("NON-STICKY")) {
                        data.put("notification", notification.toString());
                    } else {
                        data = null;
                    }
                    if (!ExtensionManager.isInForeground) {
                        if (payload.has("title") && payload.has("body"))
                            Utils.showNotification(payload.getString("title"), payload.getString("body"), data, this);
                    }
                    logMessage("Received notification via Push Notification");
                    PushMessageManager.onNotificationReceived(notification);
                }
            } else {
                if (PushMessageManager.messageListener != null) {
                    PushMessageManager.messageListener.onMessageReceived(payload);
                } else {
                    if (!ExtensionManager.isInForeground) {
                        if (payload.has("title") && payload.has("body"))
                            Utils.showNotification(payload.getString("title"), payload.getString("body"), null, this);
                    }
                    logMessage("No listener is found to notify client " + payload);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    private JSONObject parseObject(String object) throws JSONException {
        return new JSONObject(object);
    }
}
