/*
 * Drives AppLovin MAX banner, interstitial and rewarded ads for the activity given through
 * SetActivity, and forwards the ad events it receives to native code through NativeAdListener.
 * Init starts the SDK once, and an interstitial load or mute setting requested before the SDK is
 * ready is recorded in a flag and applied in onSdkInitialized. Ad unit ids arrive through
 * InitBanner, InitInterstitial and InitRewarded before the matching load and show calls use them.
 * The loading flags, the banner view and its top edge are static and shared by every instance,
 * while the interstitial and rewarded objects belong to each instance.
 */
package sonar.systems.frameworks.MAX;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;
import com.selnovel.utility.Utility;
import com.facebook.ads.AdSettings;

import org.cocos2dx.cpp.AppActivity;

import sonar.systems.frameworks.BaseClass.Framework;
import sonar.systems.frameworks.NativeAdListener;

public class MAXAds extends Framework
{
private static final String TAG = "MAXAd";

private static final String COCOS2DX_PREFS_NAME = "Cocos2dxPrefsFile";

private static final String USE_PADDING_BANNER_KEY = "USE_PADDING_BANNER";
private static final String USE_ADAPTIVE_BANNER_KEY = "USE_ADAPTIVE_BANNER";
private static final String PADDING_BANNER_Y_VALUE_KEY = "PADDING_BANNER_Y_VALUE";
private static final String PADDING_BANNER_X_VALUE_KEY = "PADDING_BANNER_X_VALUE";

private Activity activity;

private boolean isBannerInited = false;

private static MaxAdView maxBanner = null;
/**
 * Pixel distance from the screen bottom to the top edge of the banner, set when the banner is laid
 * out; it stays -1 until then.
 */
private static int bannerMaxY = -1;

private final int BOTTOM = 0;
private final int TOP = 1;
private final int BOTH = 2;

private String interstitialId = null;
private String bannerId = null;
private String rewardedId = null;

private MaxInterstitialAd maxInterstitialAd;
private MaxRewardedAd maxRewardedAd;

/**
 * Loaded is set by onAdLoaded and cleared on display, hide, load failure or recreation; loading is
 * set only by LoadInterstitial when it calls loadAd.
 */
private static boolean isMAXInterstitialLoaded = false;
private static boolean isMAXInterstitialLoading = false;
/**
 * Set when LoadInterstitial runs before the SDK is ready; onSdkInitialized clears it and retries
 * the load.
 */
private static boolean isMAXInterstitialNeedLoad = false;
/**
 * Set when a new interstitial id arrives while an ad is loaded or loading, so the swap waits for
 * the next LoadInterstitial instead of discarding that ad.
 */
private static boolean isMAXInterstitialNeedUpdateId = false;

private static boolean isMAXRewardedLoaded = false;
/**
 * Reset when a rewarded ad is displayed and set once the user earns the reward; onAdHidden uses it
 * to choose which close callback to send.
 */
private static boolean isMAXRewardedReceivedReward = false;

/**
 * Seconds in one day; an interstitial older than interstitialCacheDuration counts as expired.
 */
private static final int DEFAULT_INTERSTITIAL_CACHE_DURATION = 86400;

private static boolean isMAXInited = false;
private  static boolean isMAXMuted = false;

/**
 * When true, the rewarded listener starts loading the next ad as soon as one is dismissed.
 */
private static boolean enableLoadNewVideoAfterShow = true;

/**
 * Format codes passed to NativeAdListener.onAdImpression and onAdClicked so native code can tell
 * the ad types apart; AD_PLATFORM_MAX is passed as the sdkType argument.
 */
private static final int AD_FORMAT_BANNER = 0;
private static final int AD_FORMAT_INTERSTITIAL = 1;
private static final int AD_FORMAT_REWARDED = 2;

private static final int AD_PLATFORM_MAX = 0;

/**
 * Seconds since the epoch at which the current interstitial object was created or last loaded; the
 * expiry check measures from this value.
 */
private long lastTimeReceivedMAXInterstitial = 0L;

private int interstitialCacheDuration = DEFAULT_INTERSTITIAL_CACHE_DURATION;

@Override
public void SetActivity(Activity mainActivity) { this.activity = mainActivity; }

@Override
public void onCreate(Bundle savedInstanceState)
{
    // Clears the references so later load and show calls build fresh ad objects; the old objects
    // are not destroyed here.
    maxBanner = null;
    maxInterstitialAd = null;

    maxRewardedAd = null;
}

@Override
public void onStart() {

}

@Override
public void onStop() {

}

@Override
public void onResume() {

}

@Override
public void onPause() {

}

@Override
public void onDestroy()
{

}

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {

}

public void Init()
{
        // The flag is set only by onSdkInitialized.
        if(isMAXInited) return;

        // The mediation provider is set on the SDK instance before initializeSdk starts it.
        AppLovinSdk.getInstance(this.activity).setMediationProvider("max");
        AppLovinSdk.initializeSdk(this.activity, new AppLovinSdk.SdkInitializationListener()
{
@Override
public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
        {
        isMAXInited = true;

        // Applies a mute that SetMute received before the SDK finished starting.
        if(isMAXMuted) SetMute(true);

        // Performs an interstitial load that LoadInterstitial deferred because the SDK was not
        // ready yet.
        if(isMAXInterstitialNeedLoad)
        {
        isMAXInterstitialNeedLoad = false;
        LoadInterstitial();
        }
        }
        });

        // Empty data processing options for the Facebook ad network
        AdSettings.setDataProcessingOptions(new String[]{});
        }

