/*
 * Holds app-wide static state that the other helpers share: the main activity, the cached screen
 * size, scene and action names, and the advertising ID. setMainActivity must run first, because
 * the device queries, toasts and vibration helpers dereference the stored activity. It also loads
 * the cached advertising ID from shared preferences before a background thread refreshes it.
 * Toasts are sent to the main looper and reuse a single Toast, and the vibration helpers choose
 * the API that fits the OS version.
 */
package com.selnovel.utility;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.Calendar;

import org.cocos2dx.cpp.AppActivity;

public class Utility {

	/**
	 * Set by setMainActivity and cleared by onDestroy; methods that use it need it set.
	 */
	static Activity _mainActivity = null;
	private static Toast _toast = null;
	/**
	 * A value of -1 marks the size as not yet measured; updateScreenSize fills both values on
	 * first use.
	 */
	private static int _screenWidthDp = -1, _screenHeightDp = -1;
	private static String _currentSceneName = "";
	private static String _currentActionName = "";
	/**
	 * Tracked only on Android 11 and later, through the Toast callbacks registered in
	 * postToastMessage.
	 */
	private static boolean _isToastShowing = false;
		
	private static boolean _isVibrating = false;

	private static final String APP_SHARED_PREFS = "APP_SHARED_PREFS"; //  Name of the file -.xml
	private static final String GOOGLE_ADVERTISING_ID = "GOOGLE_ADVERTISING_ID"; //key to store ID
	private static final String IS_LIMIT_AD_TRACKING = "IS_LIMIT_AD_TRACKING"; //key to store ID State
	/**
	 * Seeded from shared preferences by setMainActivity and replaced when the background lookup
	 * succeeds.
	 */
	private static String _advertisingId = "";
	private static boolean _isLimitAdTracking = false;

	public static Activity getMainActivity() {
        return _mainActivity;
    }

    public static void setMainActivity(Activity activity) {
	    _mainActivity = activity;
        checkAndUpdateAdvertisingID();
    }
	
	public static void onDestroy() {
		_mainActivity = null;
	}
	
	public static void onStart() {

	}

	public static void onResume() {

	}
	
	public static void onStop() {

	}
	
	public static String getAppName()
	{
		ApplicationInfo applicationInfo = _mainActivity.getApplicationInfo();
	    int stringId = applicationInfo.labelRes;
	    // labelRes is 0 when the label is a literal string rather than a resource, so the
	    // non-localized label is used in that case.
	    return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : _mainActivity.getString(stringId);
	}
	
	public static String getAppPackageName()
	{
		return _mainActivity.getApplicationContext().getPackageName();
	}
	
	public static String getAppVersion()
	{
		return AppActivity.getAppVersionName();
	}
	
	public static String getDeviceCountry()
	{
		// getDisplayCountry gives the country name in the default locale, while getCountry below
		// gives a code such as "US".
		return _mainActivity.getResources().getConfiguration().locale.getDisplayCountry();
	}
	
	public static String getDeviceCountryCode()
	{
		return _mainActivity.getResources().getConfiguration().locale.getCountry();
	}
	
	public static void showHelpShiftFAQs()
	{
		AppActivity.showHelpShiftFAQs();
	}
	
	public static String getDeviceModel()
	{
		return Build.DEVICE;
	}
	
	public static String getDeviceOSVersion()
	{
		return android.os.Build.VERSION.RELEASE;
	}
	
	public static int getScreenWidthDp()
	{
		updateScreenSize();
		return _screenWidthDp;
	}
	
	public static int getScreenHeightDp()
	{
		updateScreenSize();
		return _screenHeightDp;
	}
	
	public static void updateScreenSize()
	{
		// Measured once and then cached, so later size or orientation changes are not picked up.
		// For example, 1080x1920 pixels at density 3.0 give 360x640 dp.
		if( _screenWidthDp <= 0 )
		{
			DisplayMetrics displayMetrics = _mainActivity.getResources().getDisplayMetrics();
			_screenWidthDp = (int)(displayMetrics.widthPixels / displayMetrics.density);
			_screenHeightDp = (int)(displayMetrics.heightPixels / displayMetrics.density);
		}
	}
	
