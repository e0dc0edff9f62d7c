/*
 * Fetches a house ad whose content a server chooses and shows it in ServerSideAdActivity. loadAd
 * posts the event id as "adLocation" to serverUrl and reads three arrays from the JSON reply:
 * "render" gives an image URL and text, "action" gives the click URL and the action flag, and
 * "beacon" gives tracking URLs. All of these are kept in instance fields. showAd then POSTs every
 * beacon on a background thread and starts the activity with the text, click URL and beacons as
 * extras. The downloaded bitmap goes through the static cachedBitmap instead, and only a
 * successful loadAd fills the beacons.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.taltavik.riextensions.admanager.AdProvider;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.DataMap;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Allows show ad as configured on a server.
 */
public class ServerSideHouseAd extends AdProvider {
    /** The house-ad server; a setting, so runs and tests can point it elsewhere. */
    public static String serverUrl = "https://www.adserver.example/adManager/serverside/ad.php?gaID=0";

    public Bitmap bitmap = null;
    public String bitmapUrl = null, text = null, clickUrl = null;
    /**
     * Tracking URLs from the "beacon" array; each showAd POSTs them all and also hands them to the
     * activity.
     */
    public String[] beacons = null;
    public boolean actionEnabled = false;
    private boolean pending = false;
    /**
     * Static hand-off slot: launchAdActivity moves the bitmap here rather than putting it in the
     * Intent extras.
     */
    public static Bitmap cachedBitmap;

    public static void init() {
        Logger.log("serversidead init");
    }


    @Override
    public boolean loadAd(String eventId, String adNetwork) {
        boolean result = false;
        Logger.log("cache serversidead ad");
        try {
            DataMap params = Utils.createDataMap(false);
            params.put("adLocation", eventId);
            String json = Utils.encode(params);
            final String response = Utils.httpRequest(serverUrl, json, "POST");
            // A null reply, or one shorter than 10 characters, counts as no ad and leaves result
            // false.
            if (response != null && response.length() >= 10) {
                JSONObject jObject = new JSONObject(response);
                JSONArray content = jObject.getJSONArray("render");
                // Entries of other types are skipped; if several image or text entries arrive, the
                // last of each wins.
                for (int i = 0; i < content.length(); i++) {
                    JSONObject jObject2 = content.getJSONObject(i);
                    String type = jObject2.getString("type");
                    if (type.equals("image")) {
                        bitmapUrl = jObject2.getString("url");
                        Logger.log("-----serverSideAd bitmapUrl = " + bitmapUrl);
                    } else if (type.equals("text")) {
                        text = jObject2.getString("text");
                        Logger.log("-----serverSideAd text = " + text);
                    }
                }
                bitmap = Utils.downloadBitmap(bitmapUrl);
                // An ad needs a downloaded image or some text; text alone with no image still
                // passes.
                if ((bitmapUrl == null || bitmap == null) && text == null) {
                    return false;
                }
                JSONArray action = jObject.getJSONArray("action");
                for (int i = 0; i < action.length(); i++) {
                    JSONObject jObject2 = action.getJSONObject(i);
                    if (jObject2.getString("type").equals("url")) {
                        clickUrl = jObject2.getString("url");
                        Logger.log("----clickUrl in cacheAd = " + clickUrl);
                    }
                    // org.json getString throws when the key is missing, so an action entry
                    // without "action" sends the load to the catch and it fails.
                    if (jObject2.getString("action") != null) {
                        actionEnabled = jObject2.getString("action").equals("1");
                    }
                }
                // A blank click URL rejects the ad even when image and text are present.
                if (clickUrl == null || clickUrl.trim().equals("")) {
                    return false;
                }
                JSONArray beaconArray = jObject.getJSONArray("beacon");
                beacons = new String[beaconArray.length()];

                for (int i = 0; i < beacons.length; i++) {
                    beacons[i] = beaconArray.getString(i);
                }
                result = true;
            }

        } catch (Exception ex) {
            // Any network or JSON error ends here, and the method returns false.
            Logger.log("<<Exception Invalid response for House AD-----!!!!!!");
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public void showAd(String adId) {
        // The beacons run on their own thread, so the activity starts without waiting on the
        // network.
        hitBeacons();
        launchAdActivity();
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void destroy() {

    }


    private void hitBeacons() {
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    // Beacons are POSTed one after another with no body; an exception stops the
                    // remaining ones.
                    for (int i = 0; i < beacons.length; i++) {
                        Utils.httpRequest(beacons[i], null, "POST");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        t.start();
    }

    private void launchAdActivity() {
        Intent i = new Intent((Activity) ExtensionManager.activity, ServerSideAdActivity.class);
        i.putExtra("text", text);
        i.putExtra("clickUrl", clickUrl);
        i.putExtra("beacons", beacons);
        // Clearing the instance field leaves cachedBitmap as the only reference this class keeps.
        cachedBitmap = bitmap;
        bitmap = null;
        ((Activity) ExtensionManager.activity).startActivity(i);

    }


}
