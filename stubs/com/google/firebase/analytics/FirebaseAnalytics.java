// Stand-in for Firebase Analytics (it can't run without Google's services and config): it logs
// what it would send, parameters as JSON.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * logEvent throws on a null Bundle here, which Firebase Analytics accepts, and no event or
 * parameter name is checked against Firebase's length and character rules.
 */
public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static class Event {
        public static final String SCREEN_VIEW = "screen_view";
    }

    public static class Param {
        public static final String SCREEN_NAME = "screen_name";
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.d(TAG, "event " + name + " " + json(params));
    }

    public void setUserProperty(String name, String value) {
        Log.d(TAG, "userProperty " + name + "=" + value);
    }

    public void setUserId(String id) {
        Log.d(TAG, "userId " + id);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.d(TAG, "screen " + screenName + " " + (screenClassOverride != null ? screenClassOverride : activity.getClass().getSimpleName()));
    }

    private static String json(Bundle parameters) {
        Map<String, Object> values = new HashMap<>();
        for (String key : parameters.keySet()) {
            values.put(key, parameters.get(key));
        }
        return new JSONObject(values).toString();
    }
}
