/*
 * Robolectric tests of Utility's device queries, vibration, toast, advertising-id cache, FAQ
 * screen, scene names and crash reporting. Each test runs after AppActivity is built, so Utility
 * already has its activity. Results are checked against Robolectric's shadows of the system
 * services and against log lines read through Logs.
 */
package com.selnovel.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.widget.Toast;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.Set;

import testing.Logs;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private AppActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void appAndDeviceFacts() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 3 × 1024³ bytes is expected back from getTotalRam as 3072, that is in megabytes:
        // 3221225472 / 1024 / 1024.
        memoryInfo.totalMem = 3L * 1024 * 1024 * 1024;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);

        assertEquals("Woody Xtreme", Utility.getAppName());
        assertEquals(activity.getPackageName(), Utility.getAppPackageName());
        assertEquals("1.0", Utility.getAppVersion());
        // Country, screen size and tablet status come from Robolectric's default device
        // configuration: an en-US locale and a 320 × 470 dp screen.
        assertEquals("United States", Utility.getDeviceCountry());
        assertEquals("US", Utility.getDeviceCountryCode());
        assertEquals(Build.DEVICE, Utility.getDeviceModel());
        assertEquals(Build.VERSION.RELEASE, Utility.getDeviceOSVersion());
        assertEquals(320, Utility.getScreenWidthDp());
        assertEquals(470, Utility.getScreenHeightDp());
        assertFalse(Utility.isTablet());
        assertEquals(3072f, Utility.getTotalRam(), 0f);
        assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Utility.getCurrentDateHourJNI());
    }

    @Test
    public void vibrations() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        Utility.vibrateJNI(300);
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        Utility.vibrateLight();
        // The presets are checked against the shadow vibrator: light 10 ms, medium 50 ms, heavy
        // 200 ms.
        assertEquals(10, shadowOf(vibrator).getMilliseconds());
        Utility.vibrateMedium();
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        Utility.vibrateHeavy();
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void toastsReuseOneToast() {
        Utility.postToastMessage("first");
        ShadowLooper.idleMainLooper();
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("first", ShadowToast.getTextOfLatestToast());

        Utility.showCannotBack();
        ShadowLooper.idleMainLooper();
        // The second message reuses the same Toast object and only replaces its text.
        assertSame(toast, ShadowToast.getLatestToast());
        assertEquals("Can not use back key at this stage", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedAdvertisingIdRefreshKeepsTheCachedId() throws InterruptedException {
        activity.getSharedPreferences("APP_SHARED_PREFS", Context.MODE_PRIVATE).edit()
                .putString("GOOGLE_ADVERTISING_ID", "cached-id").putBoolean("IS_LIMIT_AD_TRACKING", true).commit();
        // Threads are snapshotted before the call, so the loop below joins only threads started by
        // setMainActivity, each for at most 5 s.
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        Utility.setMainActivity(activity);

        // Play services are absent here, so the refresh fails.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!running.contains(thread)) thread.join(5000);
        }
        // After a failed refresh, the cached id and the limit-ad-tracking flag stay in memory and
        // in preferences, and AGSHelper reports the same id.
        assertEquals("cached-id", Utility.getAdvertisingID());
        assertEquals("cached-id", AGSHelper.getAdvertisingID());
        assertTrue(Utility.isLimitedAdTracking());
        assertEquals("cached-id", activity.getSharedPreferences("APP_SHARED_PREFS", Context.MODE_PRIVATE).getString("GOOGLE_ADVERTISING_ID", null));
    }

    @Test
    public void helpFaqsOpenThroughTheActivity() {
        Utility.showHelpShiftFAQs();
        // The helper is expected to show a dialog titled "FAQs" through the activity.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("FAQs", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void sceneAndActionNamesAreKept() {
        Utility.setCurrentSceneName("GameScene");
        Utility.setCurrentActionName("Pause");
        assertEquals("GameScene", Utility.getCurrentSceneName());
        assertEquals("Pause", Utility.getCurrentActionName());
    }

    @Test
    public void crashReportsAreRecorded() {
        AGSHelper.LogAGSParseJsonException("parse");
        AGSHelper.LogAGSMissingAIDException("aid");
        AGSHelper.LogAGSServerReturnFalseException("false");
        AGSHelper.LogAGSServerException("server");
        FirebaseCrashlyticsHelper.logNonFatalError("error");
        FirebaseCrashlyticsHelper.setUserIdentifier("user-1");

        List<String> logged = Logs.messages("FirebaseCrashlytics");
        // Each AGS log call wraps its message in its own exception class, recorded as a non-fatal
        // under that class name. logNonFatalError uses a plain java.lang.Exception.
        assertTrue(logged.contains("non-fatal " + AGSHelper.AGSParseJsonException.class.getName() + ": parse"));
        assertTrue(logged.contains("non-fatal " + AGSHelper.AGSMissingAIDException.class.getName() + ": aid"));
        assertTrue(logged.contains("non-fatal " + AGSHelper.AGSServerReturnFalseException.class.getName() + ": false"));
        assertTrue(logged.contains("non-fatal " + AGSHelper.AGSServerException.class.getName() + ": server"));
        assertTrue(logged.contains("non-fatal java.lang.Exception: error"));
        assertTrue(logged.contains("userId user-1"));
    }
}
