// Stand-in for AppLovin MAX (an ad service, not rebuilt here): the ad that a load gives.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

/**
 * Each ad here reports zero revenue, the network name AppLovin, an empty placement and every key's
 * default, not the values of the ad MAX served.
 */
class StandInAd implements MaxAd {
    private final String adUnitId;

    StandInAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Answers onAdLoaded, after whenLoaded runs, or onAdLoadFailed without a unit id.
     */
    static void load(final String adUnitId, final MaxAdListener listener, final Runnable whenLoaded) {
        post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty()) {
                    listener.onAdLoadFailed(adUnitId, new MaxError(-1, "No ad unit id"));
                } else {
                    whenLoaded.run();
                    listener.onAdLoaded(new StandInAd(adUnitId));
                }
            }
        });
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
