// Stand-in for Firebase Crashlytics (it can't run without Google's services and config): it logs
// what it would send.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void recordException(Throwable throwable) {
        Log.e(TAG, "non-fatal " + throwable);
    }

    public void setUserId(String identifier) {
        Log.d(TAG, "userId " + identifier);
    }

    public void log(String message) {
        Log.d(TAG, "log " + message);
    }
}
