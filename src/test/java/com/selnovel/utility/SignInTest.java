/*
 * Tests the sign-in layer: anonymous Firebase sign-in, Facebook login and logout through the
 * activity's result path, Facebook user info, and signing in to or linking Firebase with the
 * Facebook account. Each test drives FirebaseAuthHelper or FacebookLoginHelper, idles the main
 * looper so asynchronous completions run, then reads the recorded native callbacks through
 * Natives.last or Natives.all. Natives.last gives the argument list of the latest recorded call of
 * a name. setUp resets the Firebase user, the Facebook token and the recorded calls, so no test
 * depends on another's sign-in.
 */
package com.selnovel.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.google.firebase.auth.FirebaseAuth;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

import testing.Natives;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Natives.Auth.class, Natives.Facebook.class})
public class SignInTest {
    private AppActivity activity;

    @Before
    public void setUp() {
        // The activity is built first so that the login screen can start from it and return its
        // result to it.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        FirebaseAuth.getInstance().signOut();
        AccessToken.setCurrentAccessToken(null);
        // Calls recorded while the activity started are cleared, so each assertion sees only this
        // test's callbacks.
        Natives.calls.clear();
        FacebookLoginHelper.init();
    }

    /** Logs in through the login screen, whose result comes back through the activity. */
    private void finishLogin(int resultCode, Intent result) {
        FacebookLoginHelper.LogIn();
        // The login helper starts a screen for a result; that started intent is handed straight
        // back with the given code and data, as the returning screen would.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, result);
    }

    private void logIn(String facebookUserId) {
        // The token is derived from the id: for example, "fb-login" gives "token-fb-login".
        finishLogin(Activity.RESULT_OK, new Intent().putExtra("user_id", facebookUserId).putExtra("token", "token-" + facebookUserId));
    }

    private String signInAnonymously() {
        FirebaseAuthHelper.SignInAnonymous();
        // The sign-in finishes asynchronously, so the looper must run before its callback is
        // recorded; argument 0 is the success flag and argument 1 is the new uid.
        ShadowLooper.idleMainLooper();
        return (String) Natives.last("onSignInAnonymousCallback").get(1);
    }

    @Test
    public void initializeReportsTheSignedInUser() {
        FirebaseAuthHelper.Initialize();
        // With no user, Initialize reports false and an empty uid.
        assertEquals(Arrays.asList(false, ""), Natives.last("onInitializeCallback"));

        String uid = signInAnonymously();
        FirebaseAuthHelper.Initialize();
        assertEquals(Arrays.asList(true, uid), Natives.last("onInitializeCallback"));
    }

    @Test
    public void signInAnonymouslyGivesANewCurrentUser() {
        String uid = signInAnonymously();
        assertEquals(true, Natives.last("onSignInAnonymousCallback").get(0));
        assertFalse(uid.isEmpty());
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    @Test
    public void facebookLogin() {
        logIn("fb-login");
        // A successful login reports only the Facebook user id.
        assertEquals(Arrays.asList("fb-login"), Natives.last("onLoginSuccess"));
        assertTrue(FacebookLoginHelper.IsLoggedIn());
        assertEquals("fb-login", FacebookLoginHelper.GetCurrentUserId());

        FacebookLoginHelper.LogOut();
        assertFalse(FacebookLoginHelper.IsLoggedIn());
        assertEquals("", FacebookLoginHelper.GetCurrentUserId());

        // A cancelled result without data counts as a cancel, while a cancelled result that
        // carries an "error" extra is reported as a failure with that message.
        finishLogin(Activity.RESULT_CANCELED, null);
        assertEquals(1, Natives.all("onLoginCancel").size());
        finishLogin(Activity.RESULT_CANCELED, new Intent().putExtra("error", "no network"));
        assertEquals(Arrays.asList("no network"), Natives.last("onLoginFailed"));
        assertFalse(FacebookLoginHelper.IsLoggedIn());
    }

    @Test
    public void facebookUserInfo() throws Exception {
        FacebookLoginHelper.GetUserInfo();
        ShadowLooper.idleMainLooper();
        // Without a Facebook login the request fails, and argument 0 is false.
        assertEquals(false, Natives.last("onUserInfoReceived").get(0));

        logIn("fb-info");
        FacebookLoginHelper.GetUserInfo();
        ShadowLooper.idleMainLooper();
        List<Object> info = Natives.last("onUserInfoReceived");
        assertEquals(true, info.get(0));
        // Argument 1 is a JSON string whose "id" is the logged-in Facebook user.
        assertEquals("fb-info", new JSONObject((String) info.get(1)).getString("id"));
    }

    @Test
    public void signInToFirebaseWithFacebook() {
        FirebaseAuthHelper.SignInFacebook();
        // Without a Facebook login the failure is reported at once, before the looper runs.
        assertEquals(Arrays.asList(false, ""), Natives.last("onSignInFacebookCallback"));

        logIn("fb-signin");
        FirebaseAuthHelper.SignInFacebook();
        ShadowLooper.idleMainLooper();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(Arrays.asList(true, uid), Natives.last("onSignInFacebookCallback"));
    }

    @Test
    public void linkFacebookToTheSignedInUser() throws Exception {
        String uid = signInAnonymously();
        // An account with no linked provider gives an empty string here.
        assertEquals("", FirebaseAuthHelper.GetLinkedFacebookData());

        logIn("fb-link");
        FirebaseAuthHelper.LinkFacebookAccount();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(true), Natives.last("onLinkFacebookCallback"));
        // Linking keeps the anonymous account's uid and does not create a new user.
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals("fb-link", new JSONObject(FirebaseAuthHelper.GetLinkedFacebookData()).getString("facebookId"));

        FirebaseAuthHelper.LinkFacebookAccount();
        ShadowLooper.idleMainLooper();
        // Linking the same Facebook account a second time reports false.
        assertEquals(Arrays.asList(false), Natives.last("onLinkFacebookCallback"));

        // Signing in with the linked Facebook user later gives the same account.
        FirebaseAuth.getInstance().signOut();
        FirebaseAuthHelper.SignInFacebook();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(true, uid), Natives.last("onSignInFacebookCallback"));
        // A later anonymous sign-in creates a different account from the linked one.
        assertNotEquals(uid, signInAnonymously());
    }
}
