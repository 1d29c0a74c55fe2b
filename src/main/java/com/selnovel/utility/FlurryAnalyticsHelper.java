/*
 * Sends analytics events to Flurry by name alone, with a ready map of string parameters, or from a
 * JSON string whose fields become the parameters. init builds the Flurry agent on the UI thread of
 * the activity stored in Utility, so Utility.setMainActivity must run before init.
 */
package com.selnovel.utility;

import android.app.Activity;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.cpp.ExtendApplication;
import org.json.JSONException;
import org.json.JSONObject;

public class FlurryAnalyticsHelper
{
    private static String TAG = "FlurryAnalyticsHelper";

    /**
     * The agent is built with the application context rather than the activity, and its logging is
     * turned off.
     */
    static public void init(final String flurryID)
    {
        Activity activity = Utility.getMainActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new FlurryAgent.Builder()
                        .withLogEnabled(false)
                        .build(ExtendApplication.getAppContext(), flurryID);
            }
        });
    }

    static public void trackingEvent(String eventName)
    {
        FlurryAgent.logEvent(eventName);
    }

    static public void trackingEventWithParameters(String eventName, Map<String, String> eventData)
    {
        FlurryAgent.logEvent(eventName, eventData);
    }

    /**
     * Expects a JSON object holding an event_name string, and turns every other field into a
     * string parameter. For example, {"event_name":"win","level":5,"score":1.5,"hard":true} logs
     * "win" with level "5", score "1.500000" and hard "true".
     */
    static public void trackingEventWithParameters(String jsonData)
    {
        if(jsonData!=null)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(jsonData);
                String eventName = jsonObject.getString("event_name");

                Map<String, String> eventParams = new HashMap<String, String>();

                Iterator<String> iterator = jsonObject.keys();

                while(iterator.hasNext())
                {
                    String key = iterator.next();

                    if(key.compareTo("event_name")!=0)
                    {
                        if(jsonObject.opt(key) instanceof String)
                        {
                            eventParams.put(key, jsonObject.getString(key));
                        }
                        else if(jsonObject.opt(key) instanceof Integer)
                        {
                            eventParams.put(key, String.format("%d",jsonObject.getInt(key)));
                        }
                        else if(jsonObject.opt(key) instanceof Double)
                        {
                            // %f always prints six decimals and uses the default locale, so the
                            // decimal separator can be a comma.
                            eventParams.put(key, String.format("%f",jsonObject.getDouble(key)));
                        }
                        else if(jsonObject.opt(key) instanceof Boolean)
                        {
                            eventParams.put(key, (jsonObject.getBoolean(key) ? "true" : "false"));
                        }
                        else
                        {
                            // Other values, such as nested objects, arrays or numbers parsed as
                            // Long, are stored as their string form through getString.
                            eventParams.put(key, jsonObject.getString(key));
                        }
                    }
                }

                FlurryAgent.logEvent(eventName, eventParams);
            }
            catch(JSONException e)
            {
                // Malformed JSON or a missing event_name means nothing is logged.
                e.printStackTrace();
            }
        }
    }
}
