// Stand-in for Adjust purchase verification (a verification server, not served here): how much it logs.
package com.adjust.sdk.purchase;

public enum ADJPLogLevel {
    VERBOSE, INFO
}
