/*
 * Robolectric tests for the analytics and remote-config helpers. Every test first builds
 * AppActivity so its statics are set, then clears the recorded native calls and the Flurry log.
 * Flurry's entry points are shadowed here to record what reaches them in a shared static list. The
 * Natives shadows record calls that would cross into the game's native side, and Logs reads log
 * output by tag. Each test drives a helper and asserts on what reached one of these fakes, often
 * after idling the main looper so posted work runs.
 */
package com.selnovel.utility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustInstance;
import com.adjust.sdk.IActivityHandler;
import com.adjust.sdk.OnAttributionChangedListener;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.ExtendApplication;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import testing.Logs;
import testing.Natives;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.flurry.android.FlurryAgent",
        shadows = {Natives.RemoteConfig.class, Natives.Adjust.class, AnalyticsTest.Flurry.class, AnalyticsTest.FlurryBuilder.class})
public class AnalyticsTest {
    // Static because the shadow methods are static. Entries are either [eventName, parameters]
    // lists or "built ..." strings, in arrival order. setUp clears it, so each test sees only its
    // own entries.
    private static final List<Object> flurry = new ArrayList<>();

    /** Flurry's entry points: they record what reaches Flurry. */
    @Implements(FlurryAgent.class)
    public static class Flurry {
        @Implementation
        protected static FlurryEventRecordStatus logEvent(String eventName) {
            // The one-argument form delegates with an empty map, so both forms record the same
            // [name, {}] shape, as flurryGetsTheEvents expects for "start".
            return logEvent(eventName, Collections.<String, String>emptyMap());
        }

        @Implementation
        protected static FlurryEventRecordStatus logEvent(String eventName, Map<String, String> parameters) {
            flurry.add(Arrays.asList(eventName, parameters));
            return FlurryEventRecordStatus.kFlurryEventRecorded;
        }
    }

    @Implements(FlurryAgent.Builder.class)
    public static class FlurryBuilder {
        @Implementation
        protected void build(Context context, String apiKey) {
            // Records whether build ran on the main looper. The test expects the suffix, so the
            // helper must post its build to the UI thread.
            flurry.add("built " + apiKey + (Looper.myLooper() == Looper.getMainLooper() ? " on the UI thread" : ""));
        }
    }

    private Application app;

    @Before
    public void setUp() {
        // Running the activity through setup calls onCreate, so AppActivity.context and Utility's
        // main activity are set before any helper runs.
        Robolectric.buildActivity(AppActivity.class).setup();
        app = RuntimeEnvironment.getApplication();
        // Both collections are static and would otherwise carry calls over from the previous test.
        Natives.calls.clear();
        flurry.clear();
    }

    private void startAdjust() {
        // Offline mode keeps the SDK from sending anything, while granting INTERNET lets it start
        // and log what it would send.
        Adjust.setOfflineMode(true);
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        AdjustAnalyticsHelper.init(app, "abcdefghijkl", true);
    }

    @Test
    public void remoteConfigIsTypedAsTheMapSays() throws Exception {
        // Every value is published as a string. The data map below picks the type for each key:
        // name → 1 yields the string "gold", ratio → 2 the double 0.25, count → 3 the int 7, and
        // enabled → 4 the boolean true.
        FirebaseRemoteConfig.publish("name", "gold");
        FirebaseRemoteConfig.publish("ratio", "0.25");
        FirebaseRemoteConfig.publish("count", "7");
        FirebaseRemoteConfig.publish("enabled", "true");
        FirebaseRemoteConfigHelper.init();
        // "other" has no published value and must not appear, so the resulting JSON holds exactly
        // four keys.
        FirebaseRemoteConfigHelper.setRemoteDataMap("{\"name\":1,\"ratio\":2,\"count\":3,\"enabled\":4,\"other\":9}");
        // The same request is made twice. The first callback is expected to report true for
        // activation and the second false, since the values are already active by then.
        for (boolean activated : new boolean[] {true, false}) {
            FirebaseRemoteConfigHelper.requestFirebaseRemote(true);
            // The fetch completes through posted callbacks, which run only when the main looper is
            // idled.
            ShadowLooper.idleMainLooper();

            // Argument 0 is the activation flag and argument 1 is the typed values as a JSON
            // string.
            List<Object> call = Natives.last("onReceiveRemoteDataSuccess");
            assertEquals(activated, call.get(0));
            JSONObject json = new JSONObject((String) call.get(1));
            assertEquals(4, json.length());
            assertEquals("gold", json.get("name"));
            assertEquals(0.25, json.getDouble("ratio"), 0);
            assertEquals(7, json.get("count"));
            assertEquals(true, json.get("enabled"));
        }
    }

