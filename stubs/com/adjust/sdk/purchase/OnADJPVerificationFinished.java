// Stand-in for Adjust purchase verification (a verification server, not served here): the verification callback.
package com.adjust.sdk.purchase;

public interface OnADJPVerificationFinished {
    void onVerificationFinished(ADJPVerificationInfo info);
}