        /// BANNER ///

        public void InitBanner(String _bannerId)
        {
        bannerId = _bannerId;
        }

/**
 * Whole seconds since the epoch; integer division drops the milliseconds.
 */
private static long getCurrentTimeInSeconds() { return System.currentTimeMillis() / 1000L; }

        /// REWARDED ///

        public void InitRewarded(String _rewardedId)
        {
        rewardedId = _rewardedId;
        // Clears both flags so the new id starts with no ready ad and no earned reward.
        isMAXRewardedLoaded = false;
        isMAXRewardedReceivedReward = false;
        }

        public void LoadReward()
        {
        // Skips the request while a rewarded ad is already loaded and not yet shown.
        if(isMAXRewardedLoaded) return;

        isMAXRewardedLoaded = false;

        // The ad object and its listener are built only when missing. ShowRewarded clears the
        // reference after each show, so the first load after a show builds a new one for
        // rewardedId.
        if(maxRewardedAd == null)
        {
        // Rewarded Ads
        maxRewardedAd = MaxRewardedAd.getInstance(rewardedId, activity);
        maxRewardedAd.setListener(new MaxRewardedAdListener() {
@Override
public void onAdDisplayed(MaxAd ad) //Fired when an ad is visible to the customer for the first time.
        {
        // A displayed ad is used up, and the reward flag restarts for this viewing.
        isMAXRewardedLoaded = false;
        isMAXRewardedReceivedReward = false;

        NativeAdListener.onRewardedOpening(ad.getAdUnitId(), ad.getNetworkName());

        NativeAdListener.onAdImpression( AD_PLATFORM_MAX, ad.getNetworkName(), ad.getAdUnitId(), ad.getAdValue("network_placement", ""), ad.getPlacement(), AD_FORMAT_REWARDED, (float) ad.getRevenue());
        }

@Override
public void onAdClicked(MaxAd ad) //This method is invoked when an ad is clicked.
        {

        NativeAdListener.onAdClicked( AD_PLATFORM_MAX, ad.getNetworkName(), ad.getAdUnitId(), ad.getAdValue("network_placement", ""), ad.getPlacement(), AD_FORMAT_REWARDED);
        }

@Override
public void onAdLoadFailed(String adUnitId, MaxError error) //This method is called when a rewarded ad fails to load.
        {
        isMAXRewardedLoaded = false;

        NativeAdListener.onRewardedFailedLoaded(adUnitId, error.getCode(), error.getMessage());
        }

@Override
public void onUserRewarded(MaxAd ad, MaxReward reward) //This method is invoked when the customer should be rewarded.
        {
        isMAXRewardedReceivedReward = true;
        NativeAdListener.onRewardedEarnedReward(ad.getAdUnitId(), ad.getNetworkName());
        }


@Override
public void onAdDisplayFailed(MaxAd ad, MaxError error) //This method is called when the ad fails to display to the customer.
        {
        isMAXRewardedLoaded = false;
        // A display failure reaches native code as a plain close without reward.
        NativeAdListener.onRewardedClosed(ad.getAdUnitId(), ad.getNetworkName());
        }

@Override
public void onRewardedVideoStarted(MaxAd ad) //This method is invoked when a rewarded video starts playing.
        {

        }

@Override
public void onRewardedVideoCompleted(MaxAd ad) //This method is invoked when a rewarded video is completed.
        {
        }

@Override
public void onAdHidden(MaxAd ad)
        {
        isMAXRewardedLoaded = false;

        // The flag, set by onUserRewarded since this ad was displayed, picks between the
        // close-with-reward callback and the plain close callback.
        if(isMAXRewardedReceivedReward)
        NativeAdListener.onRewardedClosedWithReward(ad.getAdUnitId(), ad.getNetworkName());
        else
        NativeAdListener.onRewardedClosed(ad.getAdUnitId(), ad.getNetworkName());

        // ShowRewarded nulled maxRewardedAd, so this reload creates a fresh rewarded object before
        // loading.
        if(enableLoadNewVideoAfterShow) LoadReward();
        }

@Override
public void onAdLoaded(MaxAd ad) // This method is called when a rewarded ad is loaded.
        {
        isMAXRewardedLoaded = true;

        NativeAdListener.onRewardedLoaded(ad.getAdUnitId(), ad.getNetworkName());
        }

        });
        }

        maxRewardedAd.loadAd();
        }

/**
 * Asks the SDK whether an ad is ready instead of reading isMAXRewardedLoaded.
 */
public boolean IsRewardedLoad() { return maxRewardedAd != null && maxRewardedAd.isReady(); }

public void ShowRewarded()
        {
        if(maxRewardedAd != null && maxRewardedAd.isReady())
        {
        maxRewardedAd.showAd();

        // Clearing the reference makes LoadReward build a new object for the next ad.
        isMAXRewardedLoaded = false;
        maxRewardedAd = null;
        }
        }

/**
 * True once the user earned the reward of the last shown ad, until the next display or
 * InitRewarded.
 */
public boolean IsCompleteVideo() { return isMAXRewardedReceivedReward; }

