// Stand-in for Facebook Audience Network's settings (an ad service, not rebuilt here): it keeps
// the data processing options.
package com.facebook.ads;

public class AdSettings {
    static String[] dataProcessingOptions;

    public static void setDataProcessingOptions(String[] options) {
        dataProcessingOptions = options;
    }
}
