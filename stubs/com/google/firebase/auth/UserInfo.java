// Stand-in for Firebase Auth (a sign-in service; it cannot run without Google's services and config):
// one provider's profile of a user.
package com.google.firebase.auth;

import android.net.Uri;

public interface UserInfo {
    String getProviderId();

    String getUid();

    String getDisplayName();

    Uri getPhotoUrl();
}
