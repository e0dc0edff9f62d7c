/*
 * Builds one dynamic IAP offer from its config entry. The constructor parses attributes, fetches
 * or copies the listed files into a folder under DynamicIAPManager.dynamicIapDir, and reads icon
 * settings, printing JSON errors instead of throwing them. Spot setup is kept in spotConfig under
 * the "spot", "fcfs" and "icon_spot" keys, with a state per plain spot in spotStates.
 * hasSpotInState and isShownOnIcon test that setup against the current spot and the product
 * states. Store name, price and currency arrive later through setItemInfo.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.riextensions.utilities.DataMap;
import com.taltavik.riextensions.utilities.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicIAPProduct {

    /**
     * Spot arrays keyed "spot" for plain ids, "fcfs" for ids split from one "|"-joined entry, and
     * "icon_spot" for icon spots.
     */
    public DataMap spotConfig = new DataMap();
    /**
     * Pairs taken from output_ids entries written as "key|value".
     */
    public DataMap outputIds = new DataMap();
    public File atlasFile;
    public File skelFile;
    public File pngFile;
    public File jsonFile;
    public File iconFile;
    public int maximumLaunchCount;
    public String conditionId;
    public String productId;
    /**
     * Milliseconds left until expire_time at parse time: negative once it has passed, 0 when it is
     * absent.
     */
    public long expireTime;
    public String priceBone;
    public String timeBone;
    public int delaySeconds;
    public String itemName;
    public String itemPrice;
    public String itemCurrency;
    public float positionX;
    public float positionY;
    public float importScale;
    public float scale;
    public float priceFontScale;
    public float timeFontScale;
    public float iconX;
    public float iconY;
    public float iconScale;
    public float iconImportScale;
    public String animation;
    public State currentState;
    public State enabledState;
    public DataMap spotStates;
    public String assetId;
    /**
     * The entry inside the manager's config; canLaunch writes launch counters into it.
     */
    JSONObject jsonObject;
    boolean lastChance;
    boolean stayAlive = false;
    private String currentSpotId;

    /**
     * parseAttributes must run before downloadFiles, which builds paths from assetId. A JSON error
     * in one step skips the later ones, so a missing "files" array leaves the file fields and icon
     * settings unset.
     */
    public DynamicIAPProduct(JSONObject jsonObject, String productId) {
        this.productId = productId;
        this.jsonObject = jsonObject;
        spotStates = new DataMap();
        currentState = State.IDLE;
        enabledState = State.IDLE;
        try {
            parseAttributes(jsonObject.getJSONObject("attributes"));
            downloadFiles(jsonObject.getJSONArray("files"));
            parseIcon(jsonObject.getJSONObject("icon"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseAttributes(JSONObject attributes) {
        if (productId != null)
            try {
                // Example: an expire_time 60000 ms past the current clock gives expireTime 60000.
                // The launch limits come from the top-level entry and the other fields from
                // attributes.
                if (jsonObject.has("expire_time"))
                    expireTime = jsonObject.getLong("expire_time") - System.currentTimeMillis();
                if (jsonObject.has("delay"))
                    delaySeconds = Integer.parseInt(jsonObject.getString("delay"));
                if (jsonObject.has("maximum_launch_count"))
                    maximumLaunchCount = Integer.parseInt(jsonObject.getString("maximum_launch_count"));
                // animation is required: if it is missing, the JSON error skips every attribute
                // after this line.
                animation = attributes.getString("animation");
                if (attributes.has("last_chance"))
                    lastChance = Boolean.parseBoolean(attributes.getString("last_chance"));
                if (attributes.has("spot")) {
                    JSONArray jsonArray = attributes.getJSONArray("spot");
                    if (jsonArray != null) {
                        String[] spots = new String[jsonArray.length()];
                        int j = 0;
                        // An entry containing "|" is split into the fcfs list, and a later such
                        // entry replaces it. Other entries fill spots in order and start IDLE, so
                        // ["a","b|c","d"] gives spot {a,d} and fcfs {b,c}.
                        for (int i = 0; i < jsonArray.length(); i++)
                            if (jsonArray.getString(i) != null && jsonArray.getString(i).contains("|")) {
                                spotConfig.put("fcfs", jsonArray.getString(i).split("\\|"));
                            } else if (jsonArray.getString(i) != null) {
                                spots[j] = jsonArray.getString(i);
                                spotStates.put(jsonArray.getString(i), State.IDLE);
                                j++;
                            }
                        // Only the j filled slots are kept, without the null slots after them.
                        if (j > 0)
                            spotConfig.put("spot", Arrays.copyOf(spots, j));
                    } else
                        enabledState = State.ENABLED;
                }
                if (attributes.has("position")) {
                    // position is "x,y", such as "0.5,0.25". A value without a comma throws an
                    // index exception, which is not a JSONException and so propagates out of the
                    // constructor.
                    positionX = Float.parseFloat(attributes.getString("position").split(",")[0]);
                    positionY = Float.parseFloat(attributes.getString("position").split(",")[1]);
                }
                if (attributes.has("import_scale"))
                    importScale = Float.parseFloat(attributes.getString("import_scale"));
                if (attributes.has("scale"))
                    scale = Float.parseFloat(attributes.getString("scale").split(",")[0]);
                if (attributes.has("priceBone"))
                    priceBone = attributes.getString("priceBone");
                if (attributes.has("price_font_scale"))
                    priceFontScale = Float.parseFloat(attributes.getString("price_font_scale"));
                if (attributes.has("timeBone"))
                    timeBone = attributes.getString("timeBone");
                if (attributes.has("time_font_scale"))
                    timeFontScale = Float.parseFloat(attributes.getString("time_font_scale"));
                if (attributes.has("stayAlive"))
                    stayAlive = attributes.getBoolean("stayAlive");
                // The text "null", in any case, leaves conditionId null.
                if (attributes.has("condition_id") && !attributes.getString("condition_id").equalsIgnoreCase("null"))
                    conditionId = attributes.getString("condition_id");
                if (attributes.has("output_ids")) {
                    JSONArray outputIdsArray = attributes.getJSONArray("output_ids");
                    for (int i = 0; i < outputIdsArray.length(); i++) {
                        String[] values = outputIdsArray.getString(i).split("\\|");
                        // Example: "coins|100" stores coins→100; text after a second "|" is
                        // dropped.
                        outputIds.put(values[0], values[1]);
                    }
                }

                // The literal text "null" is treated as no asset id.
                if (attributes.has("asset_id") && !attributes.getString("asset_id").equals("null")) {
                    assetId = attributes.getString("asset_id");
                } else assetId = "";

            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    /**
     * Saves each URL as dynamicIapDir/assetId/<last path segment>, skipping files that already
     * exist, and copies entries starting with "assets/" from app assets instead. A path outside
     * the bundle dir, or a failed copy or download, returns at once and leaves the skeleton and
     * icon File fields null.
     */
    private void downloadFiles(JSONArray files) {
        String local;
        try {
            for (int i = 0; i < files.length(); i++) {
                String url = files.getString(i);
                // Example: a URL ending in "/skeleton.png" with assetId "x1" maps to
                // dynamicIapDir/x1/skeleton.png.
                local = DynamicIAPManager.dynamicIapDir + "/" + assetId + "/" + url.substring(url.lastIndexOf('/') + 1);
                // Without an asset id, files go straight into the bundle directory, as do the
                // skeleton paths below (an empty segment).
                if (assetId == null || assetId.equals("") || assetId.equals("null")) {
                    local = DynamicIAPManager.dynamicIapDir + "/" + url.substring(url.lastIndexOf('/') + 1);
                }
                File file = new File(local);
                // Example: assetId "../other", or a last segment of "..", resolves outside the
                // bundle folder and stops the method.
                if (!isInsideBundleDir(file)) {
                    DynamicIAPManager.log("Invalid file path " + url);
                    return;
                }

                if (!file.exists()) {
                    if (url.startsWith("assets/")) {
                        if (!Utils.copyAsset(url, local)) {
                            DynamicIAPManager.log("Failed to copy file " + url);
                            return;
                        }
                    } else {
                        if (!Utils.downloadFile(url, local)) {
                            DynamicIAPManager.log("Failed to download file " + url);
                            return;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // These names are fixed under the asset folder; whether each file exists is not checked
        // here.
        atlasFile = new File(DynamicIAPManager.dynamicIapDir + "/" + this.assetId + "/skeleton.atlas");
        pngFile = new File(DynamicIAPManager.dynamicIapDir + "/" + this.assetId + "/skeleton.png");
        jsonFile = new File(DynamicIAPManager.dynamicIapDir + "/" + this.assetId + "/skeleton.json");
        skelFile = new File(DynamicIAPManager.dynamicIapDir + "/" + this.assetId + "/skeleton.skel");
        iconFile = new File(DynamicIAPManager.dynamicIapDir + "/" + this.assetId + "/icon.png");
    }

    /**
     * Appending File.separator to the base makes the bundle dir itself, and a sibling that shares
     * its prefix such as "dynamiciap2", fail the check. A null dir becomes the path "null" through
     * String.valueOf, and an IOException counts as outside.
     */
    private static boolean isInsideBundleDir(File file) {
        try {
            String base = new File(String.valueOf(DynamicIAPManager.dynamicIapDir)).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * All icon keys are required: position as "x,y", scale, import_scale and spot. The first
     * missing key stops parsing, and icon_spot is stored only if at least one spot entry was read.
     */
    private void parseIcon(JSONObject icon) {
        try {
            iconX = Float.parseFloat(icon.getString("position").split(",")[0]);
            iconY = Float.parseFloat(icon.getString("position").split(",")[1]);
            iconScale = Float.parseFloat(icon.getString("scale"));
            iconImportScale = Float.parseFloat(icon.getString("import_scale"));
            JSONArray spotArray = icon.getJSONArray("spot");
            String[] spots = new String[spotArray.length()];
            int j = 0;
            for (int i = 0; i < spotArray.length(); i++)
                if (spotArray.getString(i) != null) {
                    spots[i] = spotArray.getString(i);
                    j++;
                }
            if (j > 0)
                spotConfig.put("icon_spot", spots);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the store name, price and currency that fetchPurchaseInfo put into the map.
     */
    void setItemInfo(DataMap itemInfo) {
        itemName = itemInfo.get("iap_item_name").toString();
        itemPrice = itemInfo.get("iap_item_price").toString();
        itemCurrency = itemInfo.get("iap_item_currency").toString();
    }

    /**
     * True when the current spot is listed in icon_spot and either that spot's own state or the
     * product's currentState is SHOWN; && binds tighter than ||, which makes the two state tests
     * alternatives.
     */
    public boolean isShownOnIcon() {
        if (spotConfig.containsKey("icon_spot")) {
            String[] spots = (String[]) spotConfig.get("icon_spot");
            for (String spot : spots) {
                if (spot.equalsIgnoreCase(currentSpotId) && (spotStates.containsKey(currentSpotId) && spotStates.get(currentSpotId) == State.SHOWN || currentState == State.SHOWN)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks "spot" entries against their own state in spotStates, then "fcfs" entries against
     * currentState. If neither matches, a product that is ENABLED with stayAlive counts as being
     * in any asked state.
     */
    boolean hasSpotInState(State state) {
        if (spotConfig.containsKey("spot")) {
            String[] spots = (String[]) spotConfig.get("spot");
            for (String spot : spots) {
                if (spot.equalsIgnoreCase(currentSpotId) && spotStates.containsKey(currentSpotId) && spotStates.get(currentSpotId) == state) {
                    return true;
                }
            }
        }
        if (spotConfig.containsKey("fcfs")) {
            String[] spots = (String[]) spotConfig.get("fcfs");
            for (String spot : spots) {
                if (spot.equalsIgnoreCase(currentSpotId) && currentState == state)
                    return true;
            }
        }
        return enabledState == State.ENABLED && stayAlive;
    }

    public enum State {
        IDLE,
        ENABLED,
        SHOWN,
        PURCHASED,
        SHOWING,
        MINIMIZED
    }
}
