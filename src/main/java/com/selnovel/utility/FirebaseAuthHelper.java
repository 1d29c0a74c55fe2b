/*
 * Bridges Firebase Authentication to native code. Each public entry point either reads the current
 * Firebase user or starts an asynchronous sign-in or link task, then reports the outcome through a
 * matching native callback. Sign-in results carry the user's UID, or an empty string when the task
 * failed or produced no user with a non-empty UID. Facebook sign-in and linking build a Firebase
 * credential from the Facebook SDK's current access token, so a Facebook login must produce that
 * token first. Linking and reading linked data act on the currently signed-in Firebase user, so a
 * sign-in must come before them.
 */
package com.selnovel.utility;

import android.util.Log;

import com.facebook.AccessToken;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseAuthHelper {
    private static String TAG = "FirebaseAuthHelper";
    
    /**
     * These are implemented on the native side; each receives a success flag and, where present,
     * the UID, which is an empty string on failure.
     */
    public static native void onSignInAnonymousCallback(boolean success, String userId);
    public static native void onSignInFacebookCallback(boolean success, String userId);
    public static native void onLinkFacebookCallback(boolean success);
    public static native void onInitializeCallback(boolean success, String userId);
    
    /**
     * Reports synchronously whether a user session is already restored, with no network call;
     * success needs a current user with a non-empty UID.
     */
    public static void Initialize() {
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        
        boolean success = false;
        String userId = "";
        FirebaseUser user = firebaseAuth.getCurrentUser();
    
        if (user != null && !user.getUid().isEmpty()) {
            success = true;
            userId = user.getUid();
        }

        onInitializeCallback(success, userId);
    }

    /**
     * Only starts the sign-in; the outcome arrives later through onSignInAnonymousCallback, not
     * from this method.
     */
    public static void SignInAnonymous() {
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        
        // The result is delivered on the main thread, also when the activity has stopped meanwhile.
        firebaseAuth.signInAnonymously()
            .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    boolean success = false;
                    String userId = "";
                    if(task.isSuccessful()) {
                        // Reads the user from the shared FirebaseAuth instance rather than from
                        // the task result; a successful task whose user has an empty UID still
                        // reports failure.
                        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                        if (user != null && !user.getUid().isEmpty()) {
                            success = true;
                            userId = user.getUid();
                        }
                    }
                    
                    onSignInAnonymousCallback(success, userId);
                }
            });
    }

    public static void SignInFacebook() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        // Without a Facebook login there is no token to exchange, so failure is reported at once
        // and synchronously, before any Firebase call.
        if (accessToken == null) {
            onSignInFacebookCallback(false, "");
            return;
        }

        AuthCredential authCredential = FacebookAuthProvider.getCredential(accessToken.getToken());

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        firebaseAuth.signInWithCredential(authCredential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        boolean success = false;
                        String userId = "";
                        if (task.isSuccessful()) {
                            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                            if (user != null && !user.getUid().isEmpty()) {
                                success = true;
                                userId = user.getUid();
                            }
                        } else {
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                        }

                        onSignInFacebookCallback(success, userId);
                    }
                });
    }

    /**
     * Attaches the Facebook credential to the signed-in Firebase user so both providers resolve to
     * the same account; only a boolean is reported back.
     */
    public static void LinkFacebookAccount() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        AuthCredential authCredential = FacebookAuthProvider.getCredential(accessToken.getToken());

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();

        firebaseAuth.getCurrentUser()
                .linkWithCredential(authCredential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        boolean success = false;
                        if (task.isSuccessful()) {
                            success = true;

                        } else {
                            Log.w(TAG, "linkWithCredential:failure", task.getException());
                        }
                        onLinkFacebookCallback(success);
                    }
                });
    }

    /**
     * Returns a JSON string with the Facebook UID, display name and photo URL of the first
     * Facebook provider entry on the current user, or an empty string when no Facebook provider is
     * linked.
     */
    public static String GetLinkedFacebookData() throws JSONException {
        String data = "";
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser user = firebaseAuth.getCurrentUser();

        for (UserInfo profile : user.getProviderData()) {
            JSONObject jsonData = null;
            String providerId = profile.getProviderId();

            if (providerId.compareTo(FacebookAuthProvider.PROVIDER_ID) == 0) {
                jsonData = new JSONObject();
                jsonData.put("facebookId", profile.getUid());
                jsonData.put("facebookName", profile.getDisplayName());
                // getPhotoUrl returns a Uri, which is serialized through its toString; a null URL
                // removes the key, so the JSON can lack facebookAvatar.
                jsonData.put("facebookAvatar", profile.getPhotoUrl());

                data = jsonData.toString();
                break;
            }
        }
        return data;
    }
}
