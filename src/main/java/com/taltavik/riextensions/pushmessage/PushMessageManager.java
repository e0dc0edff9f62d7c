/*
 * Receives notifications from Firebase Cloud Messaging and from the server feedback, keeps a
 * sticky notification in preferences under "notification", and runs the JSON actions it carries
 * (dialogs, URLs, exit, rewards, promo animations and sounds). Each notification's actions run in
 * two passes. onNotificationReceived runs them with fromNotification true, which preloads sounds
 * and registers promo animations. processNotifications later runs them with fromNotification
 * false, which shows dialogs and plays sounds. Between the passes, resolveNotification spends one
 * launch from the stored count and checks the expiry time, and handleNotificationActions
 * unregisters promo animations and drops the stored entry. All state is static and shared by the
 * worker threads, so start() has to run before sound actions can work.
 */
package com.taltavik.riextensions.pushmessage;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.promo.PromoAnimationManager;
import com.taltavik.riextensions.pushmessage.util.PushMessagingService;
import com.taltavik.riextensions.ui.dialog.DialogManager;
import com.taltavik.riextensions.utilities.DataMap;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageManager {
    /**
     * Listener slot of type PushListener; nothing in this class reads or sets it.
     */
    public static PushListener messageListener;
    /**
     * When set, the "exit" action calls this instead of finishing the activity.
     */
    public static ExitListener exitListener;
    /**
     * The one worker that runs a resolved notification's actions; each new processNotifications
     * call interrupts the previous worker if it is still alive.
     */
    public static Thread processingThread;
    /**
     * Receives the "url" value of a "REWARD" action, and only when non-null.
     */
    private static RewardListener rewardListener;
    /**
     * Set by fetchServerNotifications just before it hands off, false for a notification and true
     * for a dialog.
     */
    public static boolean isDialogNotification = false;
    /**
     * Sound player shared by every "sound" action, capped at 10 simultaneous streams.
     */
    private static SoundPool soundPool;
    /**
     * Maps a sound file name to the sample id returned by soundPool.load in the receive pass, so
     * the play pass can find it by name.
     */
    private static HashMap<String, Integer> soundIds;
    /** Sample ids whose load completed (true), or asked to play while still loading (false). */
    private static HashMap<Integer, Boolean> soundsLoaded;

    /**
     * The soundPool and soundIds are built after both threads start, so a "sound" action reached
     * very early would find them null, and the catch in doAction absorbs that.
     */
    public static void start() {
        try {
            //Here, Firebase Cloud Messaging is being initialized
            connectFcm();
            //Here, we are fetching the notifications from server
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        fetchServerNotifications();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The server fetch gets its own thread because fetchServerNotifications can sleep up
            // to ten seconds waiting for feedback.
            thread.start();

            //Initializing soundPool
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                soundPool = new SoundPool.Builder().setMaxStreams(10).build();
            } else {
                soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 1);
            }
            //Initializing hashMap
            soundIds = new HashMap<>();
            soundsLoaded = new HashMap<>();
            // A sound asked to play while still loading plays once its load completes.
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                    synchronized (soundsLoaded) {
                        // put returns the previous value. The false stored by doAction autoboxes
                        // to the cached Boolean.FALSE, so this identity test finds a pending
                        // request and plays it. Null (nobody asked yet) or true only records the
                        // load.
                        if (soundsLoaded.put(sampleId, true) == Boolean.FALSE)
                            pool.play(sampleId, 1, 1, 1, 0, 1f);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns FCM automatic initialization on or off; any failure, including Firebase being absent,
     * is printed and ignored.
     */
    public static void setAutoInitEnabled(boolean isAutoInitEnabled) {
        try {
            if (FirebaseMessaging.getInstance() != null) {
                FirebaseMessaging.getInstance().setAutoInitEnabled(isAutoInitEnabled);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void log(String message) {
        Logger.log("PushMessageManager >>> " + message);
    }

    /***********************************************  FCM Functions *********************************************************************************************************************************************************************************************************************************************/

    private static void connectFcm() {
        // Firebase is initialized on the UI thread with the extension's activity as its Context.
        // The token is then logged from a separate thread so that call stays off the UI thread.
        Utils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.log("Connecting to FCM");
                    FirebaseApp.initializeApp((Context) ExtensionManager.activity);
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.log("Token obtained : " + getToken());
                        }
                    });
                    thread.start();
                } catch (NoClassDefFoundError e) {
                    Logger.log("Firebase is not implemented for this project");
                    e.printStackTrace();
                }
            }
        });
    }

    public static String getToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * Unlike setAutoInitEnabled, this method has no catch, so any exception from FirebaseMessaging
     * reaches the caller.
     */
    public static void subscribeToTopic(String topic) {
        Logger.log("Subscribing to topic : " + topic);
        if (FirebaseMessaging.getInstance() != null) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }
    }

    /***********************************************  Misc Functions *********************************************************************************************************************************************************************************************************************************************/
    public static void doActions(JSONArray actions, boolean fromNotification) {
        log("doActions(" + actions + ")");
        // Each element goes to doAction in order; an element that is not a JSON object is printed
        // and skipped, and the loop goes on with the rest.
        for (int i = 0; i < actions.length(); i++) {
            try {
                doAction(actions.getJSONObject(i), fromNotification);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dispatches one action on its "type". Several branches behave differently for the receive
     * pass (fromNotification true) and the processing pass (false).
     */
    public static void doAction(JSONObject action, boolean fromNotification) {
        log("doAction(" + action + ")");
        boolean isUiThread = false;
        try {
            if (action.has("thread")) {
                // Only the exact value "ui" runs a url action on the UI thread; any other value,
                // or no key, runs it on a fresh background thread.
                isUiThread = action.getString("thread").equals("ui");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A missing type leaves "Unknown", which matches no branch and is logged at the end.
        String type = "Unknown";
        try {
            type = action.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Impression markers, an empty type and the text "null" are dropped without action.
        // Impression URLs are sent instead through sendImpressionPromo and
        // sendImpressionAnimation.
        if (type.equalsIgnoreCase("impressionClickURL") || type.equals("") || type.equals("null") || type.equals("impressionURL"))
            return;


        if (type.equals("dialogbox")) {
            // Dialogs show only in the processing pass, so receiving a notification never pops up
            // a dialog by itself.
            if (!fromNotification) {
                try {
                    DialogManager.showDialog(action.getJSONObject("dialogbox"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (type.equals("url")) {
            if (isUiThread) {
                //start URL on UI Thread
                {
                    try {
                        // URLs containing "impressionPromo" are skipped here because
                        // sendImpressionPromo posts them with impression data.
                        if (!action.getString("url").contains("impressionPromo")) {
                            startUrlOnUiThread(action.getString("url"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                //start URL on some other thread
                Thread startUrlThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!action.getString("url").contains("impressionPromo")) {
                                startUrl(action.getString("url"));

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                startUrlThread.start();
            }
        }
        else if (type.equals("exit")) {
            // Exit is posted to the UI thread because finishing an Activity must happen there; the
            // listener, when set, replaces the finish.
            Utils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        log("inside exit");

                        if (exitListener != null) {
                            log("ExitListener NOT NULL");
                            exitListener.onExit();
                        } else {
                            log("ExitListener NULL");
                            ((Activity) ExtensionManager.activity).finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (type.equals("REWARD")) {
            log("Rewarding user !!!");
            if (rewardListener != null) {
                try {
                    log("Sending event !!!");
                    // The reward payload comes from the action's "url" key; a missing key prints
                    // the exception and no reward is sent.
                    rewardListener.onReward(action.getString("url"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } else if (type.equals("promo_anim")) {
            // Promo animations are registered only in the receive pass. handlePromoAnim
            // unregisters them when the stored notification is dropped.
            if (fromNotification) {
                try {
                    PromoAnimationManager.registerPromoAction(action, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (type.equals("sound")) {
            //Fetching sound from notification
            try {
                // Sounds work in two passes. The receive pass loads the file from the "promoAnim"
                // directory and records its sample id by name. The processing pass plays it.
                String soundName = action.getString("file");
                if (fromNotification) {
                    //Adding sound in hashMap
                    String soundPath = PromoAnimationManager.getDirectoryPath("promoAnim") + "/" + soundName;
                    soundIds.put(soundName, soundPool.load(soundPath, 1));
                } else {
                    //Playing sound, or once its load completes
                    synchronized (soundsLoaded) {
                        // A name that was never loaded gives a null here, and unboxing it throws;
                        // the catch below prints that.
                        int soundId = soundIds.get(soundName);
                        // This runs under the same lock as the load listener, so a load cannot
                        // complete between the check and the mark. For example, if sample 3 is
                        // still loading, 3→false is stored, and when the load finishes
                        // onLoadComplete sees that false and plays it.
                        if (soundsLoaded.containsKey(soundId) && soundsLoaded.get(soundId))
                            soundPool.play(soundId, 1, 1, 1, 0, 1f);
                        else
                            soundsLoaded.put(soundId, false);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            log("Unknown action type : " + type);
        }
    }

    /**
     * Posts startUrl to the UI thread for actions that asked for "thread":"ui".
     */
    public static void startUrlOnUiThread(final String url) {
        log("startURLOnUIThread(" + url + ")");
        Utils.runOnUIThread(new Runnable() {
            public void run() {
                startUrl(url);
            }
        });
    }

    public static void startUrl(final String url) {
        log("startURL(" + url + ")");
        // When Utils.canOpenUrl() allows it, the URL is opened. Otherwise it is hit with a POST
        // that has no body.
        if (Utils.canOpenUrl()) {
            Utils.openUrl(url);
        } else {
            Utils.sendHttpRequest(url, null, "POST");
        }
    }

    /**
     * Posts the default parameters plus the three impression fields to the object's "url"; an
     * object without "url" sends nothing.
     */
    public static void sendImpressionAnimation(JSONObject animationNotificationObject, String impressionAnimation, String animationFile_id, String impressionSpotName) {
        try {

            if (animationNotificationObject.has("url")) {
                String url = animationNotificationObject.getString("url");

                DataMap keys = Utils.getDefaultParameters(false);
                keys.put("impressionAnimation", impressionAnimation);
                keys.put("animationFile_id", animationFile_id);
                keys.put("impressionSpotName", impressionSpotName);
                String postString = Utils.toPostString(keys);

                if (url != null && postString != null) {
                    Utils.sendHttpRequest(url, postString, "POST");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the url actions that doAction skips, those whose URL contains "impressionPromo", and
     * posts the impression fields to each. The type test here ignores case, while doAction
     * requires exactly "url".
     */
    public static void sendImpressionPromo(JSONArray actionsArray, String impressionAnimation, String animationFile_id, String impressionSpotName) {
        try {
            for (int i = 0; i < actionsArray.length(); i++) {
                // A malformed entry is printed and skipped, and the remaining actions are still
                // scanned.
                try {
                    if (actionsArray.getJSONObject(i).getString("type").equalsIgnoreCase("url")) {

                        String url = actionsArray.getJSONObject(i).getString("url");
                        if (url.contains("impressionPromo")) {

                            DataMap keys = Utils.getDefaultParameters(false);
                            keys.put("impressionAnimation", impressionAnimation);
                            keys.put("animationFile_id", animationFile_id);
                            keys.put("impressionSpotName", impressionSpotName);
                            String postString = Utils.toPostString(keys);

                            if (url != null && postString != null) {
                                Utils.sendHttpRequest(url, postString, "POST");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***********************************************  Notification related functions *********************************************************************************************************************************************************************************************************************************************/

    public static String getNotificationJson() {
        // The stored sticky notification JSON, or null when none is stored.
        return Utils.getPreference("notification", null);
    }

    /**
     * Returns the stored notification, or the dialog when the input is "dialog", if it still has
     * launches left and has not expired; otherwise it returns the input unchanged. Example: a
     * stored count of 2 is saved as 1 and returned, then saved as 0 and returned, then saved as -1
     * and refused, so a count of N allows N runs.
     */
    public static String resolveNotification(String notificationToParse) {
        boolean isDialog = false;
        String dialog = null;
        if("dialog".equalsIgnoreCase(notificationToParse)){
            dialog = DialogManager.getDialogJson();
            isDialog = true;
        }else{
            dialog = getNotificationJson();
        }

        if (dialog != null) {
            JSONObject notification = null;
            try {
                notification = new JSONObject(dialog);
            } catch (JSONException e1) {
                e1.printStackTrace();
                // Stored text that cannot be parsed gives back the input; for "dialog" that text
                // then fails parsing in processNotifications and is printed.
                return notificationToParse;
            }
            boolean shouldDeleteNotification = true;
            if(isDialog){
                // Both checks run before the test, not short-circuited, so a launch is spent and
                // an expired entry is removed even when the other check fails.
                shouldDeleteNotification = DialogManager.isLaunchLimitReached(notification, true);
            }else{
                shouldDeleteNotification = isLaunchLimitReached(notification, true);
            }
            boolean hasExpired = isExpired(notification, true);
            //checking maximum launch count and expiry date here
            if (!shouldDeleteNotification && !hasExpired) {
                // The returned JSON carries the count already decremented by isLaunchLimitReached.
                notificationToParse = notification.toString();
            }
        }
        return notificationToParse;
    }

    /**
     * Unregisters the promo animation of each action, then removes the stored entry.
     */
    public static void handleNotificationActions(JSONObject notification) {
        try {
            JSONArray actionArray = notification.getJSONArray("actions");
            for (int i = 0; i < actionArray.length(); i++) {
                handlePromoAnim(actionArray.getJSONObject(i));
            }
            // The stored notification is removed only after all its actions are handled, and only
            // when it is this one (a dialog's leaves it). An exception on the way skips the removal.
            if (notification.toString().equals(getNotificationJson()))
                Utils.removePreference("notification");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void handlePromoAnim(JSONObject action) {
        try {
            if (action.getString("type").equals("promo_anim")) {
                PromoAnimationManager.unregisterPromoAction(action);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the input against the stored notification, parses it, and runs its actions once on
     * processingThread after the optional delay. A null input means "use the stored notification".
     */
    public static void processNotifications(String notificationToParse) {
        log("processNotifications(" + notificationToParse + ")");
        JSONObject notificationToProcess = null;
        try {
            notificationToParse = resolveNotification(notificationToParse);
            log("String to be Processed : " + notificationToParse);
            if (notificationToParse != null) {
                notificationToProcess = new JSONObject(notificationToParse);
            }
            log("notificationToPrecess : " + notificationToProcess);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        if (notificationToProcess != null) {
            try {
                // The interrupt only cancels a worker still in its delay sleep. Once its actions
                // have started, nothing checks the flag and they run to the end.
                if (processingThread != null && processingThread.isAlive()) {
                    processingThread.interrupt();
                }
                // A final copy is needed because the anonymous Runnable can only capture
                // effectively final locals.
                final JSONObject notificationToRun = notificationToProcess;
                processingThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            try {
                                // The delay is a number held as a string, and an absent or
                                // non-numeric value means no wait; an interrupt cancels the actions.
                                Thread.sleep(Integer.parseInt(notificationToRun.getString("delay")));
                            } catch (InterruptedException cancelled) {
                                return;
                            } catch (Exception e) {
                                // no usable delay given, run the actions right away
                            }
                            // This is the processing pass: dialogs show, sounds play and
                            // promo_anim actions are skipped.
                            doActions(notificationToRun.getJSONArray("actions"), false);
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }

                    }
                });
                processingThread.start();
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }

    }

    /**
     * Reads "signature" from the given JSON, or from the stored notification when json is null. It
     * returns the text "null" when nothing is stored or any parse or lookup fails.
     */
    public static String getSignature(String json) {
        String signature = "null";
        try {

            JSONObject jSon;
            if (json == null) {
                json = getNotificationJson();
                if (json == null) {
                    return signature;
                }
                jSon = new JSONObject(json);
            } else {
                jSon = new JSONObject(json);
            }
            signature = jSon.getString("signature");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signature;
    }

    /**
     * Collects every problem into one message and passes the notification only when the message
     * stays empty. If a check throws before any problem is recorded, the notification passes.
     */
    public static boolean isValidNotification(JSONObject notification) {
        String message = "";
        try {
            if (!notification.has("signature")) {
                message += "signature key is missing.\n";
            }
            // Both launch-limit keys are required together, since resolveNotification checks both
            // the count and the expiry.
            if (!notification.has("maximum_launch_count") || !notification.has("expire_on_time")) {
                message += "maximum_launch_count and/or expire_on_time keys is missing. Provide both.\n";
            }
            if (!notification.has("notification_type")) {
                message += "notification_type key is missing.\n";
            }
            if (notification.has("target_packageName") && !notification.getString("target_packageName").equals(Utils.getPackageName())) {
                message += "This notification belongs to client " + notification.getString("target_packageName") + " This client is " + Utils.getPackageName();
            }
            // A positive compareAppVersion result against the minimum, or a negative one against
            // the maximum, is recorded as a problem.
            if (notification.has("minimum_appVersionName") && Utils.compareAppVersion(notification.getString("minimum_appVersionName")) > 0) {
                message += "This notification will support on minimum appVersion of " + notification.getString("minimum_appVersionName");
            }
            if (notification.has("maximum_appVersionName") && Utils.compareAppVersion(notification.getString("maximum_appVersionName")) < 0) {
                message += "This notification will support on maximum appVersion of " + notification.getString("maximum_appVersionName");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (message.length() > 0) {
            log("******************************Notification has following problems******************************************* : \n" + message);
        }
        return message.equals("");
    }

    /***********************************************  Notification Listeners *********************************************************************************************************************************************************************************************************************************************/

    public static void onNotificationReceived(final JSONObject notification) {
        int i = 0;
        log("receivedNewNotification(" + notification + ")");
        try {

            String notificationType = notification.getString("notification_type");
            if (notificationType.equals("STICKY")) {
                // The activity serves as the context in the foreground; otherwise the messaging
                // service instance does, since the activity may not be usable then.
                ContextWrapper ctx = (ContextWrapper) ExtensionManager.activity;
                log("isAppInForeground : " + ExtensionManager.isInForeground);
                if (!ExtensionManager.isInForeground) {
                    ctx = PushMessagingService.getInstance();
                }


                SharedPreferences sharedPreferences = null;
                // retry a few times while the context is not ready
                do {
                    try {
                        sharedPreferences = ctx.getSharedPreferences("com.taltavik.extension", Context.MODE_PRIVATE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utils.sleepThread(2000);
                        ctx = (ContextWrapper) ExtensionManager.activity;
                    }
                    i++;
                } while (sharedPreferences == null && i <= 5);
                try {
                    JSONObject existingNotification;
                    if (sharedPreferences.contains("notification")) {
                        existingNotification = new JSONObject(sharedPreferences.getString("notification", null));
                        // The same signature keeps the stored copy, so its used-up launch count
                        // carries over. A different signature makes the old entry's promo
                        // animations unregister and the entry get removed before the new one is
                        // written.
                        if (!existingNotification.getString("signature").equals(notification.getString("signature"))) {
                            handleNotificationActions(existingNotification);
                            existingNotification = null;
                        }
                    } else {
                        existingNotification = null;
                    }
                    if (existingNotification == null) {
                        // commit() writes synchronously, so processNotifications(null), which
                        // runs next on the worker thread, reads the new entry.
                        sharedPreferences.edit().putString("notification", notification.toString()).commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (notificationType.equals("NON-STICKY")) {

            }

            // Actions run off the calling thread. The receive pass must finish before
            // processNotifications, so sounds and promo animations are registered by the time the
            // processing pass needs them.
            Thread receivingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        doActions(notification.getJSONArray("actions"), true);
                        if (ExtensionManager.isInForeground) {
                            processNotifications(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            receivingThread.start();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public static void fetchServerNotifications() throws JSONException {
        int i = 10;
        // Polls for the server feedback up to 10 times, 1 s apart, so it gives up after about ten
        // seconds.
        while (ExtensionManager.serverFeedback == null && i > 0) {
            i--;
            Utils.sleepThread(1000);
        }

        if (ExtensionManager.serverFeedback == null) {
            log("Failed to get ad orders from server");

        }

        {
            if (ExtensionManager.serverFeedback.has("notification")) {
                JSONObject notification = ExtensionManager.serverFeedback.getJSONObject("notification");
                // Only notifications passing isValidNotification reach onNotificationReceived;
                // dialogs go through the same check before reaching DialogManager.
                if (PushMessageManager.isValidNotification(notification)) {
                    log("Received notification via SERVER");

                    isDialogNotification = false;
                    PushMessageManager.onNotificationReceived(notification);
                }
            }

            if (ExtensionManager.serverFeedback.has("dialog")) {
                JSONObject dialog = ExtensionManager.serverFeedback.getJSONObject("dialog");
                if (PushMessageManager.isValidNotification(dialog)) {
                    log("Received notification via SERVER");
                    isDialogNotification = true;
                    DialogManager.onDialogReceived(dialog);
                }
            }
        }


    }

    /**
     * Treats expire_on_time as epoch milliseconds held in a string; for example 1000 against a
     * current time of 2000 is expired. When it is expired and the flag is set, the entry is
     * cleaned up through handleNotificationActions.
     */
    public static boolean isExpired(JSONObject notification, boolean shouldDeleteNotification) {
        boolean hasExpired;
        try {
            long expiryOnTime = Long.parseLong(notification.getString("expire_on_time"));
            if (System.currentTimeMillis() > expiryOnTime) {
                hasExpired = true;
            } else {
                hasExpired = false;
            }
            if (hasExpired && shouldDeleteNotification) {
                handleNotificationActions(notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handleNotificationActions(notification);
            hasExpired = true;
        }
        return hasExpired;
    }

    /**
     * The result uses the count read before the decrement, so a count of 1 is saved as 0 and
     * returns false. A missing or non-numeric count returns true and saves nothing. The
     * decremented copy is always written to the "notification" preference, even when a dialog is
     * passed in.
     */
    public static boolean isLaunchLimitReached(JSONObject notification, boolean shouldDeleteNotification) {
        boolean limitReached = true;
        try {
            int maximumLaunchCount = Integer.parseInt(notification.getString("maximum_launch_count"));
            if (shouldDeleteNotification) {
                notification.put("maximum_launch_count", maximumLaunchCount - 1);
                Utils.savePreference("notification", notification.toString());
            }
            if (maximumLaunchCount > 0) {
                limitReached = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return limitReached;
    }

}
