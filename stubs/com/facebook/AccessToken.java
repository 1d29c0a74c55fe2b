// Stand-in for Facebook login and Graph (a sign-in service, not rebuilt here): the signed-in user's
// token. The login screen's result sets the current one; logging out clears it.
package com.facebook;

public class AccessToken {
    private static AccessToken current;
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        // Always false here; Facebook's tokens expire.
        return false;
    }
}