    @Test
    public void flurryGetsTheEvents() {
        FlurryAnalyticsHelper.init("flurry-key");
        // Idling lets the posted build run before any event is logged, so "built ..." is the first
        // entry.
        ShadowLooper.idleMainLooper();
        FlurryAnalyticsHelper.trackingEvent("start");
        FlurryAnalyticsHelper.trackingEventWithParameters("level", Collections.singletonMap("number", "2"));
        // In the JSON form, event_name becomes the event name and every other value is turned into
        // a string: 5 → "5", true → "true".
        FlurryAnalyticsHelper.trackingEventWithParameters("{\"event_name\":\"win\",\"score\":5,\"best\":true,\"mode\":\"time\"}");
        // Neither a JSON object without event_name nor a truncated string records anything. The
        // expected list has only four entries.
        FlurryAnalyticsHelper.trackingEventWithParameters("{\"score\":5}");
        FlurryAnalyticsHelper.trackingEventWithParameters("{\"event_name\":");

        Map<String, String> win = new HashMap<>();
        win.put("score", "5");
        win.put("best", "true");
        win.put("mode", "time");
        assertEquals(Arrays.asList("built flurry-key on the UI thread",
                Arrays.asList("start", Collections.emptyMap()),
                Arrays.asList("level", Collections.singletonMap("number", "2")),
                Arrays.asList("win", win)), flurry);
    }

    @Test
    public void adjustDebugFlagIsReadAsAnyStoredType() {
        // The debug flag lives in the cocos2d-x preferences file. The cases show that boolean
        // true, the string "true", a nonzero int and a nonzero float select sandbox. False, "yes",
        // 0, 0f and an absent key select production.
        SharedPreferences prefs = app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        Object[][] cases = {{true, "sandbox"}, {"true", "sandbox"}, {2, "sandbox"}, {0.5f, "sandbox"},
                {false, "production"}, {"yes", "production"}, {0, "production"}, {0f, "production"}, {null, "production"}};
        for (Object[] stored : cases) {
            // The preferences are cleared each round so only this case's key is present. The null
            // case therefore stores nothing at all.
            SharedPreferences.Editor editor = prefs.edit().clear();
            if (stored[0] instanceof Boolean) editor.putBoolean("enable_adjust_debug_env", (Boolean) stored[0]);
            if (stored[0] instanceof String) editor.putString("enable_adjust_debug_env", (String) stored[0]);
            if (stored[0] instanceof Integer) editor.putInt("enable_adjust_debug_env", (Integer) stored[0]);
            if (stored[0] instanceof Float) editor.putFloat("enable_adjust_debug_env", (Float) stored[0]);
            editor.commit();
            ShadowLog.clear();
            ((ExtendApplication) app).onCreate();
            String expected = stored[1].equals("sandbox") ? "init sandbox VERBOSE" : "init production INFO";
            // The assertion message is the stored value, which names the failing case.
            assertEquals(String.valueOf(stored[0]), Collections.singletonList(expected), Logs.messages("AdjustPurchase"));
        }
    }

    @Test
    public void adjustTracksEventsRevenueAndSubscriptions() throws Exception {
        startAdjust();
        AdjustAnalyticsHelper.trackingEvent("tok001");
        // The event is checked through Adjust's own log of the request it built: the /event path
        // and the token.
        Logs.await("Adjust", "Path:      /event", "event_token      tok001");

        // Parameter values reach Adjust as strings: 5 becomes "5" and true becomes "true".
        AdjustAnalyticsHelper.trackingEventWithParameters("{\"event_name\":\"tok002\",\"level\":5,\"won\":true}");
        Logs.await("Adjust", "event_token      tok002", "\"level\":\"5\"", "\"won\":\"true\"");

        // The token abc123 is not passed in. It comes from the native getEventToken call with
        // "in_app_purchase" (asserted below), whose reply the Natives fake supplies. The order id
        // serves both as deduplication id and as the transaction_id callback parameter.
        AdjustAnalyticsHelper.trackingRevenueEvent(0.99, "EUR", "order-7", "coins");
        Logs.await("Adjust", "event_token      abc123", "revenue          0.99", "currency         EUR",
                "deduplication_id order-7", "\"transaction_id\":\"order-7\"", "\"product_id\":\"coins\"");
        assertEquals(Arrays.asList("in_app_purchase"), Natives.last("getEventToken"));

        // Subscriptions go to the /v2/purchase path, and the price 990000 is passed through
        // unchanged as revenue.
        AdjustAnalyticsHelper.trackingSubscription(990000, "EUR", "vip", "order-8", "signature", "purchase-token", 1000L);
        Logs.await("Adjust", "Path:      /v2/purchase", "product_id       vip", "purchase_token   purchase-token", "revenue          990000");
    }

