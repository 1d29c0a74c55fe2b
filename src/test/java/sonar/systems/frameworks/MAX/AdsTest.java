/*
 * Tests MAXAds, the AppLovin MAX wrapper that the activity creates: SDK start-up together with
 * requests queued before it, banner placement and sizing, interstitial caching and audio focus,
 * the rewarded flow, and the SDK's settings calls. Because MAXAds keeps state in static "isMAX"
 * flags, setUp clears them by reflection before it builds the activity and picks up
 * AppActivity.maxAds. Tests then call the wrapper, idle the main looper so the SDK callbacks run,
 * and check the recorded native callbacks along with the SDK's logged messages.
 */
package sonar.systems.frameworks.MAX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.selnovel.utility.Utility;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import testing.Logs;
import testing.Natives;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Natives.Ads.class)
public class AdsTest {
    private AppActivity activity;
    private MAXAds ads;

    @Before
    public void setUp() throws Exception {
        // MAXAds keeps its state in static fields: each test starts as a new process would.
        for (Field field : MAXAds.class.getDeclaredFields()) {
            // Only the static boolean flags whose names start with "isMAX" are reset; all other
            // fields keep their values.
            if (field.getName().startsWith("isMAX")) {
                field.setAccessible(true);
                field.setBoolean(null, false);
            }
        }
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ads = AppActivity.maxAds;
        // Callbacks from building the activity are cleared, so the assertions see only this test's
        // calls.
        Natives.calls.clear();
    }

    private void init() {
        ads.Init();
        // Initialization finishes on the looper, so the SDK is started only after the looper is
        // idled.
        ShadowLooper.idleMainLooper();
    }

    private View lastContentView() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // New ad views are appended to the content view, so the last child is the most recently
        // added banner.
        return content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void initAppliesWhatWasAskedBefore() {
        ads.SetMute(true);
        ads.InitInterstitial("inter");
        ads.LoadInterstitial();
        ads.Init();
        // Before the looper runs, neither the mute setting nor the queued load has taken effect.
        assertFalse(Logs.messages("AppLovinSdk").contains("setMuted true"));
        assertTrue(Natives.calls.isEmpty());

        ShadowLooper.idleMainLooper();
        ads.Init();
        // After start-up, the SDK log shows exactly one initialize followed by mute, so the second
        // Init doesn't start the SDK again, and the interstitial requested earlier has loaded.
        assertEquals(Arrays.asList("initializeSdk max", "setMuted true"), Logs.messages("AppLovinSdk"));
        assertEquals(Arrays.asList("inter"), Natives.last("onInterstitialLoaded"));
    }

    @Test
    public void bannerAtTheBottom() {
        ads.InitBanner("banner");
        ads.ShowBanner();
        ShadowLooper.idleMainLooper();

        MaxAdView banner = (MaxAdView) lastContentView();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, params.width);
        // The banner is 50 px tall with a 10 px bottom margin, so its top edge is at 50 + 10 = 60
        // from the bottom, which is what GetBannerMaxY returns.
        assertEquals(50, params.height);
        assertEquals(10, params.bottomMargin);
        assertEquals(60, ads.GetBannerMaxY());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(Arrays.asList("banner"), Natives.last("onBannerLoaded"));
        assertEquals(Arrays.asList("banner", 0), Natives.last("onAdImpression"));

        ads.HideBanner();
        // Hiding sets the view to GONE and stops the banner's auto-refresh.
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(Logs.messages("MaxAdView").contains("stopAutoRefresh banner"));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-xhdpi")
    public void adaptiveTabletBannerWithoutPadding() {
        // These preference flags choose an adaptive banner with no bottom padding.
        activity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit()
                .putBoolean("USE_ADAPTIVE_BANNER", true).putBoolean("USE_PADDING_BANNER", false).commit();
        ads.InitBanner("tablet-banner");
        ads.ShowBanner();

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lastContentView().getLayoutParams();
        // At xhdpi one dp is two pixels, so an 800 dp width fills 1600 px and a 90 dp height gives
        // 180 px. With no margin, the max Y equals the height.
        assertEquals(1600, params.width);
        assertEquals(180, params.height);
        assertEquals(0, params.bottomMargin);
        assertEquals(180, ads.GetBannerMaxY());
        assertTrue(Logs.messages("MaxAdView").contains("setExtraParameter adaptive_banner=true"));
    }

    @Test
    public void noBannerWithoutAnId() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        int views = content.getChildCount();
        ads.InitBanner("");
        ads.ShowBanner();
        ShadowLooper.idleMainLooper();
        // An empty ad unit id adds no view and records no callback.
        assertEquals(views, content.getChildCount());
        assertTrue(Natives.calls.isEmpty());
    }

    @Test
    public void interstitial() {
        init();
        ads.ShowInterstitial();
        // Showing before anything has loaded reports a close with empty arguments instead of
        // showing.
        assertEquals(Arrays.asList("", ""), Natives.last("onInterstitialClosed"));

        ads.InitInterstitial("inter");
        ads.SetInterstitialCacheDuration(60);
        ads.LoadInterstitial();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("inter"), Natives.last("onInterstitialLoaded"));
        assertTrue(ads.IsInterstitialLoaded());
        // The cache duration is 60 s, so after 61 s the loaded ad counts as expired.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertFalse(ads.IsInterstitialLoaded());

        ads.LoadInterstitial();
        ShadowLooper.idleMainLooper();
        assertTrue(ads.IsInterstitialLoaded());
        Natives.calls.clear();
        ads.ShowInterstitial();
        ShadowAudioManager audio = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
        // Showing takes transient audio focus, and after the close that focus is abandoned.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, audio.getLastAudioFocusRequest().durationHint);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(Arrays.asList("onInterstitialOpening", "inter"), Arrays.asList("onAdImpression", "inter", 1),
                Arrays.asList("onInterstitialClosed", "inter", "AppLovin")), Natives.calls);
        assertNotNull(audio.getLastAbandonedAudioFocusListener());
        assertFalse(ads.IsInterstitialLoaded());
    }

    @Test
    public void rewarded() {
        ads.InitRewarded("reward");
        ads.LoadReward();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("reward"), Natives.last("onRewardedLoaded"));
        assertTrue(ads.IsRewardedLoad());

        Natives.calls.clear();
        ads.ShowRewarded();
        ShadowLooper.idleMainLooper();
        // The impression counts once the ad shows, whether or not the user stays for the reward.
        List<Object> names = Arrays.<Object>asList("onRewardedOpening", "onAdImpression", "onRewardedEarnedReward",
                "onRewardedClosedWithReward", "onRewardedLoaded");
        for (int i = 0; i < names.size(); i++) {
            assertEquals(names.get(i), Natives.calls.get(i).get(0));
        }
        // After the earned reward, the video counts as complete and a new rewarded ad is ready.
        assertTrue(ads.IsCompleteVideo());
        assertTrue(ads.IsRewardedLoad());
    }

    @Test
    public void muteTestSuiteAndConsent() {
        init();
        ads.SetMute(true);
        Utility.openTestSuite();
        Utility.acceptConsentNotice();
        // The SDK calls appear in the log in the order the test makes them.
        assertEquals(Arrays.asList("initializeSdk max", "setMuted true", "showMediationDebugger", "setHasUserConsent true"),
                Logs.messages("AppLovinSdk"));
    }
}
