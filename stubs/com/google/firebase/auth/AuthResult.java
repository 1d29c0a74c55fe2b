// Stand-in for Firebase Auth (a sign-in service; it cannot run without Google's services and config):
// the outcome of a sign-in or a link.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
