/*
 * Forwards log messages and a user identifier to Crashlytics; each message is wrapped in a new
 * Exception and recorded as a non-fatal report.
 */
package com.selnovel.utility;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FirebaseCrashlyticsHelper {
	private static String TAG = "FirebaseCrashlyticsHelper";
	
	public static void logNonFatalError(String logMessage) {
	    FirebaseCrashlytics.getInstance().recordException(new Exception(logMessage));
	}
	
	public static void setUserIdentifier(String userIdentifier) {
	    FirebaseCrashlytics.getInstance().setUserId(userIdentifier);
    }
}
