/*
 * Static helpers that report the device locale as a language string and reset the local reminder
 * schedule through PushNotification, swallowing any exception.
 */
package org.cocos2dx.cpp;

import java.util.Locale;

public class Utility {

	private static final String TAG = "Utility";

	/**
	 * Returns the locale string, e.g. en_US unchanged, while zh_CN becomes zh_CNHans.
	 */
	public static String getLanguageJNI() {
        String lang = Locale.getDefault().toString();
	    if (lang.compareTo("zh_CN") == 0) {
	    	lang += "Hans";
	    }
	    
	    return lang;
	}

	public static void setupLocalNotifications(){
        try {
            // Cancelling first clears the codes of the previous schedule before the new one is
            // registered.
            PushNotification.CancelAllNotifications(AppActivity.getInstance());
            PushNotification.SetupAllNotifications(AppActivity.getInstance());
        }catch (Exception ex){

        }
	}

	public static void cancelLocalNotifications(){
        try {
            PushNotification.CancelAllNotifications(AppActivity.getInstance());
        }catch (Exception ex){

        }
	}
}
