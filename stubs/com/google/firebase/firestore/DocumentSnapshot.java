// Stand-in for Cloud Firestore (a server that cannot be had here): a document as read; getData gives a
// fresh copy, or null when the document doesn't exist.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() {
        return (Map<String, Object>) FirebaseFirestore.copy(data);
    }

    public SnapshotMetadata getMetadata() {
        return new SnapshotMetadata();
    }
}
