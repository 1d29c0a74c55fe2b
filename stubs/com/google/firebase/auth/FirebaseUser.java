// Stand-in for Firebase Auth (a sign-in service; it cannot run without Google's services and config):
// a user with a uid and the providers linked to it. Linking adds the Facebook user that holds
// the current Facebook token, and fails when one is linked already.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Names and photos are always null here, even for a linked Facebook profile, which Firebase Auth
 * fills in.
 */
public class FirebaseUser implements UserInfo {
    private final String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    private final String providerId;
    private final List<UserInfo> providerData = new ArrayList<>();

    FirebaseUser(String providerId) {
        this.providerId = providerId;
    }

    @Override
    public String getProviderId() {
        return providerId;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getDisplayName() {
        return null;
    }

    @Override
    public Uri getPhotoUrl() {
        return null;
    }

    public List<? extends UserInfo> getProviderData() {
        return providerData;
    }

    public Task<AuthResult> linkWithCredential(final AuthCredential credential) {
        return Tasks.call(TaskExecutors.MAIN_THREAD, new Callable<AuthResult>() {
            @Override
            public AuthResult call() throws Exception {
                for (UserInfo info : providerData) {
                    if (info.getProviderId().equals(credential.providerId)) {
                        throw new Exception("User has already been linked to the given provider.");
                    }
                }
                // Unlike Firebase Auth, which rejects a Facebook account already held by another
                // user, this stub moves that account to this user.
                link(FirebaseAuth.facebookUserId(credential));
                return FirebaseAuth.result(FirebaseUser.this);
            }
        });
    }

    void link(final String facebookUserId) {
        FirebaseAuth.facebookUsers.put(facebookUserId, this);
        providerData.add(new UserInfo() {
            @Override
            public String getProviderId() {
                return FacebookAuthProvider.PROVIDER_ID;
            }

            @Override
            public String getUid() {
                return facebookUserId;
            }

            @Override
            public String getDisplayName() {
                return null;
            }

            @Override
            public Uri getPhotoUrl() {
                return null;
            }
        });
    }
}
