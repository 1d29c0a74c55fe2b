// Stand-in for AppLovin MAX (an ad service, not rebuilt here): a rewarded ad.
package com.applovin.mediation.ads;

import android.app.Activity;

public class MaxRewardedAd extends FullscreenAd {
    private MaxRewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        // A new ad on each call; MAX keeps one rewarded ad per ad unit id.
        return new MaxRewardedAd(adUnitId);
    }
}
