// Stand-in for Cloud Firestore (a server that cannot be had here): a listener that can be removed.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