        /// BANNER ///

        private void initBannerAd()
        {
        // Needs a banner id from InitBanner, and runs its setup at most once per instance after
        // the layout succeeds.
        if (bannerId == null || bannerId.isEmpty()) return;
        if (isBannerInited) return;

    // Hides any earlier banner view before the new one replaces the reference.
    if(maxBanner != null) maxBanner.setVisibility(View.GONE);

    maxBanner = new MaxAdView(bannerId, activity);
    maxBanner.setBackgroundColor(Color.TRANSPARENT);
    maxBanner.setListener(new MaxAdViewAdListener()
    {
        @Override
        public void onAdLoaded(MaxAd ad)
        {
            NativeAdListener.onBannerLoaded(ad.getAdUnitId(), ad.getNetworkName());
            NativeAdListener.onAdImpression( AD_PLATFORM_MAX, ad.getNetworkName(), ad.getAdUnitId(), ad.getAdValue("network_placement", ""), ad.getPlacement(), AD_FORMAT_BANNER, (float) ad.getRevenue());
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) { NativeAdListener.onBannerFailedLoaded(adUnitId, error.getCode(), error.getMessage()); }

        @Override
        public void onAdClicked(MaxAd ad)
        {
            NativeAdListener.onBannerLeavingApplication(ad.getAdUnitId(), ad.getNetworkName());
            NativeAdListener.onAdClicked( AD_PLATFORM_MAX, ad.getNetworkName(), ad.getAdUnitId(), ad.getAdValue("network_placement", ""), ad.getPlacement(), AD_FORMAT_BANNER);
        }



        @Override
        public void onAdExpanded(MaxAd ad) { NativeAdListener.onBannerOpening(ad.getAdUnitId(), ad.getNetworkName()); }

        @Override
        public void onAdCollapsed(MaxAd ad) { NativeAdListener.onBannerClosed(ad.getAdUnitId(), ad.getNetworkName()); }

        @Override
        public void onAdDisplayed(MaxAd ad) { }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) { }

        @Override
        public void onAdHidden(MaxAd ad) { }
    });

