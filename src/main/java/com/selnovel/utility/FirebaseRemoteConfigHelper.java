/*
 * Fetches Firebase Remote Config values and hands a chosen set of them to native code as one JSON
 * string. Call order matters: init sets up the config instance with in-app defaults,
 * setRemoteDataMap declares which keys to read and each key's type, and requestFirebaseRemote then
 * fetches, activates and reads those keys. Each outcome goes to one of two native callbacks posted
 * to the Cocos2d-x GL thread, so native code does not receive results on the Firebase listener
 * thread.
 */
package com.selnovel.utility;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import game.woody.plus.extreme.open.deluxe.wood.block.puzzle.free.iq.test.brain.saga.R;

import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseRemoteConfigHelper {
    private static String TAG = "FirebaseRemoteConfigHelper";
    /**
     * Null until init succeeds, and reset to null if init throws; requestFirebaseRemote checks it
     * to decide whether to report failure straight away.
     */
    private static FirebaseRemoteConfig firebaseRemoteConfig;
    /**
     * Parallel arrays filled by setRemoteDataMap: slot i of the types array holds the KEY_TYPE
     * code for the key in slot i.
     */
    private static String[] remoteConfigKeys;
    private static int[] remoteConfigKeysType;
    private static int KEY_TYPE_STRING = 1;
    private static int KEY_TYPE_FLOAT = 2;
    private static int KEY_TYPE_INT = 3;
    private static int KEY_TYPE_BOOL = 4;

    private static native void onReceiveRemoteDataSuccess(boolean activated, String data);
    private static native void onReceiveRemoteDataFailed();

    /**
     * Any failure leaves the config null so requests report failure.
     */
    public static void init() {
        try {
            firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        } catch (Exception e) {
            firebaseRemoteConfig = null;
        }
    }

    public static void requestFirebaseRemote(final boolean allowFetchFromServer) {
        if (firebaseRemoteConfig == null) {
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    onReceiveRemoteDataFailed();
                }
            });
            return;
        }

        // A 5-second minimum fetch interval lets repeated requests reach the server almost every
        // time, and a fetch stops waiting after 30 seconds.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(5)
                .setFetchTimeoutInSeconds(30)
                .build();
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if(task.isSuccessful())
                        {
                            // True when newly fetched values were activated, false when the active
                            // values were already current; the keys are read in both cases.
                            final boolean activated = task.getResult();

                            final JSONObject jsonObject = new JSONObject();

                            try {
                                // Needs setRemoteDataMap to have run first, since the arrays it
                                // fills are read here.
                                for(int i = 0; i < remoteConfigKeys.length; i++)
                                {
                                    String key = remoteConfigKeys[i];
                                    int type = remoteConfigKeysType[i];

                                    // Codes outside 1 to 4 match no branch, so such keys are left
                                    // out of the JSON. For example, key "level" with code 3 and
                                    // remote value "12" yields "level":12.
                                    if(type == KEY_TYPE_STRING) {
                                        String data = firebaseRemoteConfig.getString(key);
                                        jsonObject.put(key, data);
                                    }
                                    else if (type == KEY_TYPE_FLOAT) {
                                        double dataFloat = firebaseRemoteConfig.getDouble(key);
                                        // Narrowing to float reduces precision: 0.1 becomes
                                        // 0.10000000149011612 once put widens it back to double.
                                        float dataFinal = (float)dataFloat;

                                        jsonObject.put(key, dataFinal);
                                    }
                                    else if (type == KEY_TYPE_INT) {
                                        long dataInt = firebaseRemoteConfig.getLong(key);
                                        // Values outside int range wrap on the cast; for example,
                                        // 4294967297 becomes 1.
                                        int dataFinal = (int)dataInt;

                                        jsonObject.put(key, dataFinal);
                                    }
                                    else if(type == KEY_TYPE_BOOL) {
                                        boolean dataBool = firebaseRemoteConfig.getBoolean(key);

                                        jsonObject.put(key, dataBool);
                                    }
                                }
                                Cocos2dxHelper.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onReceiveRemoteDataSuccess(activated, jsonObject.toString());
                                    }
                                });
                            } catch (JSONException e) {
                                // Here put throws only for non-finite numbers, such as a float key
                                // whose value overflows to infinity; the partial result is then
                                // dropped and failure is reported.
                                e.printStackTrace();
                                Cocos2dxHelper.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onReceiveRemoteDataFailed();
                                    }
                                });
                            }
                        }
                        else {
                            Cocos2dxHelper.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    onReceiveRemoteDataFailed();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Replaces the key list with one entry per member of a JSON object that maps each key name to
     * its type code, for example {"coins":3,"title":1}. Null input keeps the previous list.
     */
    public static void setRemoteDataMap(final String remoteConfig)
    {
        if(remoteConfig != null) {
            try {
                JSONObject jsonObject = new JSONObject(remoteConfig);
                Iterator<String> iterator = jsonObject.keys();

                int keyCount = jsonObject.length();

                remoteConfigKeys = new String[keyCount];
                remoteConfigKeysType = new int[keyCount];

                int remoteAddIndex = 0;

                while (iterator.hasNext()) {
                    String key = iterator.next();

                    remoteConfigKeys[remoteAddIndex] = key;
                    // A value that cannot be read as an int throws and ends the loop; slots not
                    // yet filled keep a null key and type 0, which the request loop skips.
                    remoteConfigKeysType[remoteAddIndex] = jsonObject.getInt(key);

                    remoteAddIndex++;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
