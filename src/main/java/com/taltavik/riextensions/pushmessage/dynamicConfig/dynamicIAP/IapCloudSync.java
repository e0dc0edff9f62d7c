/*
 * Collects the output id pairs of every product entry into saveData, then on a background thread
 * asks the store which of those products have a purchase and passes the pairs of purchased ones to
 * the DynamicConfig listener. start replaces any earlier instance and syncs at once. Completion is
 * reported to DynamicIAPManager.instance, so DynamicIAPManager.init must create that instance
 * before calling start.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.riextensions.iap.IapManager;
import com.taltavik.riextensions.iap.ProductInfo;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfig;
import com.taltavik.riextensions.utilities.DataMap;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class IapCloudSync {
    private static JSONArray iapArray;
    public static IapCloudSync instance;
    /**
     * Product id mapped to a DataMap of its output id pairs; syncWithStore removes the products
     * that the store reports as not purchased.
     */
    private DataMap saveData = new DataMap();

    public static void start(JSONArray iapArray) {
        IapCloudSync.iapArray = null;
        instance = null;
        IapCloudSync.iapArray = iapArray;
        instance = new IapCloudSync();
        instance.sync();
    }

    private IapCloudSync() {}

    /**
     * Every path, success or failure, ends in onCloudSyncComplete, which applies the config only
     * once.
     */
    private void sync() {
        if (iapArray != null) {
            try {
                JSONObject iapObject;
                for (int i = 0; i < iapArray.length(); i++) {
                    iapObject = iapArray.getJSONObject(i);
                    parseProduct(iapObject);
                }
                syncWithStore();
            } catch (Exception e) {
                e.printStackTrace();
                log("Exception onCloudSyncComplete");
                DynamicIAPManager.instance.onCloudSyncComplete();
            }
        } else {
            log("Json null onCloudSyncComplete");
            DynamicIAPManager.instance.onCloudSyncComplete();
        }
    }

    /**
     * Entries lacking either key are skipped; "coins|100" stores coins→100 under the product id,
     * and an error in one entry is printed while the other entries still parse.
     */
    private void parseProduct(JSONObject iapObject) {
        if (iapObject != null) {
            try {
                String productId;
                if (iapObject.has("iap_product_id") && iapObject.has("output_ids")) {
                    productId = iapObject.getString("iap_product_id");
                    JSONArray jsonArray = iapObject.getJSONArray("output_ids");
                    DataMap InnerSaveData = new DataMap();
                    for (int j = 0; j < jsonArray.length(); j++) {
                        String[] values = jsonArray.getString(j).split("\\|");
                        InnerSaveData.put(values[0], values[1]);
                    }
                    saveData.put(productId, InnerSaveData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the store lookup off the calling thread. Products returned with no purchase are
     * removed, while ids the store does not return stay in saveData, and the listener is called
     * only if any pairs remain. The "DynamicIAPCloudSync" flag is saved before completion is
     * reported, and an exception skips both the listener and the flag.
     */
    private void syncWithStore() {
        new Thread(new Runnable() {
            public void run() {

                try {
                    Object[] arr = saveData.keys();
                    String[] allKeys = new String[arr.length];
                    for (int i = 0; i < arr.length; i++) {
                        allKeys[i] = (String) arr[i];
                    }
                    ProductInfo[] productsInfo = IapManager.getProductInfo(allKeys);
                    for (int i = 0; productsInfo != null && i < productsInfo.length; i++) {
                        if (productsInfo[i].purchase == null)
                            saveData.remove(productsInfo[i].productId);
                    }
                    if (!saveData.map.isEmpty())
                        DynamicConfig.listener.onConfigUpdated(saveData);
                    log("SaveData onCloudSyncComplete");
                    Utils.saveString("DynamicIAPCloudSync", "true");
                    DynamicIAPManager.instance.onCloudSyncComplete();
                } catch (Exception e) {
                    log("Exception onCloudSyncComplete");
                    DynamicIAPManager.instance.onCloudSyncComplete();
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void log(String msg) {
        Logger.log("<<IAPCloudSync>> " + msg);
    }
}