    @Test
    public void adjustStartsFromTheGame() throws Exception {
        // Clearing Adjust's static default instance by reflection makes the application-less init
        // start the SDK from nothing.
        Field instance = Adjust.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Adjust.setOfflineMode(true);
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        AdjustAnalyticsHelper.init("abcdefghijkl", true);
        AdjustAnalyticsHelper.trackingEvent("tok003");
        Logs.await("Adjust", "Path:      /event", "event_token      tok003");
    }

    @Test
    public void adjustAttributionReachesNative() throws Exception {
        startAdjust();
        // The attribution listener is taken from the config held by Adjust's activity handler.
        // Calling it directly stands in for an attribution reply.
        Field handler = AdjustInstance.class.getDeclaredField("activityHandler");
        handler.setAccessible(true);
        OnAttributionChangedListener listener =
                ((IActivityHandler) handler.get(Adjust.getDefaultInstance())).getAdjustConfig().onAttributionChangedListener;

        AdjustAttribution attribution = new AdjustAttribution();
        attribution.trackerName = "Organic";
        attribution.campaign = "summer";
        // trackerName "Organic" gives (true, "Organic", ""): the campaign is not passed on.
        listener.onAttributionChanged(attribution);
        assertEquals(Arrays.asList(true, "Organic", ""), Natives.last("onConversionDataSuccess"));

        attribution.trackerName = "Ads::summer";
        // With a non-organic tracker but no network, the flag turns false while the source stays
        // "Organic" and the campaign "summer" is passed.
        listener.onAttributionChanged(attribution);
        assertEquals(Arrays.asList(false, "Organic", "summer"), Natives.last("onConversionDataSuccess"));

        attribution.network = "Ads";
        // Once network is set, it becomes the reported source: (false, "Ads", "summer").
        listener.onAttributionChanged(attribution);
        assertEquals(Arrays.asList(false, "Ads", "summer"), Natives.last("onConversionDataSuccess"));
    }

    @Test
    public void facebookAppEventsAreLogged() throws Exception {
        // Facebook app events are checked through their AppEventsLogger log lines, in call order.
        FacebookAnalyticsHelper.init();
        FacebookAnalyticsHelper.trackingEvent("open");
        Bundle bundle = new Bundle();
        bundle.putString("from", "menu");
        FacebookAnalyticsHelper.trackingEventWithParameters("play", bundle);
        FacebookAnalyticsHelper.trackingEventWithParameters("{\"event_name\":\"win\",\"score\":5,\"ratio\":0.5,\"best\":true,\"mode\":\"time\"}");
        FacebookAnalyticsHelper.trackingUnlockedAchievement("gold");

        List<String> logged = Logs.messages("AppEventsLogger");
        assertEquals(Arrays.asList("open", "play {\"from\":\"menu\"}"), logged.subList(0, 2));
        // The win line is parsed rather than compared as a string, so key order does not matter.
        // Unlike Flurry, values keep their types: 5 stays an int, 0.5 a double, true a boolean.
        JSONObject win = new JSONObject(logged.get(2).substring("win ".length()));
        assertEquals(5, win.get("score"));
        assertEquals(0.5, win.get("ratio"));
        assertEquals(true, win.get("best"));
        assertEquals("time", win.get("mode"));
        // An unlocked achievement becomes the fb_mobile_achievement_unlocked event with the name
        // under fb_description.
        assertEquals("fb_mobile_achievement_unlocked {\"fb_description\":\"gold\"}", logged.get(3));
    }

    @Test
    public void firebaseAnalyticsGetsEventsAndUserData() throws Exception {
        FirebaseAnalyticsHelper.init();
        FirebaseAnalyticsHelper.trackingScreenView("Menu");
        FirebaseAnalyticsHelper.trackingEvent("open");
        Bundle bundle = new Bundle();
        bundle.putString("from", "menu");
        FirebaseAnalyticsHelper.trackingEventWithParameters("play", bundle);
        FirebaseAnalyticsHelper.trackingEventWithParameters("{\"event_name\":\"win\",\"score\":5,\"best\":true}");
        FirebaseAnalyticsHelper.setUserProperty("tier", "gold");
        FirebaseAnalyticsHelper.setUserId("user-1");
        FirebaseAnalyticsHelper.setCurrentScreen("Game");

        List<String> logged = Logs.messages("FirebaseAnalytics");
        // A screen view is sent as a screen_view event carrying screen_name. An event without
        // parameters logs "{}".
        assertEquals(Arrays.asList("event screen_view {\"screen_name\":\"Menu\"}", "event open {}",
                "event play {\"from\":\"menu\"}"), logged.subList(0, 3));
        JSONObject win = new JSONObject(logged.get(3).substring("event win ".length()));
        assertEquals(5, win.get("score"));
        assertEquals(true, win.get("best"));
        // setCurrentScreen logs the screen name together with the activity class name AppActivity.
        assertEquals(Arrays.asList("userProperty tier=gold", "userId user-1", "screen Game AppActivity"), logged.subList(4, 7));
    }
}
