/*
 * Configures the Adjust SDK and its purchase module from an app token and a debug flag, then
 * exposes static methods that native code calls to send events, revenue and Play Store
 * subscriptions. Both public init overloads store their arguments in static fields and then run
 * the private init. That init builds both configs, reports attribution changes back to native code
 * through onConversionDataSuccess, and registers lifecycle callbacks that forward resume and pause
 * to Adjust. The revenue method gets its event token from native code through getEventToken.
 */
package com.selnovel.utility;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustPlayStoreSubscription;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.purchase.ADJPConfig;
import com.adjust.sdk.purchase.ADJPLogLevel;
import com.adjust.sdk.purchase.AdjustPurchase;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges Adjust tracking for native code. One of the init overloads must run before any tracking
 * call, since that is where the SDK is configured.
 */
public class AdjustAnalyticsHelper {

    private static String TAG = "AdjustAnalyticsHelper";
    /**
     * Used for the Adjust config and for lifecycle registration; it keeps its value across init
     * calls.
     */
    private static Application _application;

    /**
     * True selects the sandbox environment with verbose logging; false selects production with
     * logging suppressed for the core SDK and INFO level for the purchase module.
     */
    private static boolean _isDebug = false;

    private static String AdjustAppToken;

    /**
     * Only resume and pause do anything; they forward to Adjust so it sees when an activity is in
     * the foreground.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

    }

    private static void init() {

        if (_application == null) {
            // Reached through the overload without an Application when no earlier call has set
            // one, so the main activity must already exist.
            _application = Utility.getMainActivity().getApplication();
        }

        AdjustConfig config = new AdjustConfig(_application, AdjustAppToken, _isDebug ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION);

        config.setLogLevel(_isDebug ? LogLevel.VERBOSE : LogLevel.SUPRESS);

        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                // Non-organic attributions without a network still report "Organic"
                boolean trackerOrganic = attribution.trackerName.equals("Organic");
                // Example: trackerName "Net", network "Ads", campaign null gives (false, "Ads",
                // ""); trackerName "Organic" gives (true, "Organic", "") whatever the other fields
                // hold.
                String trackerInfo = trackerOrganic ? "Organic" : attribution.network == null ? "Organic" : attribution.network;
                String trackerName = trackerOrganic || attribution.campaign == null ? "" : attribution.campaign;
                onConversionDataSuccess(trackerOrganic, trackerInfo, trackerName);
            }
        });

        Adjust.onCreate(config);

        // The purchase module uses the same token and environment as the core SDK.
        ADJPConfig purchaseConfig = new ADJPConfig(
                AdjustAppToken,
                _isDebug ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION);

        purchaseConfig.setLogLevel(_isDebug ? ADJPLogLevel.VERBOSE : ADJPLogLevel.INFO);
        AdjustPurchase.init(purchaseConfig);

        // Only activity resume and pause events that happen after this registration are forwarded.
        _application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    /**
     * Implemented in native code; receives the organic flag, the network or "Organic", and the
     * campaign or "".
     */
    private static native void onConversionDataSuccess(boolean trackerIsOrganic, String trackerInfo, String trackerName);


    /**
     * Uses the stored _application if an earlier call set one, otherwise the main activity's
     * application.
     */
    public static void init(String appToken, boolean isDebug )
    {
        AdjustAppToken = appToken;
        _isDebug = isDebug;
        init();
    }

    public static void init(Application application, String appToken, boolean isDebug )
    {
        _application = application;
        AdjustAppToken = appToken;
        _isDebug = isDebug;
        init();
    }
     public static void trackingEvent(String eventName)
     {
         AdjustEvent adjustEvent = new AdjustEvent(eventName);
         Adjust.trackEvent(adjustEvent);
     }

    /**
     * Expects a flat JSON object whose "event_name" value is used as the Adjust event token; every
     * other key becomes a string callback parameter. Example:
     * {"event_name":"abc","level":3,"win":true} gives level="3" and win="true". A null argument
     * does nothing; malformed JSON or a missing "event_name" prints the stack trace and tracks
     * nothing.
     */
    public static void trackingEventWithParameters(String jsonParam) {
        if (jsonParam != null) {

            try {
                JSONObject jsonObject = new JSONObject(jsonParam);

                String eventName = jsonObject.getString("event_name");
                AdjustEvent adjustEvent = new AdjustEvent(eventName);

                Iterator<String> keys = jsonObject.keys();
                while(keys.hasNext()) {
                    String key = keys.next();

                    if(key.compareTo("event_name") == 0)
                    {
                        continue;
                    }

                    // Numbers that fit in an int parse as Integer; larger whole numbers are Long
                    // and fall through to the final branch, which stores their text.
                    if (jsonObject.opt(key) instanceof String) {
                        adjustEvent.addCallbackParameter(key,jsonObject.getString(key));
                    }
                    else if (jsonObject.opt(key) instanceof Integer) {
                        adjustEvent.addCallbackParameter(key,String.valueOf(jsonObject.getInt(key)));
                    }
                    else if (jsonObject.opt(key) instanceof Double) {
                        adjustEvent.addCallbackParameter(key,String.valueOf(jsonObject.getDouble(key)));
                    }
                    else if (jsonObject.opt(key) instanceof Boolean) {
                        adjustEvent.addCallbackParameter(key,String.valueOf(jsonObject.getBoolean(key)));
                    }
                    else {
                        adjustEvent.addCallbackParameter(key,jsonObject.getString(key));
                    }
                }

                Adjust.trackEvent(adjustEvent);

            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
    }



    public static void trackingRevenueEvent(double revenue, String currency, String receipt, String product) {
        // in_app_purchase token
        String eventToken = getEventToken("in_app_purchase");

        AdjustEvent event = new AdjustEvent(eventToken);
        event.setRevenue(revenue, currency);
        // The receipt serves both as the order id and as the "transaction_id" callback parameter.
        event.setOrderId(receipt);
        event.addCallbackParameter("transaction_id", receipt);
        event.addCallbackParameter("product_id", product);

        Adjust.trackEvent(event);
    }

    public static void trackingSubscription(long price, String currency, String sku, String orderId, String signature, String purchaseToken, long purchaseTime) {
        AdjustPlayStoreSubscription subscription = new AdjustPlayStoreSubscription(price, currency, sku, orderId, signature, purchaseToken);
        // The purchase time is set after construction because the constructor takes no time
        // argument.
        subscription.setPurchaseTime(purchaseTime);
        Adjust.trackPlayStoreSubscription(subscription);
    }

    public static native String getEventToken(String eventName);
}
