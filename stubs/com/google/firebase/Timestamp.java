// Stand-in for Firebase's Timestamp (Firebase can't run without Google's services and config): a
// point in time, as Firestore hands back dates and server timestamps.
package com.google.firebase;

import java.util.Date;

public class Timestamp {
    private final long millis;

    public Timestamp(Date date) {
        millis = date.getTime();
    }

    public Date toDate() {
        return new Date(millis);
    }
}
