/*
 * Wraps an IabHelper to offer blocking in-app purchases and product queries, driven by lifecycle
 * callbacks from ExtensionManager. initialize reads iap_publickey, builds the helper and starts
 * setup asynchronously. getProductInfo and purchaseProduct first block in waitForInit until the
 * setup callback sets initialized. purchaseProduct launches the purchase flow, then polls until
 * onIabPurchaseFinished, reached through onActivityResult, stores the response code and purchase
 * in static fields. It then verifies the purchase with a server and shows a result dialog. All
 * state is static and describes a single purchase at a time; onExit2 disposes the helper.
 */
package com.taltavik.riextensions.iap;

import android.app.Activity;
import android.content.Intent;

import com.taltavik.riextensions.ExtensionListener;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.util.IabHelper;
import com.taltavik.riextensions.iap.util.IabResult;
import com.taltavik.riextensions.iap.util.Inventory;
import com.taltavik.riextensions.iap.util.Purchase;
import com.taltavik.riextensions.iap.util.SkuDetails;
import com.taltavik.riextensions.ui.dialog.DialogBase;
import com.taltavik.riextensions.ui.dialog.DialogManager;
import com.taltavik.riextensions.ui.dialog.widget.LoadingDialog;
import com.taltavik.riextensions.utilities.DataMap;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Manage IAP related calls
 */
public class IapManager implements ExtensionListener, IabHelper.OnIabPurchaseFinishedListener {
    /** The purchase validation server; a setting, so runs and tests can point it elsewhere. */
    public static String validationUrl = "http://validation.example/iap/validate_iap/validate.php";

    private static IapManager instance;
    /**
     * Set true by the setup callback whether setup succeeded or failed, so waitForInit stops once
     * setup answers either way; only initialize sets it back to false.
     */
    public static boolean initialized;
    private static Activity activity;
    private static IabHelper billingHelper;
    /**
     * Holds the raw billing response of the last purchase flow, or -1 while a purchase is pending;
     * getResponseCode maps it to the extension's codes.
     */
    private static int responseCode;
    public static boolean purchaseInProgress;
    public static DialogBase listener;
    private static boolean cancelled = false;
    private static boolean purchaseDone;
    private static Purchase lastPurchase;

    private IapManager() {
    }

    private static IapManager getInstance() {
        if (instance == null) {
            instance = new IapManager();
        }
        return instance;
    }

