// Stand-in for Adjust purchase verification (a verification server, not served here): its app token and environment.
package com.adjust.sdk.purchase;

public class ADJPConfig {
    final String appToken;
    final String environment;
    ADJPLogLevel logLevel = ADJPLogLevel.INFO;

    public ADJPConfig(String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(ADJPLogLevel logLevel) {
        this.logLevel = logLevel;
    }
}
