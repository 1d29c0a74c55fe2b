// Stand-in for Firebase Auth (a sign-in service; it cannot run without Google's services and config):
// a provider's token to sign in or link with.
package com.google.firebase.auth;

public class AuthCredential {
    final String providerId;
    final String token;

    AuthCredential(String providerId, String token) {
        this.providerId = providerId;
        this.token = token;
    }
}
