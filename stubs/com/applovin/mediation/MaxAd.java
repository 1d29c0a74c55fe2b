// Stand-in for AppLovin MAX (an ad service, not rebuilt here): a loaded ad.
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();

    String getNetworkName();

    String getAdValue(String key, String defaultValue);

    String getPlacement();

    double getRevenue();
}
