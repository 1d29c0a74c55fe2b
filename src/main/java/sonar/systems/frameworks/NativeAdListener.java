/*
 * Declares the JNI entry points through which the Java ad code hands ad events to native code.
 * Every method is static and native, so its body lives in a native library that must be loaded
 * before the first call, or Java throws UnsatisfiedLinkError. The load, open, close and click
 * callbacks carry the ad unit id and the network name, and the failure callbacks add the SDK's
 * error code and message.
 */
package sonar.systems.frameworks;

public class NativeAdListener {

    /**
     * Revenue reports per ad type, giving the value together with the SDK code and the placement
     * strings.
     */
    public static native void onBannerValue(float revenue, int sdkType, String network_placement, String network, String placement);
    public static native void onInterstitialValue(float revenue, int sdkType, String network_placement, String network, String placement);
    public static native void onRewardedValue(float revenue, int sdkType, String network_placement, String network, String placement);
    public static native void onBannerLoaded(String adUnitId, String network);
    public static native void onBannerFailedLoaded(String adUnitId, int errorCode, String errorMessage);
    public static native void onBannerLeavingApplication(String adUnitId, String network);
    public static native void onBannerClosed(String adUnitId, String network);
    public static native void onBannerOpening(String adUnitId, String network);
    public static native void onInterstitialLoaded(String adUnitId, String network);
    public static native void onInterstitialFailedLoaded(String adUnitId, int errorCode, String errorMessage);
    public static native void onInterstitialLeavingApplication(String adUnitId, String network);
    public static native void onInterstitialClosed(String adUnitId, String network);
    public static native void onInterstitialOpening(String adUnitId, String network);
    public static native void onRewardedLoaded(String adUnitId, String network);
    public static native void onRewardedFailedLoaded(String adUnitId, int errorCode, String errorMessage);
    public static native void onRewardedOpening(String adUnitId, String network);
    public static native void onRewardedClosed(String adUnitId, String network);
    public static native void onRewardedClosedWithReward(String adUnitId, String network);
    /**
     * Separate from onRewardedClosedWithReward, which MAXAds sends when a rewarded ad is hidden
     * after the reward was earned.
     */
    public static native void onRewardedEarnedReward(String adUnitId, String network);

    /**
     * MAXAds passes format as 0 for banner, 1 for interstitial and 2 for rewarded, and sdkType 0
     * for MAX; only impressions carry revenue.
     */
    public static native void onAdClicked(int sdkType, String network, String adUnitId, String network_placement, String placement, int format );
    public static native void onAdImpression(int sdkType, String network, String adUnitId, String network_placement, String placement, int format, float revenue);
}
