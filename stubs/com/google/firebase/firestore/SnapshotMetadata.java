// Stand-in for Cloud Firestore (a server that cannot be had here): every write lands at once, so none is
// pending.
package com.google.firebase.firestore;

public class SnapshotMetadata {
    public boolean hasPendingWrites() {
        return false;
    }
}
