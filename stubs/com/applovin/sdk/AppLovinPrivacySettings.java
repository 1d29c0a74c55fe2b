// Stand-in for AppLovin MAX (an ad service, not rebuilt here): the user's consent is logged.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinPrivacySettings {
    public static void setHasUserConsent(boolean consent, Context context) {
        Log.d(AppLovinSdk.TAG, "setHasUserConsent " + consent);
    }
}
