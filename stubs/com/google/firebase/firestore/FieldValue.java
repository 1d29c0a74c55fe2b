// Stand-in for Cloud Firestore (a server that cannot be had here): the server-timestamp sentinel, stored as
// the time of the write.
package com.google.firebase.firestore;

public class FieldValue {
    private static final FieldValue SERVER_TIMESTAMP = new FieldValue();

    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}
