/*
 * Tests the in-app purchase helper from billing setup through product queries, purchases,
 * inventory, restore and consume, along with the purchase reports sent to Adjust. One RSA key pair
 * is made per class. Its public half, Base64-encoded, goes to AthenaIAPHelper.init, and its
 * private half signs each purchase JSON, so the helper's signature check either passes or, for
 * mismatched data, fails. Products and paid purchases are registered with BillingClient before a
 * call; the main looper is then idled so the results come back as recorded native callbacks. Calls
 * made before init are expected to fail with a callback.
 */
package org.cocos2dx.iaputil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.util.Base64;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.purchase.ADJPVerificationState;
import com.adjust.sdk.purchase.AdjustPurchase;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.selnovel.utility.AdjustAnalyticsHelper;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.List;

import testing.Logs;
import testing.Natives;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Natives.Billing.class, Natives.Adjust.class})
public class PurchasesTest {
    // The key pair is shared by all tests, because generating a 2048-bit RSA key is slow.
    private static KeyPair keys;

    @BeforeClass
    public static void makeKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
    }

    @Before
    public void setUp() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // Unbinding resets the singleton helper between tests, so each test has to call init
        // again.
        AthenaIAPHelper.getInstance().unbindService();
        Natives.calls.clear();
    }

    private static void init() {
        // The public key is passed as Base64 without line breaks, which matches how sign encodes
        // its signatures.
        AthenaIAPHelper.init(Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        ShadowLooper.idleMainLooper();
    }

    private static SkuDetails details(String sku, String type, long micros) throws Exception {
        // Builds product details from JSON with the price in micros: 990000 micros is 0.99 EUR.
        return new SkuDetails(new JSONObject().put("productId", sku).put("type", type)
                .put("price_amount_micros", micros).put("price_currency_code", "EUR").toString());
    }

    private static String purchaseJson(String sku) throws Exception {
        // A purchase in state 0 that isn't yet acknowledged. Its order id and token are derived
        // from the sku, e.g. "coins" gives "order-coins" and "token-coins".
        return new JSONObject().put("orderId", "order-" + sku).put("productId", sku).put("purchaseToken", "token-" + sku)
                .put("purchaseState", 0).put("purchaseTime", 1000).put("acknowledged", false).toString();
    }

    private static String sign(String json) throws Exception {
        // Signs the exact UTF-8 bytes of the JSON with SHA1withRSA. Any change to the JSON
        // afterwards makes the signature fail to verify.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(json.getBytes("UTF-8"));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    /** The store knows the product, the game has its details, and the next purchase of it is paid. */
    private static String offerPaid(String sku, String type, long micros) throws Exception {
        BillingClient.addProduct(details(sku, type, micros));
        // Queries the sku under its own type and passes null for the other type.
        AthenaIAPHelper.querySkuDetails(type.equals("inapp") ? new String[]{sku} : null, type.equals("subs") ? new String[]{sku} : null);
        String json = purchaseJson(sku);
        BillingClient.addPaidPurchase(new Purchase(json, sign(json)));
        ShadowLooper.idleMainLooper();
        return json;
    }

    private static String buy(String sku) throws Exception {
        // Every bought product costs 990000 micros, which is 0.99.
        String json = offerPaid(sku, "inapp", 990000);
        AthenaIAPHelper.purchaseProduct(sku, "");
        ShadowLooper.idleMainLooper();
        return json;
    }

    private static void startAdjust() {
        Application app = RuntimeEnvironment.getApplication();
        // Offline mode keeps Adjust from sending anything, while the INTERNET permission lets it
        // start.
        Adjust.setOfflineMode(true);
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        AdjustAnalyticsHelper.init(app, "abcdefghijkl", true);
    }

    @Test
    public void billingSetup() {
        // Before init, subscriptions are reported as unsupported.
        assertFalse(AthenaIAPHelper.areSubscriptionsSupported());
        init();
        assertEquals(Arrays.asList(""), Natives.last("OnBillingSupported"));
        assertTrue(AthenaIAPHelper.areSubscriptionsSupported());
    }

    @Test
    public void querySkuDetails() throws Exception {
        init();
        BillingClient.addProduct(details("gems", "inapp", 990000));
        BillingClient.addProduct(details("vip", "subs", 4990000));
        AthenaIAPHelper.querySkuDetails(new String[]{"gems", "unknown"}, new String[]{"vip"});
        ShadowLooper.idleMainLooper();
        List<List<Object>> succeeded = Natives.all("OnQuerySkuDetailsSucceeded");
        // Two successes are expected, and the second one's skuMap holds both the in-app and the
        // subscription product, so the details accumulate across both results.
        assertEquals(2, succeeded.size());
        String skuMap = new JSONObject((String) succeeded.get(1).get(0)).getJSONArray("skuMap").toString();
        // An sku the store doesn't know is left out of the map instead of failing the query.
        assertTrue(skuMap.contains("\"gems\"") && skuMap.contains("\"vip\"") && !skuMap.contains("\"unknown\""));

        // An empty request reports a failure.
        AthenaIAPHelper.querySkuDetails(new String[0], null);
        ShadowLooper.idleMainLooper();
        assertEquals(1, Natives.all("OnQuerySkuDetailsFailed").size());
    }

    @Test
    public void purchaseAProduct() throws Exception {
        init();
        startAdjust();
        // Purchase verification is set to pass, so the purchase goes on to revenue tracking.
        AdjustPurchase.setVerificationState(ADJPVerificationState.ADJPVerificationStatePassed);
        String json = buy("coins");
        assertEquals(Arrays.asList(json), Natives.last("OnPurchaseSucceeded"));
        assertTrue(AthenaIAPHelper.hasPurchase("coins"));
        // Verification is asked for with the sku and the purchase token.
        assertTrue(Logs.messages("AdjustPurchase").contains("verifyPurchase coins token-coins"));
        // The verified purchase's revenue keeps its fraction: 990000 micros is 0.99.
        Logs.await("Adjust", "revenue          0.99000", "\"product_id\":\"coins\"", "\"transaction_id\":\"order-coins\"");
    }

    @Test
    public void purchaseASubscription() throws Exception {
        init();
        startAdjust();
        String json = offerPaid("gold", "subs", 4990000);
        AthenaIAPHelper.purchaseSubscription("gold", "");
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(json), Natives.last("OnPurchaseSucceeded"));
        // A subscription purchase is reported on the /v2/purchase path together with its product
        // id.
        Logs.await("Adjust", "Path:      /v2/purchase", "product_id       gold", "revenue          4990000");
    }

    @Test
    public void purchasesThatFail() throws Exception {
        init();
        BillingClient.addProduct(details("unpaid", "inapp", 990000));
        AthenaIAPHelper.querySkuDetails(new String[]{"unpaid"}, null);
        ShadowLooper.idleMainLooper();
        AthenaIAPHelper.purchaseProduct("unpaid", "");
        ShadowLooper.idleMainLooper();
        // When no paid purchase is registered, the purchase ends as cancelled by the user. The
        // message is the response code followed by "|".
        assertEquals(Arrays.asList(BillingClient.BillingResponseCode.USER_CANCELED + "|"), Natives.last("OnPurchaseFailed"));

        AthenaIAPHelper.purchaseProduct("no-details", "");
        ShadowLooper.idleMainLooper();
        // Buying an sku whose details were never queried fails before it reaches the store.
        assertEquals(Arrays.asList("Cannot find SkuDetails of sku: no-details"), Natives.last("OnPurchaseFailed"));

        BillingClient.addProduct(details("forged", "inapp", 990000));
        AthenaIAPHelper.querySkuDetails(new String[]{"forged"}, null);
        // The signature covers other JSON, so it can't verify against the "forged" purchase data.
        BillingClient.addPaidPurchase(new Purchase(purchaseJson("forged"), sign(purchaseJson("other"))));
        ShadowLooper.idleMainLooper();
        AthenaIAPHelper.purchaseProduct("forged", "");
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Purchase signature verification failed: forged"), Natives.last("OnPurchaseFailed"));
        // A purchase that fails verification isn't recorded, and no success is reported.
        assertFalse(AthenaIAPHelper.hasPurchase("forged"));
        assertNull(Natives.last("OnPurchaseSucceeded"));
    }

    @Test
    public void queryInventoryAcknowledgesOwnedPurchases() throws Exception {
        init();
        String json = buy("hammer");
        AthenaIAPHelper.queryInventory();
        // Polls up to 200 times at 50 ms, about 10 seconds in all, running the looper each time
        // until the success callback has been recorded.
        for (int i = 0; i < 200 && Natives.last("OnQueryInventorySucceeded") == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        String purchaseMap = new JSONObject((String) Natives.last("OnQueryInventorySucceeded").get(0)).getJSONArray("purchaseMap").toString();
        // The purchaseMap holds each owned purchase as a pair of sku and purchase JSON.
        assertTrue(purchaseMap.contains(new org.json.JSONArray().put("hammer").put(json).toString()));
        // Querying the inventory acknowledges a purchase that isn't yet acknowledged, and its
        // result is logged as true.
        assertTrue(Logs.messages("BillingClient").contains("acknowledgePurchase token-hammer true"));
    }

    @Test
    public void restorePurchases() throws Exception {
        init();
        String json = buy("bomb");
        AthenaIAPHelper.restorePurchases();
        ShadowLooper.idleMainLooper();
        // Two finish callbacks are expected, and the last one's history holds the bought product
        // as a pair of sku and JSON.
        assertEquals(2, Natives.all("OnRestoreFinished").size());
        String history = new JSONObject((String) Natives.last("OnRestoreFinished").get(0)).getJSONArray("purchaseHistoryMap").toString();
        assertTrue(history.contains(new org.json.JSONArray().put("bomb").put(json).toString()));
    }

    @Test
    public void consumeAProduct() throws Exception {
        init();
        String json = buy("potion");
        AthenaIAPHelper.consumeProduct("potion");
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(json), Natives.last("OnConsumePurchaseSucceeded"));
        // Consuming removes the purchase from the helper's inventory, so a second consume can't
        // find it.
        assertFalse(AthenaIAPHelper.hasPurchase("potion"));

        AthenaIAPHelper.consumeProduct("potion");
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Cannot find purchase for sku: potion"), Natives.last("OnConsumePurchaseFailed"));
    }

    @Test
    public void everyCallBeforeInitFails() {
        // hasPurchase and areSubscriptionsSupported return false and record no callback.
        assertFalse(AthenaIAPHelper.hasPurchase("coins"));
        assertFalse(AthenaIAPHelper.areSubscriptionsSupported());
        AthenaIAPHelper.restorePurchases();
        AthenaIAPHelper.queryInventory();
        AthenaIAPHelper.querySkuDetails(new String[]{"coins"}, null);
        AthenaIAPHelper.purchaseProduct("coins", "");
        AthenaIAPHelper.purchaseSubscription("vip", "");
        AthenaIAPHelper.consumeProduct("coins");
        ShadowLooper.idleMainLooper();
        List<String> failed = Arrays.asList("OnRestoreFailed", "OnQueryInventoryFailed", "OnQuerySkuDetailsFailed",
                "OnPurchaseFailed", "OnPurchaseFailed", "OnConsumePurchaseFailed");
        // Each of the six asynchronous calls records exactly one failure, in the same order as the
        // calls.
        assertEquals(failed.size(), Natives.calls.size());
        for (int i = 0; i < failed.size(); i++) {
            assertEquals(failed.get(i), Natives.calls.get(i).get(0));
        }
    }

    @Test
    public void inventoryRules() throws Exception {
        Inventory inventory = new Inventory();
        SkuDetails first = details("gems", "inapp", 1), second = details("gems", "inapp", 2);
        inventory.addSkuDetails(first);
        inventory.addSkuDetails(second);
        // Adding details for the same sku replaces the earlier ones, so the map keeps one entry.
        assertSame(second, inventory.getSkuDetails("gems"));
        assertEquals(1, inventory.getSkuMap().size());

        Purchase old = new Purchase(purchaseJson("gems"), ""), newer = new Purchase(purchaseJson("gems"), "");
        inventory.addPurchase(old);
        inventory.addPurchase(newer);
        inventory.addPurchase(new Purchase(purchaseJson("no-details"), ""));
        // The later purchase of an sku replaces the earlier one, whether it is looked up by sku or
        // by token.
        assertSame(newer, inventory.getPurchase("gems"));
        assertSame(newer, inventory.getPurchaseByToken("token-gems"));
        assertNull(inventory.getPurchaseByToken("token-other"));
        // Filtering by type goes through the sku's details, so a purchase without details isn't
        // counted under any type.
        assertEquals(Arrays.asList("gems"), inventory.getAllOwnedSkus("inapp"));
        assertTrue(inventory.getAllOwnedSkus("subs").isEmpty());

        inventory.erasePurchase("gems");
        inventory.erasePurchase("missing");
        // Erasing an sku that isn't there does nothing, and the unfiltered list still holds the
        // purchase that has no details.
        assertEquals(Arrays.asList("no-details"), inventory.getAllOwnedSkus());
    }
}
