/*
 * Application subclass that prepares the process before any activity runs. It loads secondary dex
 * files, keeps a static application context, installs the Helpshift support SDK and starts Adjust
 * analytics. The Adjust debug flag is read from the shared Cocos2dxPrefsFile preferences, which
 * PushNotification also reads.
 */
package org.cocos2dx.cpp;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.selnovel.utility.AdjustAnalyticsHelper;
import com.helpshift.Core;
import com.helpshift.InstallConfig;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class ExtendApplication extends Application {

	public static Context context;
	/**
	 * Returns null until onCreate has stored the context.
	 */
	public static Context getAppContext() {
		return ExtendApplication.context;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// attachBaseContext runs before onCreate, so multidex is in place before classes
		// referenced later are loaded; both the androidx installer and the older support-library
		// installer are called.
		MultiDex.install(this);
		android.support.multidex.MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		Logger.d("SafeDK|SafeDK: App> Lorg/cocos2dx/cpp/ExtendApplication;->onCreate()V");
		DexBridge.appClassOnCreateBefore(this);
		super.onCreate();

		ExtendApplication.context = getApplicationContext();
		try {
			InstallConfig installConfig = new InstallConfig.Builder()
					.build();
			Core.init(Support.getInstance());
			Core.install(this,
					"YOUR_HELPSHIFT_API_KEY",
					"YOUR_HELPSHIFT_DOMAIN",
					"YOUR_HELPSHIFT_APP_ID",
					installConfig);
		} catch (InstallException e) {
			// A rejected install is only logged, and Adjust setup below still runs.
			Log.e("HelpShift", "HelpShift invalid install credentials : ", e);
		}

		// The debug flag falls back to false when the key is absent from the preferences file.
		AdjustAnalyticsHelper.init(this, "YOUR_ADJUST_APP_TOKEN", getBoolForKey(KEY_ENABLE_ADJUST_DEBUG_ENV, false));
	}
	private static final String COCOS_PREFS_NAME = "Cocos2dxPrefsFile";
	private static final String KEY_ENABLE_ADJUST_DEBUG_ENV = "enable_adjust_debug_env";
	/**
	 * Reads a boolean from the shared Cocos2dx preferences file and tolerates values stored under
	 * another type. getBoolean throws when the stored value is not a Boolean, and the fallback
	 * then converts it: a String goes through parseBoolean ("true" in any case gives true,
	 * anything else gives false); an Integer or Float counts as true when nonzero, e.g. Integer 2
	 * gives true; any other type gives defVal.
	 */
	private boolean getBoolForKey(String property, boolean defVal) {
		SharedPreferences sharedPreferences = getSharedPreferences(COCOS_PREFS_NAME, Context.MODE_PRIVATE);
		try {
			return sharedPreferences.getBoolean(property, defVal);
		} catch (Exception e) {
			e.printStackTrace();
			Object value =  sharedPreferences.getAll().get(property);
			if(value instanceof String) {
				return Boolean.parseBoolean (value.toString());
			}
			if(value instanceof Integer) {
				return (int)value != 0;
			}
			if(value instanceof Float) {
				return (float)value != 0f;
			}
			return defVal;
		}
	}
}
