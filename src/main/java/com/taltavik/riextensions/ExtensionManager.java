package com.taltavik.riextensions;

import android.app.Activity;
import android.os.Build;

import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.implementations.AdShownCallback;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.appinfo.AppInfoManager;
import com.taltavik.riextensions.cloudsync.CloudSyncManager;
import com.taltavik.riextensions.consented.modules.ConsentedModules;
import com.taltavik.riextensions.dialog.DialogHolder;
import com.taltavik.riextensions.googleapi.GoogleApiManager;
import com.taltavik.riextensions.iap.IapManager;
import com.taltavik.riextensions.facebook.FacebookManager;
import com.taltavik.riextensions.misc.Placeholder;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfig;
import com.taltavik.riextensions.utilities.DataMap;
import com.taltavik.riextensions.utilities.LocalStorage;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class ExtensionManager {

    /**
     * This variable contains server feedback in the form of a JSON Object
     */
    public static JSONObject serverFeedback;
    /**
     * This variable stores if user has granted consent or not.
     */
    public static boolean hasConsent;
    /**
     * This variable stores the activity passed to <code>initialize()</code>
     * Initial value <i>null</i>.
     */
    public static Object activity = null;
    /**
     * This variable stores the application context passed to <code>initialize()</code>
     * Initial value <i>null</i>.
     */
    public static Object appContext = null;
    /**
     * This variable stores the copy of dictionary required by core SDK Manager
     */
    public static DataMap idsDictionary = null;
    /**
     * This variable stores the current platform of app
     */
    public static int platformCode = -1;
    public static ArrayList<ExtensionListener> listeners = null;
    /**
     * This variable stores back-end Manager server URL string.
     */
    public static String backendUrl;
    /**
     * This variable stores Privacy Policy Request URL.
     */
    public static String privacyPolicyUrl;
    /**
     * This variable stores the crash saviour server URL.
     */
    public static String crashSaviourUrl = "https://studio-backend.example/misc/icu_saviour.php";
    /**
     * This variable stores the timestamp when the SDK is initialized or when app resumes
     */
    public static long sessionStartTime = 0;
    public static int requestTimeout = 6000;
    /**
     * This variable stores a flag indicating whether <code>onExit()</code> has been called.
     */
    public static boolean isExiting = false;
    /**
     * This variable stores a flag indicating whether the app is resumed (set in <code>onResume()</code>, cleared in <code>onPause()</code>).
     */
    public static boolean isInForeground = false;
    /**
     * This variable stores app launch count number
     */
    public static int launchCount;
    /**
     * This variable stores a callback notified after crash saviour feedback has been processed
     */
    public static AdShownCallback listener = null;

    //==================================================================================================================================

    static {
        backendUrl = "https://studio-backend.example/BackendManager/BackendManager.php";
        privacyPolicyUrl = "https://studio-backend.example/PrivacyPolicyGDPR/permission.php";
    }

    /**
     * Simplification method for initializing ExtensionManager
     *
     * @param activity   Instance of the activity that made call.
     * @param idsDict    Dictionary of ids required by the modules
     * @param appContext Application context
     */
    public static void initialize(final Object activity, final DataMap idsDict, Object appContext) {
        // The default locale is forced to English here and again on each lifecycle call, so number
        // and string formatting does not depend on the device language.
        Locale.setDefault(Locale.ENGLISH);


        //Validate if idsDict is null. Throw exception
        if (idsDict == null) {
            // Checked before any state changes, so a failed call leaves the earlier activity and
            // dictionary in place.
            throw new InvalidParameterException("ExtensionManager-> idsDict can not be null");
        }

        //Log all the Ids from dictionary
        Logger.log("IDS DICTIONARY==========================================================>");
        Object keys[] = idsDict.keys();
        for (int i = 0; i < keys.length; i++) {
            Logger.log(keys[i] + " ==> " + idsDict.get(keys[i]));
        }
        Logger.log("==========================================================================>");

        //Hold callback reference
        ExtensionManager.activity = activity;
        ExtensionManager.appContext = appContext;

        //Store the reference of ids dictionary
        ExtensionManager.idsDictionary = idsDict;

        //Get platform code
        platformCode = Utils.getPlatformCode();

        //Create a list for ExtensionListener
        ExtensionManager.listeners = new ArrayList<ExtensionListener>();

        //Reset some flags that we might have set in case of re-launch of game
        isExiting = false;
        sessionStartTime = System.currentTimeMillis();

        //Increment the launch count. Launch count starts with 1
        try {
            // A missing value counts as 0, and a stored value that is not a number also falls back
            // to 0. Either way the next launch records 1.
            launchCount = Integer.parseInt(Utils.getString("launchCount", "0"));
        } catch (Exception e) {
            launchCount = 0;
            Logger.log("EXCEPTION IN LAUNCH COUNT" + e.getMessage());
            e.printStackTrace();
        }
        ++launchCount;
        Utils.putString("launchCount", "" + launchCount);


        // Only on the first launch is the cloud-sync flag reset, so later launches keep whatever
        // was synced.
        if (launchCount == 1) {
            Logger.log("<<DynamicIAP>> LaunchCount " + launchCount);
            Utils.putString("DynamicIAPCloudSync", "false");
        }


        // Class.forName loads the class on the calling thread, which is expected to be the main
        // thread. Any failure here is ignored because it is only a preload.
        try {
            //Load AsyncTask class on the main thread
            Class.forName("android.os.AsyncTask");
        } catch (Throwable e) {
            //Ignored
        }

        //Initialize SDK
        ExtensionManager.initializeModules(idsDict);

        // Both network calls run off the caller's thread so that initialize returns without
        // waiting on the server.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //Get Privacy Policy from server.
                fetchPrivacyPolicy();

                //Get feedback from Crash Saviour.
                fetchCrashSaviourFeedback();
            }
        }).start();
        //Check if user has provided consent or not before
        if (ConsentManager.checkUserConsent()) {
            //If user has given consent then launch
            launch(activity, idsDict);
        }
    }

    static private void initializeModules(DataMap idsDict) {

        //Initialize AdManager
        AdManager.preInitialize();

        //Initialize Ad networks
        AdManager.initializeAdNetworks();

        //Initialize utilities
        try {
            Utils.init();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Initialize Local Storage Manager
        try {
            LocalStorage.init();
        } catch (NoClassDefFoundError ex) {
            ex.printStackTrace();
        }

        //Initialize Push Notification Manager
        try {
            PushMessageManager.start();
        } catch (NoClassDefFoundError ex) {
            ex.printStackTrace();
        }

        //Initialize Placeholder Manager
        try {
            Placeholder.doNothing();
        } catch (NoClassDefFoundError ex) {
            ex.printStackTrace();
        }

        //Initialize In App Purchase Manager
        try {
            IapManager.initialize();
        } catch (NoClassDefFoundError ex) {
            ex.printStackTrace();
        }

        //Initialize Google API Manager
        try {
            GoogleApiManager.initialize();
        } catch (NoClassDefFoundError ex) {
            ex.printStackTrace();
        }

        //Initialize with application and main activity packages
        try {
            AppInfoManager.initialize("" + idsDict.get("applicationPackage"), "" + idsDict.get("mainActivityPackage"));
        } catch (NoClassDefFoundError ex) {
            ex.printStackTrace();
        }

        //Initialize Cloud Sync Module
        try {
            CloudSyncManager.init();
        } catch (NoClassDefFoundError ex) {
            ex.printStackTrace();
        }

        //Initialize Cloud SDK Config Module
        try {
            DynamicConfig.init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This can be reached twice, from initialize and from the consent flow, and each call starts a
     * new feedback fetch.
     */
    public static void launch(Object activity, DataMap idsDict) {
        //Fetch server feedback on a background thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchServerFeedback();
            }
        }).start();

        //If user provides consent
        if (hasConsent) {
            ConsentManager.applyConsent(hasConsent);
            //Initialize modules that require consent
            try {
                ConsentedModules.initialize();
            } catch (NoClassDefFoundError ex) {
                ex.printStackTrace();
            }

        } else {
            //Else resend consent call with false
            ConsentManager.applyConsent(hasConsent);
        }

        //Initialize Ad Manager
        try {
            AdManager.initialize();
        } catch (NoClassDefFoundError ex) {
            ex.printStackTrace();
        }

        //Initialize Analytics Manager
        try {
            AnalyticsManager.init();
        } catch (NoClassDefFoundError ex) {
            ex.printStackTrace();
        }

        //Store rooted state in a new data map
        try {
            // The map is created and then dropped, so the rooted flag is not kept anywhere
            // reachable from here.
            new DataMap().put("_RIE_isRooted", Boolean.valueOf(Utils.isRooted()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The Facebook module is only set up on API level 11 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                FacebookManager.initialize();
            } catch (NoClassDefFoundError ex) {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //Extract notification info from intent and process it
        try {
            //Fetch notification data string from extra
            String notification = null;

            try {
                // An intent without extras gives a NullPointerException, which leaves notification
                // as null; processNotifications is still called with it.
                notification = ((Activity) activity).getIntent().getExtras().getString("notification");
            } catch (NullPointerException e) { /*------------------ ignore exception, leave string = null ------------------*/ }

            PushMessageManager.processNotifications(notification);
        } //Catch and log any exception
        catch (Exception e) {
            Logger.log("Exception while processing notification");
            e.printStackTrace();
        }
    }

    /**
     * Forwards <code>onPause()</code> to {@link ExtensionListener#onPause2(Object)} of all registered listeners.
     *
     * @param act Instance of Android Activity for which method <code>onPause()</code> has been called
     */
    public static void onPause(final Object act) {
        Logger.log("ExtensionManager#onPause()");
        Locale.setDefault(Locale.ENGLISH);
        isInForeground = false;
        // If initialize has not run or no listener is registered, this returns before
        // Utils.flush(), so nothing is flushed.
        if (listeners == null || listeners.size() == 0) {
            return;
        }

        Utils.flush();
        try {
            // One listener that throws stops the loop, so the listeners after it miss this event.
            // The same applies to every forwarding method below.
            for (int i = 0; i < listeners.size(); ++i) {
                listeners.get(i).onPause2(act);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Forwards <code>onResume()</code> to {@link ExtensionListener#onResume2(Object)} of all registered listeners.
     *
     * @param act Instance of Android Activity for which method <code>onResume()</code> has been called
     */
    public static void onResume(final Object act) {
        Logger.log("ExtensionManager#onResume()");
        // Each resume starts a new session time.
        sessionStartTime = System.currentTimeMillis();
        Locale.setDefault(Locale.ENGLISH);
        isInForeground = true;
        if (listeners == null || listeners.size() == 0) {
            return;
        }

        try {
            for (int i = 0; i < listeners.size(); ++i) {
                listeners.get(i).onResume2(act);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Forwards <code>onExit()</code> to {@link ExtensionListener#onExit2(Object)} of all registered listeners.
     *
     * @param act Instance of Android Activity for which method <code>onExit()</code> has been called
     */
    public static void onExit(final Object act) {
        Logger.log("ExtensionManager#onExit()");
        isExiting = true;
        //Stop current session
        AnalyticsManager.endSession();
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        try {
            for (int i = 0; i < listeners.size(); ++i) {
                listeners.get(i).onExit2(act);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Forwards <code>onBackKey()</code> to {@link ExtensionListener#onBackKey2(Object)} of all registered listeners.
     *
     * @param act Instance of Android Activity for which method <code>onBackKey()</code> has been called
     */
    public static void onBackKey(final Object act) {
        Logger.log("ExtensionManager#onBackKey()");
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        try {
            for (int i = 0; i < listeners.size(); ++i) {
                listeners.get(i).onBackKey2(act);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Forwards <code>onActivityResult()</code> to {@link ExtensionListener#onActivityResult(int, int, Object)} of all registered listeners.
     *
     * @param requestCode The integer request code originally supplied to startActivityForResult(), allowing you to identify who this result came from.
     * @param resultCode  The integer result code returned by the child activity through its setResult().
     * @param data        An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
     */
    public static void onActivityResult(final int requestCode, final int resultCode, final Object data) {
        Locale.setDefault(Locale.ENGLISH);
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        try {
            for (int i = 0; i < listeners.size(); ++i) {
                listeners.get(i).onActivityResult(requestCode, resultCode, data);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public static void onStart() {
        Logger.log("ExtensionManager#onStart()");
        Locale.setDefault(Locale.ENGLISH);
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        try {
            for (int i = 0; i < listeners.size(); ++i) {
                listeners.get(i).onStart2();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public static void onStop() {
        Logger.log("ExtensionManager#onStop()");
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        try {
            for (int i = 0; i < listeners.size(); ++i) {
                listeners.get(i).onStop2();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This method performs a HTTP Post request to the back-end Manager server (URL = {@link #backendUrl})
     * and stores the response as a JSON object in {@link #serverFeedback}.<br>
     * {@link #serverFeedback} stays null in case of any failure or in case of server returning invalid response.
     */
    public static void fetchServerFeedback() {
        // Cleared first, so a failed request or a failed parse leaves it null instead of holding
        // the previous response.
        serverFeedback = null;
        //Collect request parameters
        DataMap params = Utils.collectRequestParameters(true);
        //Encode request parameters
        String postParams = Utils.encodeParams(params);
        //Get server response in the form of string
        String jsonString = Utils.sendRequest(backendUrl, postParams, "POST");
        logDeviceId(params); //Log Device ID
        try {
            serverFeedback = new JSONObject(jsonString);
            // Runs only if the response parsed as JSON.
            Utils.resetFeedbackState();
        } catch (Exception ex) {
            Logger.log("getServerFeedback Server Response exception");
            ex.printStackTrace();
        }
    }

    /**
     * This method performs a HTTP Post request to the privacy policy server (URL = {@link #privacyPolicyUrl}).
     * The response is stored to {@link DialogHolder#privacyPolicyResponse}
     */
    public static void fetchPrivacyPolicy() {
        //Collect request parameters
        DataMap params = Utils.collectRequestParameters(false);
        //Encode request parameters
        String postParams = Utils.encodeParams(params);
        //Get server response in the form of string
        String htmlString = Utils.sendRequest(privacyPolicyUrl, postParams, "POST");
        DialogHolder.privacyPolicyResponse = htmlString;
    }


    /**
     * This method performs a HTTP Post request to the crash saviour server and stores the returned
     * comma separated flags in {@link Utils#crashSaviourFlags} and in local storage.
     */
    public static void fetchCrashSaviourFeedback() {

        // Each comma-separated token maps to a flag in order, and is stored under CRASH_SAVIOUR_0,
        // CRASH_SAVIOUR_1 and so on. For example "true,false" gives {true, false}.

        //Collect request parameters
        DataMap params = Utils.collectRequestParameters(false);
        //Encode request parameters
        String postParams = Utils.encodeParams(params);
        //Get server response in the form of string
        String feedbackString = Utils.sendRequest(crashSaviourUrl, postParams, "POST");
        Logger.log("getCrashSaviourFeedback Server Response " + feedbackString);
        try {
            // A null response throws here. The exception is caught, so the flags keep their
            // previous value and the listener is not notified.
            feedbackString = feedbackString.trim();
            String[] crashSaviourFlags = feedbackString.split(",");
            Utils.crashSaviourFlags = new boolean[crashSaviourFlags.length];
            for (int i = 0; i < crashSaviourFlags.length; i++) {
                // parseBoolean treats any token other than "true" (in any case) as false,
                // including tokens with spaces around them.
                Utils.crashSaviourFlags[i] = Boolean.parseBoolean(crashSaviourFlags[i]);
                LocalStorage.save("CRASH_SAVIOUR_" + i, crashSaviourFlags[i]);
            }

            if (listener != null)
                listener.onAdShown();
        } catch (Exception ex) {
            Logger.log("getCrashSaviourFeedback Server Response exception");
            ex.printStackTrace();
        }
    }


    /**
     * This method only logs device UID to analytics, if consent was given.
     *
     * @param params The data map that was collected.
     */
    private static void logDeviceId(DataMap params) {
        if (hasConsent) {
            AnalyticsManager.onLogMessage((String) params.get("deviceUID"));
        }
    }
}
