// Stand-in for SafeDK's logger (an ad-safety service, not rebuilt here): it logs the line.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
