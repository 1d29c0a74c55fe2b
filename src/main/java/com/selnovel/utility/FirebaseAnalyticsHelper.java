/*
 * Forwards screen views, events, the user id and user properties to a single FirebaseAnalytics
 * instance obtained in init, so init must run before any other method. The JSON overload converts
 * a flat object into a typed Bundle, skipping the "event_name" key, which supplies the event name.
 */
package com.selnovel.utility;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;

import org.cocos2dx.cpp.ExtendApplication;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseAnalyticsHelper {
    private static FirebaseAnalytics mFirebaseAnalytics;

    public static void init() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ExtendApplication.getAppContext());
    }

    /**
     * Reports the screen as a screen_view event with the screen name as a parameter.
     */
    public static void trackingScreenView(String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    public static void trackingEvent(String event_name) {
        Bundle bundle = new Bundle();
        // Sends an empty Bundle rather than null.
        mFirebaseAnalytics.logEvent(event_name, bundle);
    }

    public static void trackingEventWithParameters(String event_name, Bundle parameters) {
        mFirebaseAnalytics.logEvent(event_name, parameters);
    }

    /**
     * Example: {"event_name":"end","level":5,"time":12.5,"won":false,"big":10000000000} gives int
     * level 5, double time 12.5 and boolean won false. big does not fit in an int, so it parses as
     * Long, falls to the last branch and is stored as the string "10000000000". A null argument
     * does nothing; a parse failure or a missing name prints the stack trace and logs no event.
     */
    public static void trackingEventWithParameters(String jsonParam) {
        if (jsonParam != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonParam);

                String eventName = jsonObject.getString("event_name");
                Bundle params = new Bundle();

                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();

                    if (key.compareTo("event_name") == 0) {
                        continue;
                    }

                    if (jsonObject.opt(key) instanceof String) {
                        params.putString(key, jsonObject.getString(key));
                    } else if (jsonObject.opt(key) instanceof Integer) {
                        params.putInt(key, jsonObject.getInt(key));
                    } else if (jsonObject.opt(key) instanceof Double) {
                        params.putDouble(key, jsonObject.getDouble(key));
                    } else if (jsonObject.opt(key) instanceof Boolean) {
                        params.putBoolean(key, jsonObject.getBoolean(key));
                    } else {
                        params.putString(key, jsonObject.getString(key));
                    }
                }
                mFirebaseAnalytics.logEvent(eventName, params);

            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
    }

    public static void setUserProperty(String key, String value) {
        // The key and value are passed to Firebase unchanged.
        mFirebaseAnalytics.setUserProperty(key, value);
    }

    public static void setUserId(String id) {
        mFirebaseAnalytics.setUserId(id);
    }

    public static void setCurrentScreen(String screenName) {
        // Ties the screen name to the main activity; the null argument supplies no screen class
        // override.
        mFirebaseAnalytics.setCurrentScreen(Utility.getMainActivity(), screenName, null /* class override */);
    }
}
