// Stand-in for Cloud Firestore (a server that cannot be had here): a failed read or write.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
