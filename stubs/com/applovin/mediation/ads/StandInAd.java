// Stand-in for AppLovin MAX (an ad service, not rebuilt here): the ad that a load gives.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;

class StandInAd implements MaxAd {
    private final String adUnitId;

    StandInAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String getNetworkName() {
        return "AppLovin";
    }

    @Override
    public String getAdValue(String key, String defaultValue) {
        return defaultValue;
    }

    @Override
    public String getPlacement() {
        return "";
    }

    @Override
    public double getRevenue() {
        return 0;
    }
}