    public static void initialize() {
        Logger.log("IAP init");
        initialized = false;
        purchaseInProgress = false;
        cancelled = false;
        // The listener is registered before the key check, so lifecycle callbacks arrive even when
        // billing is never set up.
        ExtensionManager.listeners.add(new IapManager());

        try {
            // Without a key, billingHelper stays null, which the query and purchase methods check
            // for, and initialized stays false.
            if (ExtensionManager.idsDictionary.get("iap_publickey") == null) {
                Logger.log("iap_publickey NOT FOUND !!!");
            } else {
                Logger.log("init IAP");
                activity = (Activity) ExtensionManager.activity;
                String publicKey = (String) ExtensionManager.idsDictionary.get("iap_publickey");

                billingHelper = new IabHelper(activity, publicKey);

                billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {
                        // A null result is treated as a successful setup.
                        if (result != null && !result.isSuccess()) {
                            Logger.log("In-app Billing setup FAILED!!!!");
                        } else {
                            Logger.log("In-app Billing is set up OK");
                        }
                        initialized = true;
                        if (billingHelper != null)
                            billingHelper.enableDebugLogging(true);

                    }
                });


                ExtensionManager.listeners.add(IapManager.getInstance());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.logException("IAP->init", e);
        }

    }

    /**
     * Returns one ProductInfo per id in input order, with purchase details filled in only for ids
     * the inventory holds a purchase for. Returns null if billing was never set up or if any step
     * throws. Blocks until setup has finished.
     */
    public static ProductInfo[] getProductInfo(String[] productIds) {
        Logger.log("IAP getProductInfoById");
        // No billing was set up (no Android layer, or no iap_publickey): nothing to ask.
        if (billingHelper == null) return null;
        waitForInit();

        ProductInfo[] productInfoArray = null;
        try {

            List<String> skuList = new ArrayList<String>();
            for (int i = 0; i < productIds.length; i++) {
                skuList.add(productIds[i]);
            }

            // Inventory info loaded
            Inventory inventory = billingHelper.queryInventory(true, skuList);
            productInfoArray = new ProductInfo[productIds.length];
            for (int k = 0; k < productIds.length; k++) {
                SkuDetails skuInfo = inventory.getSkuDetails(productIds[k]);

                String item_id = skuInfo.getSku();
                String item_type = skuInfo.getType();
                String price = skuInfo.getPrice();
                String description = skuInfo.getDescription();
                String title = skuInfo.getTitle();

                // purchase info
                Purchase purchaseRecord = inventory.getPurchase(productIds[k]);
                PurchaseInfo purchaseInfo = null;
                if (purchaseRecord != null) {
                    purchaseInfo = new PurchaseInfo(purchaseRecord.getItemType(),
                            purchaseRecord.getSku(),
                            purchaseRecord.getPurchaseTime(),
                            purchaseRecord.getPurchaseState(),
                            purchaseRecord.getDeveloperPayload(),
                            purchaseRecord.getOrderId(),
                            purchaseRecord.getToken(),
                            purchaseRecord);
                }
                ProductInfo productInfo = new ProductInfo(title, item_id, description, item_type, price, purchaseInfo);
                productInfoArray[k] = productInfo;
            }

        } catch (Throwable e) {
            e.printStackTrace();
            Utils.logException("IAP->getProductInfoById", e);
            // A failure on any id discards the entries already built, so callers get null rather
            // than a partial array.
            productInfoArray = null;
        }

        return productInfoArray;
    }


    /**
     * Blocks the calling thread through the whole purchase flow and server check, then returns the
     * verified purchase or null. After a null, getResponseCode gives the reason, for example 102
     * after the user cancels.
     */
    public static PurchaseInfo purchaseProduct(String id, String developerPayload) {
        Logger.log("IAP purchaseProduct");
        if (billingHelper == null) {
            responseCode = IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
            return null;
        }
        waitForInit();

        PurchaseInfo purchaseInfo = null;
        try {
            // These are cleared before launching, so the loop below waits for this flow's callback
            // and never reuses an earlier purchase.
            purchaseDone = false;
            responseCode = -1;
            lastPurchase = null;
            billingHelper.launchPurchaseFlow(activity, id, "inapp", 100, getInstance(), developerPayload);

            // Polls once per second with no time limit; it returns only after
            // onIabPurchaseFinished has run.
            while (!purchaseDone) {
                Utils.sleep(1000);
            }

            // Analytics
            DataMap dataMap = new DataMap();
            dataMap.put("product ID", id);
            if (lastPurchase == null) {
                dataMap.put("purchaseStatus", "null");
            } else {
                dataMap.put("purchaseStatus", lastPurchase.getPurchaseState());
            }

            AnalyticsManager.logCountedEvent("RIE_IAP_purchase", dataMap, false);

            boolean alreadyOwned = false;
            // an already owned item comes back without a purchase, so it is looked up in the inventory (103 = already owned)
            if (lastPurchase == null && getResponseCode() == 103) {
                // Re-enters getProductInfo, which waits for setup again and queries the inventory
                // for this single id; if that returns null, the purchase stays null and the
                // failure dialog follows.
                ProductInfo[] productInfoArray = getProductInfo(new String[]{id});
                if (productInfoArray != null) {
                    lastPurchase = (Purchase) productInfoArray[0].purchaseInfo.purchase;
                    alreadyOwned = true;
                }
            }

            if (lastPurchase == null) {
                // 102 = cancelled by the user
                if (getResponseCode() == 102) {
                    DialogManager.showDialog(9999, "Failed", "Purchase cancelled.", new String[]{"Ok"}, null, null);
                } else {
                    DialogManager.showDialog(9999, "Failed", "Purchase Failed, if this is an error, please contact us at support@company.example", new String[]{"Ok"}, null, null);
                }
            } else {

                // Already owned items are verified too, and a purchase that fails verification
                // returns null even though the store reported it.
                if (verifyPurchase(lastPurchase)) {
                    // it means verified purchase
                    if (alreadyOwned) {
                        DialogManager.showDialog(9999, "Success", "You have already purchased this item.", new String[]{"Ok"}, null, null);
                    } else {
                        DialogManager.showDialog(9999, "Success", "Purchase Successful, Thank you!", new String[]{"Ok"}, null, null);
                    }

                    // we will return the last recorded purchase
                    purchaseInfo = new PurchaseInfo(lastPurchase.getItemType(),
                            lastPurchase.getSku(),
                            lastPurchase.getPurchaseTime(),
                            lastPurchase.getPurchaseState(),
                            lastPurchase.getDeveloperPayload(),
                            lastPurchase.getOrderId(),
                            lastPurchase.getToken(), lastPurchase);
                } else {
                    DialogManager.showDialog(9999, "Failed", "Purchase Failed, if this is an error, please contact us at support@company.example", new String[]{"Ok"}, null, null);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            Utils.logException("IAP->purchaseProduct", e);
        }

        return purchaseInfo;
    }


    /**
     * Each call logs the raw code and returns the mapped one; for example, raw 7 gives 103.
     */
    public static int getResponseCode() {
        Logger.log("IAP getReponseCode, ActualResponse = " + responseCode);
        return mapResponseCode(responseCode);
    }


    /**
     * Returns at once once setup has answered; before that it sleeps in one-second steps and
     * blocks the caller.
     */
    private static void waitForInit() {
        if (!initialized) {
            Logger.log("IAP not initialized, waiting...");
        }

        while (!initialized) {
            Utils.sleep(1000);
        }

        cancelled = false;
    }

    // billing response codes to the extension's own codes
    private static int mapResponseCode(int iapResponseCode) {
        // For example, raw 1 becomes 102 and raw 7 becomes 103; any code not listed, including the
        // pending value -1, becomes 105.
        switch (iapResponseCode) {
            case 0:
                return 101;
            case 1:
                return 102;
            case 7:
                return 103;
            case 8:
                return 104;

            default:
                return 105;
        }
    }

    /**
     * Shows a loading dialog while it posts the purchase's package, sku, order id and payload to
     * validationUrl. Returns false only when no network is available or the parsed
     * is_valid_purchase value does not equal the string "1".
     */
    private static boolean verifyPurchase(Purchase purchase) {
        DialogBase spinnerDialog = new LoadingDialog(0);
        spinnerDialog.setMessage("Please wait...");
        spinnerDialog.setVisible(true);

        boolean result = true;
        if (!Utils.isNetworkAvailable()) {
            DialogManager.showDialog(-1, "Error", "Please check your internet connection", new String[]{"OK"}, null, null);
            spinnerDialog.setVisible(false);
            result = false;
        } else {
            Logger.log("Utility.java >>> Verifying purchase");
            String payload = purchase.getDeveloperPayload();
            // An empty or missing payload is replaced by the default from Utils, so the server
            // always receives one.
            if (payload == null || payload.equals("")) {
                payload = Utils.getDefaultDeveloperPayload();
            }

            String params = "app_id=" + purchase.getPackageName()
                    + "&product_id=" + purchase.getSku()
                    + "&purchase_id=" + purchase.getOrderId()
                    + "&developer_payload=" + payload;

            String response = Utils.httpRequest(validationUrl, params, "POST");

            // The spinner is hidden on both paths: here after the request, and above when there is
            // no network.
            spinnerDialog.setVisible(false);


            // no answer or an unreadable answer from the server counts as valid
            if (response == null) {
                result = true;
            } else {
                try {

                    JSONObject json = new JSONObject(response);
                    if (json.get("is_valid_purchase").equals("1")) {
                        Logger.log("Verifying purchase successful");
                        result = true;
                    } else {
                        Logger.log("Verifying purchase failed");
                        result = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = true;
                }
            }


        }

        return result;
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        try {
            // These writes release the polling loop in purchaseProduct; responseCode and
            // lastPurchase are set before purchaseDone, so they are in place when the loop stops.
            responseCode = result.getResponse();
            lastPurchase = purchase;
            purchaseDone = true;
            Logger.log("<<IAP Debug>> onIapPurchaseFinished ResponseCode = " + responseCode + " Purchase = " + lastPurchase);

            DataMap dataMap = new DataMap();
            if (purchase != null) {
                dataMap.put("productID", purchase.getPackageName());
                dataMap.put("purchaseStatus", purchase.getPurchaseState());
                dataMap.put("purchaseTime", purchase.getPurchaseTime());
            } else {
                dataMap.put("productID", "null");
            }
            AnalyticsManager.logCountedEvent("RIE_IAP_Purchase_finished", dataMap, false);

        } catch (Exception e) {
            Logger.log("IAP_DEBUG: onIabPurchaseFinished " + e);
            e.printStackTrace();
        }
    }

    @Override
    public void onPause2(Object data) {

    }

    @Override
    public void onResume2(Object data) {
        // Unless a purchase was marked in progress, a resume hides the listener dialog and sets
        // cancelled. The flag is cleared on every resume, so one mark covers only one resume.
        if (!purchaseInProgress) {
            if (listener != null) {
                listener.setVisible(false);
                cancelled = true;
            }
        }
        purchaseInProgress = false;
    }

    @Override
    public void onBackKey2(Object data) {

    }

    @Override
    public void onExit2(Object data) {
        // After this, billingHelper is null, so queries return null and purchases report billing
        // unavailable until initialize runs again.
        try {
            if (billingHelper != null) {
                billingHelper.dispose();
            }
            billingHelper = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {
        // Every activity result goes to the helper, which ends a purchase flow by calling
        // onIabPurchaseFinished; any error, including a disposed helper, is only printed.
        try {
            Logger.log("IAP onActivityResult " + requestCode);
            billingHelper.handleActivityResult(requestCode, resultCode, (Intent) data);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onStart2() {

    }

    @Override
    public void onStop2() {

    }
}
