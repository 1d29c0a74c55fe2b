/*
 * Drives Facebook login for native code. init creates the CallbackManager and registers a single
 * callback that reports the outcome through the native onLogin methods. LogIn starts the flow from
 * the AppActivity, and login results reach the callback through callbackManager. IsLoggedIn and
 * GetCurrentUserId read the current access token. GetUserInfo fetches the profile asynchronously
 * and returns it as JSON through onUserInfoReceived.
 */
package com.selnovel.utility;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;

public class FacebookLoginHelper {
    /**
     * Public so that code outside this class can reach it; it stays null until init runs.
     */
    public static CallbackManager  callbackManager;
    private static String TAG = "FacebookLoginHelper";
    public static void init()
    {
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        // Takes the user id from the SDK's current token, and native code receives
                        // it as its token argument.
                        String facebookUserID = AccessToken.getCurrentAccessToken().getUserId();

                        onLoginSuccess(facebookUserID);
                    }

                    @Override
                    public void onCancel() {
                        onLoginCancel();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        onLoginFailed(exception.getLocalizedMessage());
                    }
                });
    }

    public static void LogIn() {

        // Requests only the public_profile and email read permissions.
        LoginManager.getInstance().logInWithReadPermissions(AppActivity.getInstance(), Arrays.asList("public_profile", "email"));
    }

    public static void LogOut() {
        LoginManager.getInstance().logOut();
    }


    public static boolean IsLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // An expired token counts as logged out, although GetCurrentUserId still returns its user
        // id.
        return accessToken != null && !accessToken.isExpired();
    }

    public static void GetUserInfo() {
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // Success means only that the response carries no error; a null result
                        // object is sent as "".
                        boolean isSuccess = response.getError() == null;
                        onUserInfoReceived(isSuccess, object != null ? object.toString() : "");
                    }
                });

        Bundle parameters = new Bundle();
        // Asks only for these three fields, and the email field relies on the email permission
        // requested in LogIn.
        parameters.putString("fields", "name,picture,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public static String GetCurrentUserId() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            return accessToken.getUserId();
        }

        // An empty string means there is no current token.
        return "";
    }

    public static native void onUserInfoReceived(boolean isSuccess, String data);
    public static native void onLoginSuccess(String token);
    public static native void onLoginCancel();
    public static native void onLoginFailed(String errorMsg);
}
