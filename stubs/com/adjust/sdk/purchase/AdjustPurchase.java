// Stand-in for Adjust purchase verification (a verification server, not served here): no server verifies
// here, so every purchase is ADJPVerificationStateNotVerified, unless a test's own call sets the
// state. The answer comes on the main thread after the call.
package com.adjust.sdk.purchase;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AdjustPurchase {
    private static final String TAG = "AdjustPurchase";
    private static ADJPConfig config;
    private static ADJPVerificationState verificationState = ADJPVerificationState.ADJPVerificationStateNotVerified;

    /**
     * For tests only: the state that later verifications answer.
     */
    public static void setVerificationState(ADJPVerificationState state) {
        verificationState = state;
    }

    public static void init(ADJPConfig adjpConfig) {
        config = adjpConfig;
        Log.d(TAG, "init " + adjpConfig.environment + " " + adjpConfig.logLevel);
    }

    public static void verifyPurchase(String sku, String purchaseToken, String developerPayload,
                                      final OnADJPVerificationFinished callback) {
        Log.d(TAG, "verifyPurchase " + sku + " " + purchaseToken);
        final ADJPVerificationState state = config == null ? ADJPVerificationState.ADJPVerificationStateUnknown : verificationState;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onVerificationFinished(new ADJPVerificationInfo(state));
            }
        });
    }
}
