// Stand-in for Facebook App Events (an analytics service that needs Facebook's app id): each
// event is logged with its parameters as JSON.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.d(TAG, eventName);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.d(TAG, eventName + " " + json(parameters));
    }

    private static String json(Bundle parameters) {
        Map<String, Object> values = new HashMap<>();
        for (String key : parameters.keySet()) {
            values.put(key, parameters.get(key));
        }
        return new JSONObject(values).toString();
    }
}
