// Stand-in for AppLovin MAX (an ad service, not rebuilt here): a banner view. A load answers
// onAdLoaded, or onAdLoadFailed without a unit id, on the main thread; refresh and extra
// parameters are logged.
package com.applovin.mediation.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends View {
    private static final String TAG = "MaxAdView";
    private final String adUnitId;
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setExtraParameter(String key, String value) {
        Log.d(TAG, "setExtraParameter " + key + "=" + value);
    }

    public void loadAd() {
        StandInAd.load(adUnitId, listener, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Only logged, so the banner never reloads; MAX refreshes it on a timer.
     */
    public void startAutoRefresh() {
        Log.d(TAG, "startAutoRefresh " + adUnitId);
    }

    public void stopAutoRefresh() {
        Log.d(TAG, "stopAutoRefresh " + adUnitId);
    }
}
