// Stand-in for AppLovin MAX (an ad service, not rebuilt here): what the SDK was set up with.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
