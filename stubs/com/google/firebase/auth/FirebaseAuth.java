// Stand-in for Firebase Auth (a sign-in service; it cannot run without Google's services and config):
// users live for the process. An anonymous sign-in makes a new user; a Facebook credential signs
// in the user linked to that Facebook user, made on first use, when the current Facebook token is
// the credential's. Results come on the main thread.
package com.google.firebase.auth;

import com.facebook.AccessToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    static final Map<String, FirebaseUser> facebookUsers = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Not called by the app; tests start from a signed-out state with it.
     */
    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInAnonymously() {
        return Tasks.call(TaskExecutors.MAIN_THREAD, new Callable<AuthResult>() {
            @Override
            public AuthResult call() {
                // A new user on every call, even when one is signed in; Firebase hands back the
                // signed-in anonymous user instead.
                currentUser = new FirebaseUser("firebase");
                return result(currentUser);
            }
        });
    }

    public Task<AuthResult> signInWithCredential(final AuthCredential credential) {
        return Tasks.call(TaskExecutors.MAIN_THREAD, new Callable<AuthResult>() {
            @Override
            public AuthResult call() throws Exception {
                String facebookUserId = facebookUserId(credential);
                FirebaseUser user = facebookUsers.get(facebookUserId);
                if (user == null) {
                    user = new FirebaseUser("firebase");
                    user.link(facebookUserId);
                }
                currentUser = user;
                return result(user);
            }
        });
    }

    static String facebookUserId(AuthCredential credential) throws Exception {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null || !accessToken.getToken().equals(credential.token)) {
            throw new Exception("The supplied auth credential is malformed or has expired.");
        }
        return accessToken.getUserId();
    }

    static AuthResult result(final FirebaseUser user) {
        return new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        };
    }
}
