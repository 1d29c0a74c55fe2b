// Stand-in for the Helpshift support desk (a support service, not rebuilt here): install refuses
// empty credentials.
package com.helpshift;

import android.app.Application;

import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;

public class Core {
    public static void init(Support support) {
    }

    public static void install(Application application, String apiKey, String domain, String appId,
                               InstallConfig installConfig) throws InstallException {
        if (apiKey == null || apiKey.isEmpty() || domain == null || domain.isEmpty() || appId == null || appId.isEmpty()) {
            throw new InstallException("Helpshift needs an api key, a domain and an app id");
        }
    }
}
