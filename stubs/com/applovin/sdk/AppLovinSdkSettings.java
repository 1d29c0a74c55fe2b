// Stand-in for AppLovin MAX (an ad service, not rebuilt here): the mute setting is logged.
package com.applovin.sdk;

import android.util.Log;

public class AppLovinSdkSettings {
    public void setMuted(boolean muted) {
        Log.d(AppLovinSdk.TAG, "setMuted " + muted);
    }
}
