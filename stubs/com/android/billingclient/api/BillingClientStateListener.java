// Stand-in for Play Billing 3.x (billing: only 4.0+ is served, and its API differs):
// the state of the connection.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
