// Stand-in for Facebook login and Graph (a sign-in service, not rebuilt here): the outcome of a login.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
