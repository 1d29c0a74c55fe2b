/*
 * Bridges a Cocos2d-x game's native layer to the Google Play Billing client. Static entry points
 * called from native code forward to one lazily created singleton, which is also registered as
 * every billing and Adjust listener. Each request is started on the UI thread, or on a worker
 * thread for the blocking purchase query, and its result arrives in a listener method. That method
 * updates the shared Inventory and reports back through raiseCallbackEvent with an event name and
 * a string payload. init must run and its connection must be ready first; until then each public
 * request reports its failure event at once.
 */
package org.cocos2dx.iaputil;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.adjust.sdk.purchase.ADJPVerificationInfo;
import com.adjust.sdk.purchase.ADJPVerificationState;
import com.adjust.sdk.purchase.AdjustPurchase;
import com.adjust.sdk.purchase.OnADJPVerificationFinished;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.selnovel.utility.AdjustAnalyticsHelper;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONStringer;

/**
 * One object plays every listener role, so each async billing call passes _instance and its answer
 * returns to the matching on... method below, which alone turns it into a native event.
 */
public class AthenaIAPHelper implements PurchasesUpdatedListener,
        PurchaseHistoryResponseListener,
        BillingClientStateListener,
        SkuDetailsResponseListener,
        ConsumeResponseListener,
        OnADJPVerificationFinished {

    /**
     * Event names sent as the callback type through raiseCallbackEvent. The paired data string is
     * an error text, an empty string, one purchase's original JSON, or the whole inventory as
     * JSON, depending on the event.
     */
    private static final String BILLING_NOT_SUPPORTED_CALLBACK = "OnBillingNotSupported";
    private static final String BILLING_SUPPORTED_CALLBACK = "OnBillingSupported";
    private static final String RESTORE_FAILED_CALLBACK = "OnRestoreFailed";
    private static final String RESTORE_FINISHED_CALLBACK = "OnRestoreFinished";
    private static final String QUERY_INVENTORY_FAILED_CALLBACK = "OnQueryInventoryFailed";
    private static final String QUERY_INVENTORY_SUCCEEDED_CALLBACK = "OnQueryInventorySucceeded";
    private static final String QUERY_SKU_DETAILS_FAILED_CALLBACK = "OnQuerySkuDetailsFailed";
    private static final String QUERY_SKU_DETAILS_SUCCEEDED_CALLBACK = "OnQuerySkuDetailsSucceeded";
    private static final String PURCHASE_FAILED_CALLBACK = "OnPurchaseFailed";
    private static final String PURCHASE_SUCCEEDED_CALLBACK = "OnPurchaseSucceeded";
    private static final String CONSUME_PURCHASE_SUCCEEDED_CALLBACK = "OnConsumePurchaseSucceeded";
    private static final String CONSUME_PURCHASE_FAILED_CALLBACK = "OnConsumePurchaseFailed";


    /**
     * Shared between adjustPurchaseTracking and onVerificationFinished. Each in-app purchase
     * overwrites both values, so the verification callback reads those set by the most recent
     * in-app purchase sent for verification.
     */
    private static String _verifyingSkuId = "";
    private static String _verifyingOrderId = "";

    public static final String TAG = "AthenaIAPHelper";
    private BillingClient _billingClient;
    private static AthenaIAPHelper _instance;
    private Activity _currentActivity;
    private boolean _enableDebug = false;
    private String _publicKey;
    /**
     * Created once in initIAP and kept across re-inits. It holds purchases, history records and
     * SkuDetails that later calls such as launchPurchaseFlow and consumeAsync look up by sku.
     */
    private Inventory _inventory = null;
    /**
     * Gates adjustPurchaseTracking in onPurchasesUpdated; nothing in this class changes it from
     * true.
     */
    private boolean _enableAdjustTracking= true;

    /**
     * Created on the first call and reused afterwards, so every static entry point and every
     * listener registration works on the same fields.
     */
    public static AthenaIAPHelper getInstance() {
        if (_instance == null) {
            _instance = new AthenaIAPHelper();
        }

        return _instance;
    }

    public static void enableDebug(boolean isEnable) {
        getInstance()._enableDebug = isEnable;
    }

    /**
     * Must be called before any other request. Readiness is only known once onBillingSetupFinished
     * raises OnBillingSupported.
     */
    public static void init(String tmpPublicKey) {
        getInstance().initIAP(tmpPublicKey);
    }

    /**
     * Returns false until the billing connection is ready, even if the device would support
     * subscriptions.
     */
    public static boolean areSubscriptionsSupported() {
        if (!getInstance().isInited())
            return false;

        return getInstance().isSubscriptionSupport();
    }

    public static void restorePurchases() {
        getInstance().restorePurchasesAsync();
    }

    public static void queryInventory() {
        getInstance().queryInventoryAsync();
    }

    public static void querySkuDetails(String[] itemSkus, String[] subsSkus) {
        getInstance().querySkuDetailsAsync(itemSkus, subsSkus);
    }

    /**
     * Purchases and subscriptions take the same path, because the SkuDetails stored for the sku
     * already carry its type.
     */
    public static void purchaseProduct(String sku, String payload) {
        getInstance().launchPurchaseFlow(sku);
    }

    public static void purchaseSubscription(String sku, String payload) {
        getInstance().launchPurchaseFlow(sku);
    }


    public static void consumeProduct(String sku) {
        getInstance().consumeAsync(sku);
    }

    /**
     * Answers only from the cached inventory, so it reflects the last queryInventory, purchase or
     * consume handled here. Before init it returns false.
     */
    public static boolean hasPurchase(String sku) {
        if (!getInstance().isInited() || getInstance()._inventory == null)
            return false;

        return getInstance()._inventory.hasPurchase(sku);
    }

    private void debugLog(String tmpMessage) {
        if (_enableDebug) {
            Log.d(TAG, "JAVA AthenaIAP " + tmpMessage);
        }
    }

    /**
     * Implemented in native code. It must run on the GL thread, which is why it is reached only
     * through raiseCallbackEvent.
     */
    private static native void onNativeCallback(String callbackType, String tmpData);

    /**
     * Callers run on the UI thread, a worker thread or billing listener threads. Posting to the GL
     * thread gives the native side one thread for every event; the arguments are final so the
     * Runnable can capture them.
     */
    private void raiseCallbackEvent(final String tmpCallbackType, final String tmpCallbackData) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onNativeCallback(tmpCallbackType, tmpCallbackData);
            }
        });
    }

    /**
     * Ready means an activity was captured and the client both exists and reports an open
     * connection. Between startConnection and setup finishing, this returns false.
     */
    private boolean isInited() {
        if (_currentActivity == null || _billingClient == null || !_billingClient.isReady())
            return false;

        return true;
    }

    /**
     * The activity and key are stored before the ready check, so calling init again on a live
     * connection only replaces the public key.
     */
    private void initIAP(String tmpPublicKey) {
        _currentActivity = (Activity) Cocos2dxActivity.getContext();
        _publicKey = tmpPublicKey;

        if (isInited()) {
            return;
        }

        // Builds and connects on the UI thread. Any earlier client is closed first so only one
        // connection is open. startConnection answers later in onBillingSetupFinished or
        // onBillingServiceDisconnected.
        _currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                unbindService();

                try {
                    if (_inventory == null)
                        _inventory = new Inventory();
                    debugLog("Starting setup.");
                    _billingClient = BillingClient.newBuilder(_currentActivity).setListener(_instance).enablePendingPurchases().build();
                    _billingClient.startConnection(_instance);
                } catch (Exception ex) {
                    // Clearing the client keeps isInited false, so later requests fail fast
                    // instead of using a half-built client.
                    _billingClient = null;
                    debugLog("initIAP has an exception: " + ex.getMessage());
                }
            }
        });
    }

    public boolean isSubscriptionSupport() {
        if (_billingClient == null)
            return false;

        BillingResult billingResult = _billingClient.isFeatureSupported(BillingClient.SkuType.SUBS);

        if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
            return true;

        return false;
    }

    /**
     * Nulls the client after closing it. If endConnection throws, the field is left set.
     */
    public void unbindService() {
        if (_billingClient == null)
            return;

        try {
            if (_billingClient.isReady()) {
                _billingClient.endConnection();
            }

            _billingClient = null;
        } catch (Exception ex) {
            debugLog("Error while call _billingClient.endConnection: " + ex.getMessage());
        }
    }

    private void restorePurchasesAsync() {
        if (!isInited()) {
            raiseCallbackEvent(RESTORE_FAILED_CALLBACK, "Billing isn't support. Please init before restorePurchases");
            return;
        }

        // History is cleared before the two queries so a restore lists only freshly returned
        // records. INAPP and SUBS answer separately in onPurchaseHistoryResponse, so
        // OnRestoreFinished can fire twice, the first time with only one type's records.
        _currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    _inventory.getPurchaseHistoryRecordMap().clear();
                    _billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, _instance);
                    _billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, _instance);
                } catch (Exception ex) {
                    debugLog("restorePurchasesAsync has an exception: " + ex.getMessage());
                    raiseCallbackEvent(RESTORE_FAILED_CALLBACK, "restorePurchasesAsync has an exception: " + ex.getMessage());
                }
            }
        });
    }

    private void querySkuDetailsAsync(final String[] itemSkus, final String[] subsSkus) {
        if (!isInited()) {
            raiseCallbackEvent(QUERY_SKU_DETAILS_FAILED_CALLBACK, "Billing isn't support. Please init before querySkuDetails");
            return;
        }

        _currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // A null or zero-length array skips that type. When both are skipped the
                    // request fails without calling the store.
                    boolean isQueryInApp = itemSkus != null && itemSkus.length > 0;
                    boolean isQuerySubs = subsSkus != null && subsSkus.length > 0;

                    if (!isQueryInApp && !isQuerySubs) {
                        raiseCallbackEvent(QUERY_SKU_DETAILS_FAILED_CALLBACK, "Both itemSkus & subsSkus are empty. At least one of them mustn't be empty");
                        return;
                    }

                    // Each non-empty type sends its own request, so onSkuDetailsResponse and its
                    // success event can fire twice, each time with the whole inventory, not just
                    // the new details.
                    if (isQueryInApp) {
                        List<String> list = Arrays.asList(itemSkus);
                        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                                .setType(BillingClient.SkuType.INAPP)
                                .setSkusList(list)
                                .build();
                        _billingClient.querySkuDetailsAsync(skuDetailsParams, _instance);
                    }

                    if (isQuerySubs) {
                        List<String> list = Arrays.asList(subsSkus);
                        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                                .setType(BillingClient.SkuType.SUBS)
                                .setSkusList(list)
                                .build();
                        _billingClient.querySkuDetailsAsync(skuDetailsParams, _instance);
                    }
                } catch (Exception ex) {
                    debugLog("Error querySkuDetailsAsync: " + ex.getMessage());
                    raiseCallbackEvent(QUERY_SKU_DETAILS_FAILED_CALLBACK, "querySkuDetailsAsync has an exception: " + ex.getMessage());
                }
            }
        });
    }

    private void queryInventoryAsync() {
        if (!isInited()) {
            raiseCallbackEvent(QUERY_INVENTORY_FAILED_CALLBACK, "Billing isn't support. Please init before queryInventory");
            return;
        }

        // queryPurchases blocks until the store answers, so it runs on a new worker thread rather
        // than the UI thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    //Check the product purchased
                    Purchase.PurchasesResult inAppResult = _billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    if (inAppResult != null && inAppResult.getPurchasesList() != null) {
                        List<Purchase> listPurchase = inAppResult.getPurchasesList();
                        for (Purchase purchase : listPurchase) {
                            // Purchases are added into the existing map without clearing it first,
                            // so entries added earlier stay unless consume erased them.
                            _inventory.addPurchase(purchase);
                        }
                    }

                    //Check the subscription purchased
                    Purchase.PurchasesResult subsResult = _billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    if (subsResult != null && subsResult.getPurchasesList() != null) {
                        List<Purchase> listPurchase = subsResult.getPurchasesList();
                        for (Purchase purchase : listPurchase) {
                            _inventory.addPurchase(purchase);
                        }
                    }

                    // Acknowledgment requests are only started here. Their results are logged
                    // asynchronously, so the inventory JSON sent below is built without waiting
                    // for them.
                    acknowledgeAllCompletedPurchases();

                    String inventoryJson;
                    try {
                        inventoryJson = inventoryToJson(_inventory);
                    } catch (JSONException e) {
                        raiseCallbackEvent(QUERY_INVENTORY_FAILED_CALLBACK, "Couldn't serialize the inventory");
                        return;
                    }

                    raiseCallbackEvent(QUERY_INVENTORY_SUCCEEDED_CALLBACK, inventoryJson);
                } catch (Exception ex) {
                    debugLog("Error queryInventoryAsync: " + ex);
                    raiseCallbackEvent(QUERY_INVENTORY_FAILED_CALLBACK, "queryInventoryAsync has an exception: " + ex.getMessage());
                }
            }
        }).start();
    }

    /**
     * Runs on the calling thread and needs SkuDetails cached by an earlier querySkuDetails for
     * this sku; without them it fails without opening the store. The purchase result arrives in
     * onPurchasesUpdated.
     */
    private void launchPurchaseFlow(final String sku) {
        if (!isInited()) {
            raiseCallbackEvent(PURCHASE_FAILED_CALLBACK, "Billing isn't support. Please init before launchPurchaseFlow");
            return;
        }

        try {
            SkuDetails skuDetails = _inventory.getSkuDetails(sku);
            if (skuDetails != null) {
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();
                _billingClient.launchBillingFlow(_currentActivity, billingFlowParams);
            } else {
                debugLog("launchPurchaseFlow failed. Cannot find SkuDetails of sku: " + sku);
                raiseCallbackEvent(PURCHASE_FAILED_CALLBACK, "Cannot find SkuDetails of sku: " + sku);
            }
        } catch (Exception ex) {
            debugLog("launchPurchaseFlow has exception: " + ex.getMessage());
            raiseCallbackEvent(PURCHASE_FAILED_CALLBACK, "launchPurchaseFlow has an exception: " + sku);
        }
    }

    /**
     * Finds the stored purchase by sku and consumes it by its token. The store answers in
     * onConsumeResponse, which finds the purchase again by token and only then removes it from the
     * inventory.
     */
    private void consumeAsync(final String sku) {
        if (!isInited()) {
            raiseCallbackEvent(CONSUME_PURCHASE_FAILED_CALLBACK, "Billing isn't support. Please init before consume");
            return;
        }

        _currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Purchase purchase = _inventory.getPurchase(sku);
                    if (purchase == null) {
                        raiseCallbackEvent(CONSUME_PURCHASE_FAILED_CALLBACK, "Cannot find purchase for sku: " + sku);
                        return;
                    }

                    ConsumeParams consumeParams =
                            ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();

                    _billingClient.consumeAsync(consumeParams, _instance);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    raiseCallbackEvent(CONSUME_PURCHASE_FAILED_CALLBACK, "consumeAsync has an exception: " + ex.getMessage());
                }
            }
        });
    }

    /**
     * The result is only logged, and no native event is raised for success or failure.
     */
    private void acknowledgePurchase(final String sku, String purchaseToken) {
        if (!isInited()) {
            debugLog("Billing isn't support. Please init before acknowledgePurchase");
            return;
        }

        debugLog("Start acknowledgePurchase " + sku);

        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                debugLog("onAcknowledgePurchaseResponse " + sku + " " + convertBillingResultToString(billingResult));
            }
        };

        _billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
    }

    private void acknowledgeAllCompletedPurchases() {
        if (_inventory == null)
            return;

        // Iterates over a copy of the map's values, so adding or removing entries while
        // acknowledgments start does not affect this loop. Pending and already acknowledged
        // purchases are skipped.
        ArrayList<Purchase> purchaseArrayList = new ArrayList<>(_inventory.getPurchaseMap().values());
        for (Purchase purchase : purchaseArrayList) {
            if (purchase.isAcknowledged())
                continue;

            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                acknowledgePurchase(purchase.getSku(), purchase.getPurchaseToken());
        }
    }

    /**
     * Produces {"purchaseMap":[[key,json],...],"purchaseHistoryMap":[...],"skuMap":[...]}. Each
     * json is the store's original JSON embedded as a string, so one purchase stored under key k
     * gives ["k","{\"orderId\":...}"] and the native side must parse it a second time.
     */
    private String inventoryToJson(Inventory inventory) throws JSONException {
        JSONStringer jsonStringer = new JSONStringer().object();

        jsonStringer.key("purchaseMap").array();
        for (Map.Entry<String, Purchase> pair : inventory.getPurchaseMap().entrySet()) {
            jsonStringer.array();
            jsonStringer.value(pair.getKey());
            Purchase purchase = pair.getValue();
            jsonStringer.value(purchase.getOriginalJson());
            jsonStringer.endArray();
        }
        jsonStringer.endArray();

        jsonStringer.key("purchaseHistoryMap").array();
        for (Map.Entry<String, PurchaseHistoryRecord> pair : inventory.getPurchaseHistoryRecordMap().entrySet()) {
            jsonStringer.array();

            jsonStringer.value(pair.getKey());
            PurchaseHistoryRecord purchase = pair.getValue();
            jsonStringer.value(purchase.getOriginalJson());

            jsonStringer.endArray();
        }
        jsonStringer.endArray();

        jsonStringer.key("skuMap").array();
        for (Map.Entry<String, SkuDetails> pair : inventory.getSkuMap().entrySet()) {
            jsonStringer.array();
            jsonStringer.value(pair.getKey());
            SkuDetails skuDetails = pair.getValue();
            jsonStringer.value(skuDetails.getOriginalJson());
            jsonStringer.endArray();
        }
        jsonStringer.endArray();

        jsonStringer.endObject();
        return jsonStringer.toString();
    }

    /**
     * An OK result alone is not trusted. The client must also report ready, because isInited
     * relies on isReady for every later request.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        try {
            if (!isBillingResultOK(billingResult)) {
                raiseCallbackEvent(BILLING_NOT_SUPPORTED_CALLBACK, convertBillingResultToString(billingResult));
                return;
            }

            debugLog("billingClient.isReady = " + _billingClient.isReady());

            if (!_billingClient.isReady()) {
                raiseCallbackEvent(BILLING_NOT_SUPPORTED_CALLBACK, "BillingResult is not ready");
                return;
            }

            raiseCallbackEvent(BILLING_SUPPORTED_CALLBACK, "");
        } catch (Exception e) {
            raiseCallbackEvent(BILLING_NOT_SUPPORTED_CALLBACK, "onBillingSetupFinished has an exception: " + e.getMessage());
        }
    }

    /**
     * Requests after this fail through isInited while the client stays not ready, until init is
     * called again and reconnects.
     */
    @Override
    public void onBillingServiceDisconnected() {
        debugLog("Billing service disconnected.");
        raiseCallbackEvent(BILLING_NOT_SUPPORTED_CALLBACK, "Billing service disconnected.");
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (!isInited()) {
            raiseCallbackEvent(QUERY_SKU_DETAILS_FAILED_CALLBACK, "Billing isn't support. Please init before onSkuDetailsResponse");
            return;
        }

        if (!isBillingResultOK(billingResult)) {
            raiseCallbackEvent(QUERY_SKU_DETAILS_FAILED_CALLBACK, convertBillingResultToString(billingResult));
            return;
        }

        // An OK answer with a null or empty list still raises the success event, carrying the
        // unchanged inventory.
        if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
            for (SkuDetails details : skuDetailsList) {
                _inventory.addSkuDetails(details);
            }
        }

        String inventoryJson;
        try {
            inventoryJson = inventoryToJson(_inventory);
        } catch (JSONException e) {
            raiseCallbackEvent(QUERY_SKU_DETAILS_FAILED_CALLBACK, "Couldn't serialize the inventory");
            return;
        }

        raiseCallbackEvent(QUERY_SKU_DETAILS_SUCCEEDED_CALLBACK, inventoryJson);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (!isInited()) {
            raiseCallbackEvent(PURCHASE_FAILED_CALLBACK, "Billing isn't support. Please init before onPurchasesUpdated");
            return;
        }

        if (!isBillingResultOK(billingResult)) {
            raiseCallbackEvent(PURCHASE_FAILED_CALLBACK, convertBillingResultToString(billingResult));
            return;
        }

        if (purchases == null || purchases.isEmpty()) {
            raiseCallbackEvent(PURCHASE_FAILED_CALLBACK, "Have successful callback but Purchase is empty");
            return;
        }

        // Each purchase in the batch gets its own event, so one update can raise both failures and
        // successes. Pending purchases are reported as failed and are not stored.
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                raiseCallbackEvent(PURCHASE_FAILED_CALLBACK, "Purchase is not completed: " + purchase.getSku());
                continue;
            }

            // Only purchases that pass this check are added to the inventory and sent to Adjust;
            // the native side receives the raw original JSON.
            if (!isSignatureValid(purchase)) {
                raiseCallbackEvent(PURCHASE_FAILED_CALLBACK, "Purchase signature verification failed: " + purchase.getSku());
                continue;
            }

            _inventory.addPurchase(purchase);
            raiseCallbackEvent(PURCHASE_SUCCEEDED_CALLBACK, purchase.getOriginalJson());

            if (_enableAdjustTracking){
                adjustPurchaseTracking(purchase);
            }

        }
    }

    @Override
    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchasesList) {
        if (!isInited()) {
            raiseCallbackEvent(RESTORE_FAILED_CALLBACK, "Billing isn't support. Please init before onPurchaseHistoryResponse");
            return;
        }

        if (!isBillingResultOK(billingResult)) {
            raiseCallbackEvent(RESTORE_FAILED_CALLBACK, convertBillingResultToString(billingResult));
            return;
        }

        // History records are stored without a signature check and are not added to the purchase
        // map, so hasPurchase and consumeProduct do not see them.
        if (purchasesList != null && !purchasesList.isEmpty()) {
            for (PurchaseHistoryRecord historyRecord : purchasesList) {
                _inventory.addPurchaseHistoryRecord(historyRecord);
            }
        }

        String inventoryJson;
        try {
            inventoryJson = inventoryToJson(_inventory);
        } catch (JSONException e) {
            raiseCallbackEvent(RESTORE_FAILED_CALLBACK, "Couldn't serialize the inventory");
            return;
        }

        raiseCallbackEvent(RESTORE_FINISHED_CALLBACK, inventoryJson);
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        if (!isInited()) {
            raiseCallbackEvent(CONSUME_PURCHASE_FAILED_CALLBACK, "Billing isn't support. Please init before onConsumeResponse");
            return;
        }

        if (!isBillingResultOK(billingResult)) {
            raiseCallbackEvent(CONSUME_PURCHASE_FAILED_CALLBACK, convertBillingResultToString(billingResult));
            return;
        }

        // The consume response carries only the token, so the purchase is found by token, but it
        // is erased by its sku.
        Purchase purchase = _inventory.getPurchaseByToken(purchaseToken);
        if (purchase == null) {
            raiseCallbackEvent(CONSUME_PURCHASE_FAILED_CALLBACK, "Cannot find purchase for purchaseToken: " + purchaseToken);
            return;
        }

        _inventory.erasePurchase(purchase.getSku());

        raiseCallbackEvent(CONSUME_PURCHASE_SUCCEEDED_CALLBACK, purchase.getOriginalJson());
    }

    /**
     * Joins the response code and debug message with a bar, so code 3 with message abc becomes
     * "3|abc". A null result gets a fixed text instead.
     */
    private String convertBillingResultToString(BillingResult billingResult) {
        if (billingResult == null)
            return "BillingResult is null";

        return billingResult.getResponseCode() + "|" + billingResult.getDebugMessage();
    }

    private boolean isBillingResultOK(BillingResult billingResult) {
        if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
            return true;

        return false;
    }

    /**
     * A null or empty key makes every purchase pass. Otherwise the key is Base64 X.509 key data,
     * and the Base64 signature is checked with SHA1withRSA over the UTF-8 bytes of the original
     * JSON. Any exception, such as bad Base64 or a bad key, counts as a failed check.
     */
    private boolean isSignatureValid(Purchase purchase) {
        if (_publicKey == null || _publicKey.isEmpty())
            return true;

        try {
            byte[] keyBytes = Base64.decode(_publicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(purchase.getOriginalJson().getBytes("UTF-8"));
            return verifier.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
        } catch (Exception ex) {
            debugLog("isSignatureValid has an exception: " + ex.getMessage());
            return false;
        }
    }


    /**
     * Needs SkuDetails cached for the sku, which launchPurchaseFlow already required.
     * Subscriptions are reported to Adjust at once with the price in micros. In-app purchases are
     * first sent to Adjust's purchase verification, and revenue is recorded only in
     * onVerificationFinished.
     */
    private void adjustPurchaseTracking(Purchase tmpPurchase)
    {
        final String sku = tmpPurchase.getSku();
        SkuDetails skuDetails = _inventory.getSkuDetails(sku);
        String currencyCode = skuDetails.getPriceCurrencyCode();
        String orderId = tmpPurchase.getOrderId();
        if (skuDetails.getType().equals(BillingClient.SkuType.SUBS))
        {
            AdjustAnalyticsHelper.trackingSubscription(skuDetails.getPriceAmountMicros(),
                    currencyCode,
                    sku,
                    orderId,
                    tmpPurchase.getSignature(),
                    tmpPurchase.getPurchaseToken(),
                    tmpPurchase.getPurchaseTime());
        }
        else
        {
            _verifyingSkuId = sku;
            _verifyingOrderId = orderId;
            AdjustPurchase.verifyPurchase(tmpPurchase.getSku(), tmpPurchase.getPurchaseToken(), tmpPurchase.getDeveloperPayload(), this);
        }
    }

    /**
     * Revenue is tracked only when verification passes, and only if SkuDetails are still cached
     * for the sku. Micros are divided by one million, so 990000 becomes 0.99 in the price
     * currency.
     */
    @Override
    public void onVerificationFinished(ADJPVerificationInfo verificationInfo) {
        if(verificationInfo.getVerificationState() == ADJPVerificationState.ADJPVerificationStatePassed) {
            SkuDetails skuDetails = _inventory.getSkuDetails(_verifyingSkuId);
            if (skuDetails != null) {
                AdjustAnalyticsHelper.trackingRevenueEvent(skuDetails.getPriceAmountMicros()/1000000.0,
                        skuDetails.getPriceCurrencyCode(),
                        _verifyingOrderId,
                        _verifyingSkuId);
            }
        }
    }
}
