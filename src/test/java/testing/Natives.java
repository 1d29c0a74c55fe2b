/*
 * Replaces the static methods of the app's Java helper classes with Robolectric shadows, so that
 * each call the helpers would pass on to the C++ game is recorded in one shared static list. Each
 * shadow method appends one entry: a name followed by the arguments it keeps. Tests then read the
 * entries back by name through all or last. Nothing here clears the list, so entries from earlier
 * calls stay until a test clears calls itself. A name does not always match its method: the four
 * leaderboard modes share three names, and the billing shadow records under the callback type it
 * is given.
 */
package testing;

import com.selnovel.utility.AdjustAnalyticsHelper;
import com.selnovel.utility.FacebookLoginHelper;
import com.selnovel.utility.FirebaseAuthHelper;
import com.selnovel.utility.FirebaseFirestoreHelper;
import com.selnovel.utility.FirebaseRemoteConfigHelper;

import org.cocos2dx.iaputil.AthenaIAPHelper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sonar.systems.frameworks.NativeAdListener;

/**
 * Shadows of the helpers' native methods: they record what the C++ game would get.
 */
public class Natives {
    /**
     * Every shadow in every nested class appends here, in call order. It is public so a test can
     * inspect or clear it directly.
     */
    public static final List<List<Object>> calls = new ArrayList<>();

    /**
     * Arrays.asList wraps the varargs array as a fixed-size list. Element 0 is the name the shadow
     * chose, and primitives arrive boxed, so a boolean is stored as a Boolean and a long as a
     * Long.
     */
    static void add(Object... call) {
        calls.add(Arrays.asList(call));
    }

    /** The arguments of each call of that native, in order. */
    public static List<List<Object>> all(String name) {
        // Scans in recording order and keeps the entries whose name matches. For example, the
        // entries [onLoginSuccess, t1], [onLoginCancel] and [onLoginSuccess, t2] queried with
        // onLoginSuccess give [[t1], [t2]]. A name never recorded gives an empty list.
        List<List<Object>> found = new ArrayList<>();
        for (List<Object> call : calls) {
            // subList(1, size) drops the name and is a view of the recorded list, not a copy.
            if (call.get(0).equals(name)) found.add(call.subList(1, call.size()));
        }
        return found;
    }

