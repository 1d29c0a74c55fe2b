/*
 * Sends categorised, non-fatal errors to Firebase Crashlytics. Each Log method builds one of the
 * four checked exception types around the caller's message, throws it, catches it at once and
 * records it, so the error never leaves the method. Because each category has its own exception
 * class, the reports can be told apart by type. getAdvertisingID only forwards to Utility.
 */
package com.selnovel.utility;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class AGSHelper {
    private static String TAG = "AGSHelper";

    /**
     * The four exception classes differ only by type name; none adds fields or behaviour.
     */
    public static class AGSParseJsonException extends Exception {
        public AGSParseJsonException(String exceptionMessage) {
            super(exceptionMessage);
        }
    }

    public static class AGSMissingAIDException extends Exception {
        public AGSMissingAIDException(String exceptionMessage) {
            super(exceptionMessage);
        }
    }

    public static class AGSServerReturnFalseException extends Exception {
        public AGSServerReturnFalseException(String exceptionMessage) {
            super(exceptionMessage);
        }
    }

    public static class AGSServerException extends Exception {
        public AGSServerException(String exceptionMessage) {
            super(exceptionMessage);
        }
    }

    public static String getAdvertisingID() {
        return Utility.getAdvertisingID();
    }

    public static void LogAGSParseJsonException(String msg) {
        try {
            // The stack trace is captured when the exception is constructed here, so the recorded
            // trace starts inside this helper rather than at the caller.
            throw new AGSParseJsonException(msg);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static void LogAGSMissingAIDException(String msg) {
        try {
            throw new AGSMissingAIDException(msg);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static void LogAGSServerReturnFalseException(String msg) {
        try {
            throw new AGSServerReturnFalseException(msg);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static void LogAGSServerException(String msg) {
        try {
            throw new AGSServerException(msg);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