    try
    {
        SharedPreferences sharedPrefs = AppActivity.context.getSharedPreferences(COCOS2DX_PREFS_NAME, AppActivity.MODE_PRIVATE);

        // Defaults from the cocos2d-x prefs file: padding on, at 10 dp at the sides and below, and
        // adaptive sizing off.
        boolean isUsePaddingBanner = sharedPrefs.getBoolean(USE_PADDING_BANNER_KEY, true);
        boolean isUseAdaptiveBanner = sharedPrefs.getBoolean(USE_ADAPTIVE_BANNER_KEY, false);

        int paddingYValue = sharedPrefs.getInt(PADDING_BANNER_Y_VALUE_KEY, 10);
        int paddingXValue = sharedPrefs.getInt(PADDING_BANNER_X_VALUE_KEY, 10);

        // A non-adaptive banner spans the full width.
        int dpw = FrameLayout.LayoutParams.MATCH_PARENT;
        // With padding turned off, both margins become zero whatever values are stored.
        paddingYValue = (!isUsePaddingBanner) ? 0 : paddingYValue;
        paddingXValue = (!isUsePaddingBanner) ? 0 : paddingXValue;

        // Fixed banner height in dp: 90 on tablets and 50 on phones.
        int defaultBannerSize = (Utility.isTablet()) ? 90: 50;

        if(isUseAdaptiveBanner)
        {
            MaxAdFormat maxAdFormat = Utility.isTablet() ? MaxAdFormat.LEADER : MaxAdFormat.BANNER;

            final DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            // Screen width converted to dp. For example, 1080 px at density 2.75 gives 392 dp, and
            // 10 dp of padding on each side leaves 372 dp.
            int width = (int)(displayMetrics.widthPixels / displayMetrics.density);

            if(isUsePaddingBanner && paddingXValue > 0) width -= paddingXValue * 2;

            dpw = AppLovinSdkUtils.dpToPx(activity, width);

            // The SDK chooses the adaptive banner height for that width, which replaces the fixed
            // 50 or 90 dp.
            final MaxAdFormat.AdaptiveSize fixedSize = maxAdFormat.getAdaptiveSize(width, activity);

            defaultBannerSize = fixedSize.getHeight();
        }

        int dph = AppLovinSdkUtils.dpToPx(activity, defaultBannerSize);

        // Anchored bottom-centre; the width is the full screen for a fixed banner or the padded
        // adaptive width otherwise.
        FrameLayout.LayoutParams adViewLayoutParams = new FrameLayout.LayoutParams(dpw, dph, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        {
            //set banner padding
            DisplayMetrics metrics = AppActivity.context.getResources().getDisplayMetrics();
            // Padding in dp converted to pixels with the display density.
            adViewLayoutParams.bottomMargin = (int)(paddingYValue * metrics.density);

            // For example, 10 dp of padding, a 50 dp banner and density 2.0 give (10 + 50) * 2 =
            // 120 px from the screen bottom to the banner top, which GetBannerMaxY reports.
            bannerMaxY = (int)((paddingYValue + defaultBannerSize) * metrics.density);
        }

        this.activity.addContentView(maxBanner, adViewLayoutParams);

        // Asks MAX for an adaptive banner to match the adaptive size computed above.
        if (isUseAdaptiveBanner) maxBanner.setExtraParameter("adaptive_banner", "true");

        maxBanner.loadAd();

        // Set only after the view is added and loading has started; an exception leaves it false,
        // so the next ShowBanner runs the setup again.
        isBannerInited = true;
    }
    catch (Exception exception) { Log.e(TAG, "Init Banner has an exception: " + exception.getMessage()); }
}

public void ShowBanner()
{
    if (bannerId == null || bannerId.isEmpty()) return;

    // The first show lays out and loads the banner; later calls only make it visible again.
    if (!isBannerInited) initBannerAd();

    maxBanner.setVisibility(View.VISIBLE);
    // Auto refresh runs only while the banner is shown; HideBanner stops it.
    maxBanner.startAutoRefresh();
}

public void HideBanner() { if(maxBanner != null) { maxBanner.setVisibility(View.GONE); maxBanner.stopAutoRefresh(); }  }

public int GetBannerMaxY() { return bannerMaxY; }

        /// INTERSTITIAL ///

private boolean isCachedInterstitialExpired() { return ((getCurrentTimeInSeconds() - lastTimeReceivedMAXInterstitial) > interstitialCacheDuration); }

public void InitInterstitial(String _interstitialId)
        {
        interstitialId = _interstitialId;

        // An id change while an ad is loaded or loading is deferred to the next LoadInterstitial,
        // so that ad stays usable; otherwise a new object is built now but not loaded.
        if (isMAXInterstitialLoaded || isMAXInterstitialLoading) isMAXInterstitialNeedUpdateId = true;
        else createInterstitial(interstitialId);
        }

