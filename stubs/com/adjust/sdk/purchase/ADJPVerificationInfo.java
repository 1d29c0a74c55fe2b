// Stand-in for Adjust purchase verification (a verification server, not served here): what a verification found.
package com.adjust.sdk.purchase;

public class ADJPVerificationInfo {
    private final ADJPVerificationState verificationState;

    ADJPVerificationInfo(ADJPVerificationState verificationState) {
        this.verificationState = verificationState;
    }

    public ADJPVerificationState getVerificationState() {
        return verificationState;
    }
}
