// Stand-in for Firebase Remote Config (a server that cannot be had here): the defaults come from the app's XML
// defaults map. The server holds only the values a test publishes; fetchAndActivate makes them the
// active set and answers whether that changed it. The getters answer the active value, else the
// default, else a typed zero value.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.xmlpull.v1.XmlPullParser;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private static final Map<String, String> published = new HashMap<>();
    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> active = new HashMap<>();

    /**
     * For tests only: the server then holds this parameter's value.
     */
    public static void publish(String key, String value) {
        published.put(key, value);
    }

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        try (XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId)) {
            String key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("key")) {
                    key = parser.nextText();
                } else if (event == XmlPullParser.START_TAG && parser.getName().equals("value")) {
                    value = parser.nextText();
                } else if (event == XmlPullParser.END_TAG && parser.getName().equals("entry")) {
                    defaults.put(key, value);
                }
            }
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.call(TaskExecutors.MAIN_THREAD, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Fetches every call; Firebase honors the minimum fetch interval and may serve
                // cached values.
                Map<String, String> fetched = new HashMap<>(published);
                if (fetched.equals(active)) {
                    return false;
                }
                active = fetched;
                return true;
            }
        });
    }

    public String getString(String key) {
        String value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return value != null ? value : "";
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean getBoolean(String key) {
        // Only "true" in any case counts; Firebase also accepts 1, t, yes, y and on.
        return Boolean.parseBoolean(getString(key));
    }
}