        private void createInterstitial(String adUnitID)
        {
        // A fresh object is stamped now, so LoadInterstitial does not take it for expired and
        // rebuild it again.
        lastTimeReceivedMAXInterstitial = getCurrentTimeInSeconds();

        isMAXInterstitialLoaded = false;
        isMAXInterstitialLoading = false;
        isMAXInterstitialNeedUpdateId = false;

        // Interstitial ad; the one it replaces is released first.
        if (maxInterstitialAd != null) maxInterstitialAd.destroy();
        maxInterstitialAd = new MaxInterstitialAd(adUnitID, activity);
        maxInterstitialAd.setListener(new MaxAdListener()
        {
@Override
public void onAdLoaded(MaxAd ad) // Fired when an ad is successfully loaded.
        {
        isMAXInterstitialLoaded = true;
        isMAXInterstitialLoading = false;

        // Restarts the expiry window from the moment this ad was received.
        lastTimeReceivedMAXInterstitial = getCurrentTimeInSeconds();

        NativeAdListener.onInterstitialLoaded(ad.getAdUnitId(), ad.getNetworkName());
        }

@Override
public void onAdLoadFailed(String adUnitId, MaxError error) //  Fired when an ad fails to load.
        {
        isMAXInterstitialLoaded = false;
        isMAXInterstitialLoading = false;

        NativeAdListener.onInterstitialFailedLoaded(adUnitId, error.getCode(), error.getMessage());
        }

@Override
public void onAdClicked(MaxAd ad) // Fired when the ad is clicked by the user.
        {

        NativeAdListener.onInterstitialLeavingApplication(ad.getAdUnitId(), ad.getNetworkName());
        NativeAdListener.onAdClicked( AD_PLATFORM_MAX, ad.getNetworkName(), ad.getAdUnitId(), ad.getAdValue("network_placement", ""), ad.getPlacement(), AD_FORMAT_INTERSTITIAL);
        }

@Override
public void onAdHidden(MaxAd ad) // Fired when the ad is hidden from the screen; the user has dismissed the ad.
        {
        isMAXInterstitialLoaded = false;

        NativeAdListener.onInterstitialClosed(ad.getAdUnitId(), ad.getNetworkName());

        // Pairs with PauseUserMusic in ShowInterstitial; the display-failure path below does the
        // same.
        AppActivity.ResumeUserMusic();
        }

@Override
public void onAdDisplayed(MaxAd ad)
        {
        isMAXInterstitialLoaded = false;

        NativeAdListener.onInterstitialOpening(ad.getAdUnitId(), ad.getNetworkName());

        NativeAdListener.onAdImpression( AD_PLATFORM_MAX, ad.getNetworkName(), ad.getAdUnitId(), ad.getAdValue("network_placement", ""), ad.getPlacement(), AD_FORMAT_INTERSTITIAL, (float) ad.getRevenue());
        }

@Override
public void onAdDisplayFailed(MaxAd ad, MaxError error)
        {
        isMAXInterstitialLoaded = false;

        NativeAdListener.onInterstitialClosed(ad.getAdUnitId(), ad.getNetworkName());

        AppActivity.ResumeUserMusic();
        }
        });
        }

public boolean IsInterstitialLoaded()
        {
        // An ad older than interstitialCacheDuration is reported as not loaded, even though the
        // SDK still holds it.
        return ((maxInterstitialAd != null) && isMAXInterstitialLoaded && !isCachedInterstitialExpired());
        }

public void ShowInterstitial()
        {
        if ((maxInterstitialAd != null) && maxInterstitialAd.isReady())
        {
        maxInterstitialAd.showAd();
        AppActivity.PauseUserMusic();
        }
        else
        {
        // With nothing to show, native code still gets a close event, with empty ad unit and
        // network strings.
        NativeAdListener.onInterstitialClosed("", "");

        Log.d(TAG, "ShowFullscreenAd null");
        }
        }

public void LoadInterstitial()
        {
        // Before the SDK is ready the request is only recorded, and onSdkInitialized replays it.
        if (!isMAXInited)
        {
        isMAXInterstitialNeedLoad = true;
        return;
        }

        // There is nothing to load until InitInterstitial has created the ad object.
        if (maxInterstitialAd == null) return;

        // Rebuilding happens only when no load is in flight: first for a deferred id change, then
        // for an expired ad.
        if (!isMAXInterstitialLoading)
        {
        if (isMAXInterstitialNeedUpdateId)
        {
        isMAXInterstitialNeedUpdateId = false;
        createInterstitial(interstitialId);
        }

        if (isCachedInterstitialExpired())
        createInterstitial(interstitialId);
        }

        // A load already in flight is left to finish; its listener clears the loading flag.
        if (isMAXInterstitialLoading) return;

        // Loads only when the cached ad has expired or the SDK has none ready, so a fresh ready ad
        // is not reloaded.
        if (isCachedInterstitialExpired() || !maxInterstitialAd.isReady())
        {
        isMAXInterstitialLoading = true;
        maxInterstitialAd.loadAd();
        }
        }

public void SetMute(boolean value)
        {
        isMAXMuted = value;

        // When the SDK is not ready yet, onSdkInitialized applies the stored value later.
        if(!isMAXInited) return;

        AppLovinSdk.getInstance(AppActivity.context).getSettings().setMuted(value);
        }

public void SetInterstitialCacheDuration(int durationInSeconds)
        {
        // In seconds; isCachedInterstitialExpired compares it with the age of the current
        // interstitial.
        interstitialCacheDuration = durationInSeconds;
        }

        }