    /** The arguments of the last call of that native, or null. */
    public static List<Object> last(String name) {
        // In the example above this gives [t2]. A call recorded with no arguments, such as
        // onLoginCancel, gives an empty list rather than null, so null only means the name was
        // never recorded.
        List<List<Object>> found = all(name);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /**
     * Each method records its own name followed by all of its arguments, in declaration order.
     */
    @Implements(FirebaseAuthHelper.class)
    public static class Auth {
        @Implementation protected static void onSignInAnonymousCallback(boolean success, String userId) { add("onSignInAnonymousCallback", success, userId); }
        @Implementation protected static void onSignInFacebookCallback(boolean success, String userId) { add("onSignInFacebookCallback", success, userId); }
        @Implementation protected static void onLinkFacebookCallback(boolean success) { add("onLinkFacebookCallback", success); }
        @Implementation protected static void onInitializeCallback(boolean success, String userId) { add("onInitializeCallback", success, userId); }
    }

    /**
     * Records its own name and every argument, including the no-argument onLoginCancel, whose
     * entry holds only the name.
     */
    @Implements(FacebookLoginHelper.class)
    public static class Facebook {
        @Implementation protected static void onUserInfoReceived(boolean isSuccess, String data) { add("onUserInfoReceived", isSuccess, data); }
        @Implementation protected static void onLoginSuccess(String token) { add("onLoginSuccess", token); }
        @Implementation protected static void onLoginCancel() { add("onLoginCancel"); }
        @Implementation protected static void onLoginFailed(String errorMsg) { add("onLoginFailed", errorMsg); }
    }

    @Implements(FirebaseFirestoreHelper.class)
    public static class Firestore {
        @Implementation protected static void onCreateNewLeaderboardProfileCallback(boolean success) { add("onCreateNewLeaderboardProfileCallback", success); }
        @Implementation protected static void onCreateNewProfileCallback(boolean success) { add("onCreateNewProfileCallback", success); }
        @Implementation protected static void onCheckUserProfileCallback(boolean success, boolean exist) { add("onCheckUserProfileCallback", success, exist); }
        @Implementation protected static void onSaveNoAdInfoCallback(boolean success) { add("onSaveNoAdInfoCallback", success); }
        @Implementation protected static void onSaveUserProfileCallback(boolean success, String userId) { add("onSaveUserProfileCallback", success, userId); }
        @Implementation protected static void onReceivedUserProfileCallback(boolean success, String userProfile, boolean exist) { add("onReceivedUserProfileCallback", success, userProfile, exist); }
        @Implementation protected static void onReceivedFacebookProfileCallback(boolean success, String userProfile, boolean exist) { add("onReceivedFacebookProfileCallback", success, userProfile, exist); }
        @Implementation protected static void onSaveLeaderboardProfileCallback(boolean success) { add("onSaveLeaderboardProfileCallback", success); }
        @Implementation protected static void onUserIdChangedCallback(boolean success, String userId) { add("onUserIdChangedCallback", success, userId); }
        @Implementation protected static void onReceivedLeaderboardProfileCallback(boolean success, String userProfile, boolean exist) { add("onReceivedLeaderboardProfileCallback", success, userProfile, exist); }
        /**
         * The reset, push and received methods of the four modes are recorded under shared names
         * with the mode as the first argument. For example, pushTimeLeaderboardData(d) becomes
         * pushLeaderboardData with arguments [time, d], so a test filters on that first argument
         * to tell the modes apart.
         */
        @Implementation protected static void resetClassicLeaderboardData() { add("resetLeaderboardData", "classic"); }
        @Implementation protected static void pushClassicLeaderboardData(String data) { add("pushLeaderboardData", "classic", data); }
        @Implementation protected static void onReceivedClassicLeaderboardCallback(boolean success) { add("onReceivedLeaderboardCallback", "classic", success); }
        @Implementation protected static void resetTimeLeaderboardData() { add("resetLeaderboardData", "time"); }
        @Implementation protected static void pushTimeLeaderboardData(String data) { add("pushLeaderboardData", "time", data); }
        @Implementation protected static void onReceivedTimeLeaderboardCallback(boolean success) { add("onReceivedLeaderboardCallback", "time", success); }
        @Implementation protected static void resetBombLeaderboardData() { add("resetLeaderboardData", "bomb"); }
        @Implementation protected static void pushBombLeaderboardData(String data) { add("pushLeaderboardData", "bomb", data); }
        @Implementation protected static void onReceivedBombLeaderboardCallback(boolean success) { add("onReceivedLeaderboardCallback", "bomb", success); }
        @Implementation protected static void resetPlusLeaderboardData() { add("resetLeaderboardData", "plus"); }
        @Implementation protected static void pushPlusLeaderboardData(String data) { add("pushLeaderboardData", "plus", data); }
        @Implementation protected static void onReceivedPlusLeaderboardCallback(boolean success) { add("onReceivedLeaderboardCallback", "plus", success); }
        /**
         * serverTime is boxed as a Long, so a test comparing it must use a long value such as 0L,
         * because a Long never equals an Integer.
         */
        @Implementation protected static void onServerTimeReceivedCallback(boolean success, String userId, long serverTime) { add("onServerTimeReceivedCallback", success, userId, serverTime); }
    }

    @Implements(FirebaseRemoteConfigHelper.class)
    public static class RemoteConfig {
        /**
         * Keeps both the activation flag and the data, in that order.
         */
        @Implementation protected static void onReceiveRemoteDataSuccess(boolean activated, String data) { add("onReceiveRemoteDataSuccess", activated, data); }
        @Implementation protected static void onReceiveRemoteDataFailed() { add("onReceiveRemoteDataFailed"); }
    }

    @Implements(AdjustAnalyticsHelper.class)
    public static class Adjust {
        @Implementation protected static void onConversionDataSuccess(boolean trackerIsOrganic, String trackerInfo, String trackerName) { add("onConversionDataSuccess", trackerIsOrganic, trackerInfo, trackerName); }
        /**
         * Besides recording the event name, it answers every event name with the same fixed token,
         * so the code under test always receives abc123.
         */
        @Implementation protected static String getEventToken(String eventName) { add("getEventToken", eventName); return "abc123"; }
    }

    @Implements(AthenaIAPHelper.class)
    public static class Billing {
        /**
         * The callback type itself becomes the recorded name, so a test queries all or last with
         * that type string, and the single recorded argument is the data.
         */
        @Implementation protected static void onNativeCallback(String callbackType, String data) { add(callbackType, data); }
    }

    @Implements(NativeAdListener.class)
    public static class Ads {
        /**
         * Most ad shadows keep only the ad unit id. The network, error code and error message are
         * dropped, so a test cannot check them from calls.
         */
        @Implementation protected static void onBannerLoaded(String adUnitId, String network) { add("onBannerLoaded", adUnitId); }
        @Implementation protected static void onBannerFailedLoaded(String adUnitId, int errorCode, String errorMessage) { add("onBannerFailedLoaded", adUnitId); }
        @Implementation protected static void onInterstitialLoaded(String adUnitId, String network) { add("onInterstitialLoaded", adUnitId); }
        @Implementation protected static void onInterstitialFailedLoaded(String adUnitId, int errorCode, String errorMessage) { add("onInterstitialFailedLoaded", adUnitId); }
        /**
         * This is the only ad callback that also keeps the network, as the second argument.
         */
        @Implementation protected static void onInterstitialClosed(String adUnitId, String network) { add("onInterstitialClosed", adUnitId, network); }
        @Implementation protected static void onInterstitialOpening(String adUnitId, String network) { add("onInterstitialOpening", adUnitId); }
        @Implementation protected static void onRewardedLoaded(String adUnitId, String network) { add("onRewardedLoaded", adUnitId); }
        @Implementation protected static void onRewardedFailedLoaded(String adUnitId, int errorCode, String errorMessage) { add("onRewardedFailedLoaded", adUnitId); }
        @Implementation protected static void onRewardedOpening(String adUnitId, String network) { add("onRewardedOpening", adUnitId); }
        @Implementation protected static void onRewardedClosed(String adUnitId, String network) { add("onRewardedClosed", adUnitId); }
        @Implementation protected static void onRewardedClosedWithReward(String adUnitId, String network) { add("onRewardedClosedWithReward", adUnitId); }
        @Implementation protected static void onRewardedEarnedReward(String adUnitId, String network) { add("onRewardedEarnedReward", adUnitId); }
        /**
         * Keeps only adUnitId and format; format is boxed as an Integer. sdkType, network, both
         * placements and revenue are not recorded.
         */
        @Implementation protected static void onAdImpression(int sdkType, String network, String adUnitId, String networkPlacement, String placement, int format, float revenue) { add("onAdImpression", adUnitId, format); }
    }
}
