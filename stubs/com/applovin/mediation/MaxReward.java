// Stand-in for AppLovin MAX (an ad service, not rebuilt here): the reward of a rewarded ad.
package com.applovin.mediation;

public interface MaxReward {
}
