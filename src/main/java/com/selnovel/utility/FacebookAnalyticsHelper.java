/*
 * Logs Facebook app events for native code through a single AppEventsLogger created in init. Every
 * other method uses that logger, so init must run first. The JSON overload turns a flat object
 * into a Bundle, keeping string, int, double and boolean values as their own types.
 */
package com.selnovel.utility;

import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.util.Iterator;

import org.cocos2dx.cpp.ExtendApplication;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAnalyticsHelper {

    /**
     * Null until init runs.
     */
    private static AppEventsLogger mFacebookLogger;

    public static void init()
    {
        mFacebookLogger = AppEventsLogger
                .newLogger(ExtendApplication.getAppContext());
    }

    public static void trackingEvent(String event_name)
    {
        mFacebookLogger.logEvent(event_name);
    }
    public static void trackingEventWithParameters(String event_name, Bundle parameters)
    {
        mFacebookLogger.logEvent(event_name, parameters);
    }
    /**
     * Takes the event name from the "event_name" key; the other keys become Bundle entries.
     * Example: {"event_name":"x","score":10,"ratio":0.5} gives putInt("score",10) and
     * putDouble("ratio",0.5). A null argument does nothing; a parse failure or a missing name
     * prints the stack trace and logs nothing.
     */
    public static void trackingEventWithParameters(String jsonParam)
    {
        if (jsonParam != null) {

            try {
                JSONObject jsonObject = new JSONObject(jsonParam);

                String eventName = jsonObject.getString("event_name");
                Bundle params = new Bundle();

                Iterator<String> keys = jsonObject.keys();
                while(keys.hasNext()) {
                    String key = keys.next();

                    if(key.compareTo("event_name") == 0)
                    {
                        continue;
                    }

                    if (jsonObject.opt(key) instanceof String) {
                        params.putString(key,jsonObject.getString(key));
                    }
                    else if (jsonObject.opt(key) instanceof Integer) {
                        params.putInt(key,jsonObject.getInt(key));
                    }
                    else if (jsonObject.opt(key) instanceof Double) {
                        params.putDouble(key,jsonObject.getDouble(key));
                    }
                    else if (jsonObject.opt(key) instanceof Boolean) {
                        params.putBoolean(key,jsonObject.getBoolean(key));
                    }
                    else {
                        // Long values and nested objects or arrays land here and are stored as
                        // text.
                        params.putString(key,jsonObject.getString(key));
                    }
                }
                mFacebookLogger.logEvent(eventName, params);

            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Logs Facebook's standard unlocked-achievement event, with the achievement string as the
     * description parameter.
     */
    public static void trackingUnlockedAchievement(String achievement) {
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, achievement);

        mFacebookLogger.logEvent(AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT, params);
    }


}
