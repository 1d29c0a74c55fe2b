// Stand-in for AppLovin MAX (an ad service, not rebuilt here): a full-screen ad. A load answers
// onAdLoaded, or onAdLoadFailed without a unit id; showing answers onAdDisplayed, the reward of a
// rewarded ad, then onAdHidden. Every answer comes on the main thread after the call.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

class FullscreenAd {
    private final String adUnitId;
    private MaxAdListener listener;
    private boolean ready;

    FullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandInAd.load(adUnitId, listener, new Runnable() {
            @Override
            public void run() {
                ready = true;
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void destroy() {
        ready = false;
    }

    public void showAd() {
        final boolean shown = ready;
        ready = false;
        StandInAd.post(new Runnable() {
            @Override
            public void run() {
                StandInAd ad = new StandInAd(adUnitId);
                if (!shown) {
                    listener.onAdDisplayFailed(ad, new MaxError(-1, "No ad is ready"));
                    return;
                }
                // Hidden follows displayed at once, and a rewarded ad always rewards; MAX waits
                // for the user to close the ad.
                listener.onAdDisplayed(ad);
                if (listener instanceof MaxRewardedAdListener) {
                    ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward() {
                    });
                }
                listener.onAdHidden(ad);
            }
        });
    }
}
