/*
 * Turns the dynamic IAP config into DynamicIAPProduct objects and hands them to the listener from
 * DynamicConfig, keeping its state in statics around one shared instance. init clears that state,
 * stores the incoming config, resolves the dynamiciap bundle dir and starts IapCloudSync, whose
 * completion calls onCloudSyncComplete. That call applies the config once per init.
 * mergeSavedConfig chooses the incoming or the saved copy by signature, loadProducts builds
 * productMap, and fetchPurchaseInfo on a background thread adds store prices, drops purchased
 * products, routes the rest through handleProduct and registers the manager. Launch counters live
 * inside the config JSON and are persisted with saveConfig.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.riextensions.iap.IapManager;
import com.taltavik.riextensions.iap.ProductInfo;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfig;
import com.taltavik.riextensions.utilities.DataMap;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicIAPManager extends DynamicConfig {

    /**
     * Current config; mergeSavedConfig may swap it for the saved copy, and it is stored under
     * "iap_dynamic_config".
     */
    public static JSONObject config;
    public static DynamicIAPManager instance;
    /**
     * Products by iap_product_id, filled by loadProducts; fetchPurchaseInfo removes the ones
     * already purchased.
     */
    public static DataMap productMap = null;
    /**
     * Condition ids of products waiting on a condition, each followed by "|", such as "a|b|".
     */
    public static String pendingIds = "";
    public static ArrayList<DynamicIAPProduct> pendingProducts = null;
    private static boolean syncDone = false;
    /**
     * Lets canLaunch lower maximumLaunchCount at most once per init, for the first product that
     * reaches that branch.
     */
    private static boolean launchCountDecremented = false;
    public static String dynamicIapDir;

    /**
     * The order matters here: statics are cleared before getInstance so that a fresh instance is
     * built. config, dynamicIapDir and params are set before IapCloudSync.start because sync can
     * reach onCloudSyncComplete before start returns. An exception from start is printed and
     * leaves syncDone false.
     */
    public static void init(JSONObject config, JSONArray iap_product_IDs) {
        log("init called");

        instance = null;
        launchCountDecremented = false;
        DynamicIAPManager.productMap = new DataMap();
        DynamicIAPManager.pendingProducts = new ArrayList<>();
        DynamicIAPManager.pendingIds = "";
        DynamicIAPManager.config = null;
        DynamicIAPManager.dynamicIapDir = null;
        syncDone = false;
        instance = getInstance();
        DynamicIAPManager.config = config;
        dynamicIapDir = getBundleDir("dynamiciap");
        instance.params = new DataMap();
        try {
            IapCloudSync.start(iap_product_IDs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private DynamicIAPManager() {
    }

    /**
     * Called when cloud sync completes; applies the config once
     */
    public void onCloudSyncComplete() {
        log("OnCloudSyncComplete called");
        // The flag turns every later call into a no-op until the next init resets it.
        if (!syncDone) {
            syncDone = true;
            instance.applyConfig();
        }
    }


    public static DynamicIAPManager getInstance() {
        if (instance == null) {
            instance = new DynamicIAPManager();
        }
        return instance;
    }

    /**
     * Base method to start process of parsing config
     */
    private void applyConfig() {
        try {
            // Merging runs first so that loadProducts reads whichever config the signature check
            // picked; an exception escaping either step is printed.
            mergeSavedConfig();
            loadProducts();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Check if the signature of the current config is different from the saved one.
     * If it is different then clear all saved data and save the current config,
     * otherwise use the saved config
     */
    private void mergeSavedConfig() {
        JSONObject savedConfigJSON = null;
        String savedConfig = Utils.getSavedString("iap_dynamic_config", null);
        if (savedConfig != null)
            try {
                // A saved string that cannot be parsed is printed and treated as absent.
                savedConfigJSON = new JSONObject(savedConfig);
            } catch (Exception e) {
                e.printStackTrace();
            }
        // Cases: if the incoming config has a signature and a saved copy has a different one, the
        // old data is cleared and the incoming config is saved. If the signatures are equal,
        // ignoring case, the saved copy is used, which keeps counters written earlier. If there is
        // no saved copy, the incoming config is saved. A null config falls back to the saved copy,
        // and a config without a signature is kept but not saved here.
        if (config != null && config.has("signature")) {
            try {
                if (savedConfigJSON != null) {
                    if (!savedConfigJSON.getString("signature").equalsIgnoreCase(config.getString("signature"))) {
                        clearSaved(savedConfigJSON);
                        saveConfig();
                    } else {
                        config = savedConfigJSON;
                    }
                } else {
                    saveConfig();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (config == null) {
            if (savedConfigJSON != null) {
                config = savedConfigJSON;
            }
        }
    }

    private static void saveConfig() {
        Utils.saveString("iap_dynamic_config", config.toString());
    }

    /**
     * Does nothing without an "iap_product" array. Otherwise it creates one product per entry,
     * keyed by its iap_product_id, and passes the ids in array order to fetchPurchaseInfo; a JSON
     * error stops at that entry before anything is fetched.
     */
    private void loadProducts() {
        if (config == null || !config.has("iap_product"))
            return;
        try {
            JSONArray products = config.getJSONArray("iap_product");
            String[] productsIds = new String[products.length()];
            for (int i = 0; i < products.length(); i++) {
                JSONObject item = products.getJSONObject(i);
                productsIds[i] = item.getString("iap_product_id");
                DynamicIAPManager.productMap.put(productsIds[i], new DynamicIAPProduct(item, productsIds[i]));
            }
            fetchPurchaseInfo(productsIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The store lookup runs on a new thread. Each result's details string is split on "@", and
     * fields 0, 3 and 4 become the name, price and currency. Result i is looked up in productMap
     * through productsIds[i], so results are matched to ids by request order.
     */
    private void fetchPurchaseInfo(final String[] productsIds) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    ProductInfo[] productsInfo = IapManager.getProductInfo(productsIds);
                    for (int i = 0; productsInfo != null && i < productsInfo.length; i++) {
                        String[] info = productsInfo[i].getDetails().split("@");
                        // A name containing "(" keeps the part from the first "(" onward, so "Gems
                        // (Game)" becomes "(Game)".
                        String itemName = info[0].contains("(") ? info[0].substring(info[0].indexOf("(")) : info[0];
                        String itemPrice = info[3];
                        String itemCurrency = info[4];
                        if (productsInfo[i].purchase != null) {
                            log("removing product because already purchased");
                            DynamicIAPManager.productMap.remove(productsInfo[i].productId);
                        } else {
                            DynamicIAPProduct product = (DynamicIAPProduct) DynamicIAPManager.productMap.get(productsIds[i]);
                            DataMap itemInfo = new DataMap();
                            itemInfo.put("iap_item_name", itemName);
                            itemInfo.put("iap_item_price", itemPrice);
                            itemInfo.put("iap_item_currency", itemCurrency);
                            product.setItemInfo(itemInfo);
                            handleProduct(product, true);
                        }
                    }
                    // Registration and the save of config, including counters changed by
                    // canLaunch, happen after all products are handled; an exception earlier skips
                    // both.
                    DynamicConfig.registerManager(DynamicIAPManager.instance);
                    Utils.saveString("iap_dynamic_config", config.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Does nothing unless canLaunch passes, and then the first matching branch wins. A valid
     * purchase id with spot config registers the product's spots and tells the listener. An idle
     * spot with a condition id queues the product in pendingProducts and pendingIds. An enabled
     * spot, display on the icon, or an idle spot with no condition id sends it to scheduleProduct.
     */
    public void handleProduct(DynamicIAPProduct product, boolean isPurchaseIdValid) {
        if (canLaunch(product)) {
            if (isPurchaseIdValid && product.spotConfig != null) {
                registerSpots(product.spotConfig, product.productId);
                listener.onProductUpdated(product, product.spotConfig != null);
            } else if (product.spotConfig != null && product.hasSpotInState(DynamicIAPProduct.State.IDLE) && product.conditionId != null) {
                pendingProducts.add(product);
                pendingIds += product.conditionId + "|";
            } else if (product.hasSpotInState(DynamicIAPProduct.State.ENABLED) || product.isShownOnIcon()) {
                scheduleProduct(product);
            } else if (product.conditionId == null && product.hasSpotInState(DynamicIAPProduct.State.IDLE)) {
                scheduleProduct(product);
            }
        }
    }

    /**
     * Purchased products never launch. While launches remain and expireTime is not negative, it
     * returns true. A product whose time has run out launches once more if lastChance is set, and
     * "last_chance" is then written as "false" into its JSON and saved. Any other case returns
     * false, and any exception returns true.
     */
    public static boolean canLaunch(DynamicIAPProduct product) {
        try {
            if (product.enabledState == DynamicIAPProduct.State.PURCHASED)
                return false;
            JSONObject jsonObject = product.jsonObject;
            if (product.maximumLaunchCount > 0 && product.expireTime >= 0) {
                if (!launchCountDecremented) {
                    launchCountDecremented = true;
                    product.maximumLaunchCount--;
                    // jsonObject is the entry inside config, so the lowered count is part of what
                    // saveConfig stores: a count of 3 is saved as 2.
                    jsonObject.put("maximum_launch_count", product.maximumLaunchCount);
                    saveConfig();
                }
                return true;
            } else if (product.expireTime < 0 && product.lastChance) {
                jsonObject.put("last_chance", "false");
                saveConfig();
                return true;
            } else
                return false;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Blocks the calling thread with Utils.sleep(delaySeconds) when the product has an idle spot,
     * then notifies the listener with false; exceptions are printed.
     */
    private static void scheduleProduct(DynamicIAPProduct product) {
        try {
            if (product.hasSpotInState(DynamicIAPProduct.State.IDLE)) {
                Utils.sleep(product.delaySeconds);
            }
            listener.onProductUpdated(product, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void log(String msg) {
        Logger.log("<<Dynamic_IAP>> " + msg);
    }

    /**
     * Register the product id under each of the product's spots
     * @param productId : product id added to each spot's list
     */
    public void registerSpots(DataMap productSpot, String productId) {
        // Each value is a String[] of spot keys, and params maps a key to its product id list,
        // which is created on first use. An id already present, ignoring case, is not added again,
        // and null keys are skipped. Example: spots {"shop","home"} for id p1 give shop→[p1] and
        // home→[p1].
        for (Object obj : productSpot.values()) {
            String[] spotsArray = (String[]) obj;
            if (spotsArray != null) {
                for (String key : spotsArray) {
                    if (key != null && params.containsKey(key)) {
                        ArrayList<String> spotProductIds = (ArrayList<String>) params.get(key);
                        boolean add = true;
                        for (String spotProductId : spotProductIds) {
                            if (spotProductId.equalsIgnoreCase(productId)) {
                                add = false;
                                break;
                            }
                        }
                        if (add)
                            spotProductIds.add(productId);
                    } else if (key != null) {
                        ArrayList<String> spotProductIds = new ArrayList<String>();
                        spotProductIds.add(productId);
                        params.put(key, spotProductIds);
                    }
                }
            }
        }
    }

    private void clearSaved(JSONObject saved) {
        // Removes the "dynamiciap" path and the saved config string so that the next saveConfig
        // starts from the incoming config.
        Utils.deleteFile(new File("dynamiciap"));
        Utils.removeSavedString("iap_dynamic_config");
    }
}
