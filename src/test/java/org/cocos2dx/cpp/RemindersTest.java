/*
 * Tests the local reminder notifications: the weekly schedule set through AlarmManager, the
 * broadcast that posts a reminder, rescheduling after boot, cancelling, the one-shot delayed
 * reminder, reading integers from the Cocos2d-x preferences file, and the language string. Each
 * test reads Robolectric's shadow AlarmManager or NotificationManager. assertWeekScheduled holds
 * the schedule rules that both the setup test and the boot test check.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import game.woody.plus.extreme.open.deluxe.wood.block.puzzle.free.iq.test.brain.saga.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystem;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    private Application app;

    @Before
    public void setUp() {
        // Each test starts from a launched activity, and the application instance is the one the
        // reminders are scheduled with.
        Robolectric.buildActivity(AppActivity.class).setup();
        app = RuntimeEnvironment.getApplication();
    }

    private List<ScheduledAlarm> alarms() {
        // Returns the alarms currently held by the shadow AlarmManager.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private void assertWeekScheduled() {
        List<ScheduledAlarm> alarms = alarms();
        // There are 12 alarms: five weekdays with two each, at 9:30 and 21:30, plus Saturday and
        // Sunday with one each, at 17:30, so 5×2 + 2 = 12.
        assertEquals(12, alarms.size());
        assertEquals(12, PushNotification.numberOfNotifications);
        // Marks each request code that was seen. A code outside 0 to 11 throws an index exception,
        // and the loop at the end fails if any code is missing.
        boolean[] codes = new boolean[12];
        Calendar time = Calendar.getInstance();
        for (ScheduledAlarm alarm : alarms) {
            codes[shadowOf(alarm.operation).getRequestCode()] = true;
            // Every alarm repeats weekly.
            assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.interval);
            // The week is laid out from the calendar's wall-clock time.
            assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
            // The first trigger lies after now and within eight days, so each weekday slot falls
            // in the next week.
            assertTrue(alarm.triggerAtTime < System.currentTimeMillis() + AlarmManager.INTERVAL_DAY * 8);
            time.setTimeInMillis(alarm.triggerAtTime);
            int day = time.get(Calendar.DAY_OF_WEEK);
            // The hour isn't zero-padded, so 9:30 becomes "9:30", which is why the weekday check
            // compares against that form.
            String at = time.get(Calendar.HOUR_OF_DAY) + ":" + time.get(Calendar.MINUTE);
            boolean weekend = day == Calendar.SATURDAY || day == Calendar.SUNDAY;
            assertTrue(at, weekend ? at.equals("17:30") : at.equals("9:30") || at.equals("21:30"));
        }
        for (boolean code : codes) {
            assertTrue(code);
        }
    }

    @Test
    public void setupSchedulesAWeekOfReminders() {
        Utility.setupLocalNotifications();
        assertWeekScheduled();
    }

    @Test
    public void aReminderAlarmPostsItsNotification() {
        Utility.setupLocalNotifications();
        // The first alarm's saved broadcast intent is delivered by hand, just as a firing alarm
        // would deliver it.
        Intent broadcast = shadowOf(alarms().get(0).operation).getSavedIntent();
        new PushNotification().onReceive(app, broadcast);

        // Reminders are posted under notification id 900.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(900);
        String message = broadcast.getStringExtra("message");
        // The message comes from either the weekday pool or the weekend pool, depending on which
        // alarm is delivered.
        assertTrue(Arrays.asList(ContentNotification.strWeekDay).contains(message)
                || Arrays.asList(ContentNotification.strWeekend).contains(message));
        assertEquals(PushNotification.NOTIFICATION_CHANNEL_ID, notification.getChannelId());
        assertEquals(R.drawable.pn_small_icon, notification.getSmallIcon().getResId());
        assertEquals("Woody Xtreme", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(message, notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // Auto-cancel removes the notification when it is tapped, and its content intent opens
        // AppActivity.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(AppActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void weekdayMessagesShowOnePercentSign() {
        // The message has to match exactly, with a single literal percent sign.
        assertTrue(Arrays.asList(ContentNotification.strWeekDay).contains(
                "95% of players said they have better memory when they get 5000 point in our game."));
    }

    @Test
    public void bootSchedulesTheWeekAgainAndPostsNothing() {
        // A boot broadcast lays out the whole week again without calling setupLocalNotifications,
        // because alarms don't persist across a reboot.
        new PushNotification().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertWeekScheduled();
        // The boot path only schedules alarms and posts no notification.
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void cancellingRemovesTheAlarms() {
        Utility.setupLocalNotifications();
        // Cancelling one request code removes only that alarm: 12 − 1 = 11.
        PushNotification.CancelPendingNotification(3, app);
        assertEquals(11, alarms().size());
        for (ScheduledAlarm alarm : alarms()) {
            assertFalse(shadowOf(alarm.operation).getRequestCode() == 3);
        }

        Utility.cancelLocalNotifications();
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void oneShotReminderAfterADelay() {
        // Robolectric's shadowed clock stays fixed, so the trigger time can be compared exactly.
        long now = ShadowSystem.currentTimeMillis();
        PushNotification.SetNotificationDelayMs(app, 20, 60000, "title", "message");
        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(1, alarms().size());
        // An interval of 0 marks a one-shot alarm. It fires 60000 ms, which is one minute, after
        // now and uses the given request code.
        assertEquals(0, alarm.interval);
        assertEquals(now + 60000, alarm.triggerAtTime);
        assertEquals(20, shadowOf(alarm.operation).getRequestCode());
        assertEquals("message", shadowOf(alarm.operation).getSavedIntent().getStringExtra("message"));
    }

    @Test
    public void storedIntegersOfAnyType() {
        // The values are written to the preferences file that the Cocos2d-x side uses, each one
        // stored as a different type.
        app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit()
                .putInt("int", 5).putString("string", "7").putFloat("float", 3.9f)
                .putBoolean("true", true).putBoolean("false", false).commit();
        // Strings are parsed, floats are truncated (3.9 gives 3), and true gives 1, while false
        // and a missing key both give the default value −1.
        assertEquals(5, PushNotification.getIntegerForKey(app, "int", -1));
        assertEquals(7, PushNotification.getIntegerForKey(app, "string", -1));
        assertEquals(3, PushNotification.getIntegerForKey(app, "float", -1));
        assertEquals(1, PushNotification.getIntegerForKey(app, "true", -1));
        assertEquals(-1, PushNotification.getIntegerForKey(app, "false", -1));
        assertEquals(-1, PushNotification.getIntegerForKey(app, "missing", -1));
    }

    @Test
    public void languageIsLanguageAndCountry() {
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.US);
            // The result is language and country joined by "_". For simplified Chinese, "Hans" is
            // appended, giving "zh_CNHans".
            assertEquals("en_US", Utility.getLanguageJNI());
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            assertEquals("zh_CNHans", Utility.getLanguageJNI());
        } finally {
            // The default locale is JVM-wide, so it is restored even when an assertion fails.
            Locale.setDefault(locale);
        }
    }
}