	public static boolean isTablet()
	{
		boolean result = false;

		try {
			// Compute screen size
			DisplayMetrics dm = _mainActivity.getResources().getDisplayMetrics();
			// Pixels divided by physical dots per inch give inches. For example, 1200x1920 at 213
			// dpi is about 5.63 by 9.01 inches, a diagonal near 10.6, so the result is tablet.
			float screenWidth  = dm.widthPixels / dm.xdpi;
			float screenHeight = dm.heightPixels / dm.ydpi;
			double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
			// Tablet devices have a screen diagonal of at least 6.7 inches
			result = size >= 6.7f;
		} catch(Throwable t) {
			// Any failure, including a null activity, leaves the result false.
			Log.e("Admob", "Failed to compute screen size", t);
		}
		return result;
	}
		
	public static void vibrateJNI(int duration)
	{
		Vibrator v = (Vibrator) _mainActivity.getSystemService(Context.VIBRATOR_SERVICE);

		v.vibrate(duration);
	}
	
	public static float getTotalRam()
	{
		ActivityManager activityManager = (ActivityManager) _mainActivity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		long totalMemory = memoryInfo.totalMem;

		// totalMem is in bytes, and dividing by 1048576 gives MiB; for example, 4294967296 bytes
		// returns 4096.0.
		return ((float)totalMemory / 1048576.0f);
	}
	
	public static int getCurrentDateHourJNI() {
	    // The hour in the device's default time zone, from 0 to 23.
	    return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }
    
    public static void showCannotBack() {
        postToastMessage("Can not use back key at this stage");
    }
    
