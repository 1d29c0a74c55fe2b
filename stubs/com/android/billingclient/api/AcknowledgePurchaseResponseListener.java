// Stand-in for Play Billing 3.x (billing: only 4.0+ is served, and its API differs):
// the result of an acknowledgement.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
