// Stand-in for the Helpshift support desk (a support service, not rebuilt here): install keeps
// the credentials and refuses empty ones.
package com.helpshift;

import android.app.Application;

import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;

public class Core {
    static Support provider;
    static String apiKey, domain, appId;

    public static void init(Support support) {
        provider = support;
    }

    public static void install(Application application, String apiKey, String domain, String appId,
                               InstallConfig installConfig) throws InstallException {
        if (apiKey == null || apiKey.isEmpty() || domain == null || domain.isEmpty() || appId == null || appId.isEmpty()) {
            throw new InstallException("Helpshift needs an api key, a domain and an app id");
        }
        Core.apiKey = apiKey;
        Core.domain = domain;
        Core.appId = appId;
    }
}
