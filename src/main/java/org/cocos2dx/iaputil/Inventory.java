/*
 * Keeps the billing results for an in-app purchase flow in three hash maps, each keyed by SKU
 * string: product details, current purchases and purchase history records. Each add method stores
 * an object under the SKU it reports, so a later object for the same SKU replaces the earlier one
 * and each map holds at most one entry per SKU. Lookups, presence checks and erasures go straight
 * to the matching map. The owned-SKU queries join the purchase map with the details map to filter
 * by product type.
 */
package org.cocos2dx.iaputil;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Represents an inventory of product details and purchase history records. You can query this inventory
 * to gather information about an item's price, name, title, description or
 * if that item was purchased and record history
 *
 */
public class Inventory {

    /**
     * Product details by SKU; getAllOwnedSkus(String) also reads this map to learn the type of
     * each purchase.
     */
    Map<String, SkuDetails> mSkuMap;
    Map<String, Purchase> mPurchaseMap;
    Map<String, PurchaseHistoryRecord> mPurchaseHistoryRecordMap;

    Inventory() {
        mSkuMap = new HashMap<>();
        mPurchaseMap = new HashMap<>();
        mPurchaseHistoryRecordMap = new HashMap<>();
    }

    /**
     * Returns the live map, not a copy, so changes made through it alter this inventory; the other
     * map getters behave the same way.
     */
    public Map<String, Purchase> getPurchaseMap(){
        return mPurchaseMap;
    }

    public Map<String, SkuDetails> getSkuMap(){
        return mSkuMap;
    }

    public Map<String, PurchaseHistoryRecord> getPurchaseHistoryRecordMap(){
        return mPurchaseHistoryRecordMap;
    }



    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public PurchaseHistoryRecord getPurchaseHistoryRecord(String sku){ return mPurchaseHistoryRecordMap.get(sku); }

    /**
     * Scans the current purchases in turn and returns the first whose token equals the argument,
     * or null when none matches or the map is empty.
     */
    public Purchase getPurchaseByToken(String purchaseToken) {
        for ( Purchase purchase : mPurchaseMap.values()) {
            if ( purchase.getPurchaseToken().equals(purchaseToken))
                return purchase;
        }
        return null;
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    public boolean hasPurchaseHistoryRecord(String sku) {
        return mPurchaseHistoryRecordMap.containsKey(sku);
    }

    public boolean hasDetails(String sku) {
        return mSkuMap.containsKey(sku);
    }

    public void erasePurchase(String sku) {
        if (mPurchaseMap.containsKey(sku)) mPurchaseMap.remove(sku);
    }

    public void erasePurchaseHistoryRecord(String sku){
        if (mPurchaseHistoryRecordMap.containsKey(sku)) mPurchaseHistoryRecordMap.remove(sku);
    }

    public void eraseSkuDetails(String sku){
        if (mSkuMap.containsKey(sku)) mSkuMap.remove(sku);
    }

    List<String> getAllOwnedSkus() {
        return new ArrayList<>(mPurchaseMap.keySet());
    }

    /**
     * A purchase is included only when details for its SKU are also stored and their type equals
     * itemType, so purchases without details are left out; Objects.equals also lets a null type
     * match a null itemType.
     */
    List<String> getAllOwnedSkus(String itemType) {
        List<String> result = new ArrayList<>();
        for (Purchase p : mPurchaseMap.values()) {
            SkuDetails d = getSkuDetails(p.getSku());
            if (d != null && Objects.equals(d.getType(), itemType)) {
                result.add(p.getSku());
            }
        }
        return result;
    }

    List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchaseMap.values());
    }

    /**
     * Keyed by the SKU the details report, so adding details for an SKU that is already present
     * replaces the old entry.
     */
    public void addSkuDetails(SkuDetails d) {
        String sku = d.getSku();
        if (mSkuMap.containsKey(sku)) mSkuMap.remove(sku);
        mSkuMap.put(sku, d);
    }

    public void addPurchase(Purchase p) {
        String sku = p.getSku();
        if (mPurchaseMap.containsKey(sku)) mPurchaseMap.remove(sku);
        mPurchaseMap.put(sku, p);
    }
    public void addPurchaseHistoryRecord(PurchaseHistoryRecord purchaseHistoryRecord) {
        String sku = purchaseHistoryRecord.getSku();
        if (mPurchaseHistoryRecordMap.containsKey(sku)) mPurchaseHistoryRecordMap.remove(sku);
        mPurchaseHistoryRecordMap.put(sku, purchaseHistoryRecord);
    }
}