    /**
     * Can be called from any thread, because the work is posted to the main looper, where the
     * Toast is created and shown.
     */
    public static void postToastMessage(final String message) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // One Toast is created lazily and reused; later messages only replace its text.
                if( _toast == null )
                {
                    _toast = Toast.makeText(_mainActivity, message, Toast.LENGTH_SHORT);

                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        _toast.addCallback(new Toast.Callback() {
                            @Override
                            public void onToastShown() {
                                super.onToastShown();
                                _isToastShowing = true;
                            }

                            @Override
                            public void onToastHidden() {
                                super.onToastHidden();
                                _isToastShowing = false;
                            }
                        });
                    }
                }
                else
                {
                    _toast.setText(message);
                }

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) //30
                {
                    // On Android 11 and later the shown and hidden callbacks drive this flag, so a
                    // message that arrives while the toast is visible only updates the text.
                    if (!_isToastShowing) {
                        _toast.show();
                    }
                }
                else
                {
                    if( _toast == null )
                    {
                        return;
                    }

                    // Older versions check the toast's view instead, and show the toast only when
                    // it has a view that is not already on screen.
                    if( _toast.getView() == null )
                    {
                        return;
                    }

                    if( !_toast.getView().isShown() )
                    {
                        _toast.show();
                    }
                }
            }
        });
    }

    //vibrate in milliseconds for light impact
    public static void vibrateLight() {
        // On Android 8 and later a one-shot effect also sets the amplitude on a 1 to 255 scale;
        // older versions take only the duration. Light is 10 ms at amplitude 10.
        long vDuration = 10;
        boolean isOreo = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O;
        Vibrator vibrator = (Vibrator) _mainActivity.getSystemService(Context.VIBRATOR_SERVICE);
        if (isOreo) {
            vibrator.vibrate(VibrationEffect.createOneShot(vDuration, 10));
        } else {
            vibrator.vibrate(vDuration);
        }
    }

    //vibrate in milliseconds
    public static void vibrateMedium() {
        // 50 ms at amplitude 50.
        long vDuration = 50;
        boolean isOreo = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O;
        Vibrator vibrator = (Vibrator) _mainActivity.getSystemService(Context.VIBRATOR_SERVICE);
        if (isOreo) {
            vibrator.vibrate(VibrationEffect.createOneShot(vDuration, 50));
        } else {
            vibrator.vibrate(vDuration);
        }
    }

    //vibrate in milliseconds for heavy impact
    public static void vibrateHeavy() {
        // 200 ms at amplitude 150, the longest and strongest of the three.
        long vDuration = 200;
        boolean isOreo = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O;
        Vibrator vibrator = (Vibrator) _mainActivity.getSystemService(Context.VIBRATOR_SERVICE);
        if (isOreo) {
            vibrator.vibrate(VibrationEffect.createOneShot(vDuration, 150));
        } else {
            vibrator.vibrate(vDuration);
        }
    }

    public static void openTestSuite() {
        AppLovinSdk.getInstance(AppActivity.getContext()).showMediationDebugger();
    }

    public static void acceptConsentNotice() {
        // Records user consent in the AppLovin privacy settings, using the main activity as
        // context.
        AppLovinPrivacySettings.setHasUserConsent(true, _mainActivity);
    }

    /**
     * Loads the last stored ID and limit-ad-tracking flag so callers get a value at once, then
     * starts the background refresh; any exception, such as one from a null activity, is only
     * logged.
     */
    private static void checkAndUpdateAdvertisingID() {
        try {
            Activity activity = getMainActivity();
            SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
            _advertisingId = prefs.getString(GOOGLE_ADVERTISING_ID, "");
            _isLimitAdTracking = prefs.getBoolean(IS_LIMIT_AD_TRACKING, false);

            getAdvertisingIdAsync(activity);
        }catch (Exception e){
            Log.e("Utility", "checkAndUpdateAdvertisingID: " + e.getMessage());
        }
    }

    public static String getAdvertisingID() {
        return _advertisingId == null ? "" : _advertisingId;
    }

    public static boolean isLimitedAdTracking()
    {
        return _isLimitAdTracking;
    }

    /**
     * Runs on a new thread because getAdvertisingIdInfo blocks and may not be called on the main
     * thread.
     */
    private static synchronized void getAdvertisingIdAsync(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Below KitKat the lookup reports failure, so the cached values stay in place.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    //Failed
                    Utility.onGetAdvertisingIdCallback(false,"",true);
                    return;
                }

                Activity activity = Utility.getMainActivity();
                String advertisingId = "";

                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext());
                }
                catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
                catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                // The static field is updated only through the callback at the end.
                boolean isLimitAdTracking = false;
                try {
                    // If every lookup attempt threw, adInfo is null and this line throws; the
                    // catch below leaves the ID empty and the flag false.
                    advertisingId = adInfo.getId();
                    isLimitAdTracking = adInfo.isLimitAdTrackingEnabled();
                }
                catch (NullPointerException exception){
                    exception.printStackTrace();
                }

                // A failed lookup keeps the cached ID and is reported as a failure.
                if (adInfo != null && advertisingId != null){
                    try {
                        SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(GOOGLE_ADVERTISING_ID, advertisingId);
                        editor.putBoolean(IS_LIMIT_AD_TRACKING, isLimitAdTracking);
                        // commit writes synchronously on this worker thread, so the new values are
                        // stored before the callback runs.
                        editor.commit();
                    }catch (NullPointerException e){
                        e.printStackTrace();
                    }
                }

                //store the result
                Utility.onGetAdvertisingIdCallback(adInfo != null,advertisingId,isLimitAdTracking);
            }
        }).start();
    }

    /**
     * @param isSuccess   Indicate whether the execution was completed or not.
     * @param googleAdId  google add id.
     * @param limitAdTrackingEnabled  check whether to limit tracking the Ad or not.
     */
    private static void onGetAdvertisingIdCallback(boolean isSuccess, String googleAdId, boolean limitAdTrackingEnabled) {
        // On failure the previous values, including those loaded from preferences, stay in place.
        if (!isSuccess) return;
        _isLimitAdTracking = limitAdTrackingEnabled;
        _advertisingId = googleAdId;
    }

    /**
     * The scene and action names are only stored here and read back through the getters below.
     */
    public static void setCurrentSceneName(String sceneName)
    {
        _currentSceneName = sceneName;
    }

    public static void setCurrentActionName(String actionName)
    {
        _currentActionName = actionName;
    }

    public static String getCurrentSceneName()
    {
        return _currentSceneName;
    }

    public static String getCurrentActionName()
    {
        return _currentActionName;
    }
}
