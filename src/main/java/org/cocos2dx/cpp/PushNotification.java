/*
 * Schedules and shows local reminder notifications through AlarmManager and this class's own
 * broadcast receiver. setupAllNotifications walks the next seven days and calls SetNotification
 * once per reminder, chaining the returned index so that each alarm gets a distinct PendingIntent
 * request code. numberOfNotifications then records how many codes are in use, so
 * CancelAllNotifications can clear them. When an alarm fires, onReceive turns the title and
 * message extras into a notification that opens the app's launch activity; after a reboot it
 * rebuilds the schedule instead.
 */
package org.cocos2dx.cpp;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import game.woody.plus.extreme.open.deluxe.wood.block.puzzle.free.iq.test.brain.saga.R;

import java.util.Calendar;
import java.util.Random;

public class PushNotification extends BroadcastReceiver {
    private static String TAG = "PushNotification";
    private static final String PREFS_NAME = "Cocos2dxPrefsFile";

    /**
     * Schedules one reminder for hour:minute on the day daysFromNow ahead and returns the next
     * free request code. When not repeating, a time already past is skipped and notificationIndex
     * comes back unchanged. When repeating, a past time moves one week ahead: run on Monday at
     * 10:00 with daysFromNow 0 and 9:30, the first alarm is next Monday at 9:30, then every seven
     * days. The index is incremented even if scheduling throws, since the exception is only
     * logged.
     */
    public static int SetNotification(Context localContext, int notificationIndex, String notificationTitle,
                                      String notificationText, int daysFromNow, int hour, int minute, boolean repeat) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);

        calendar.add(Calendar.DATE, daysFromNow);
        if (calendar.before(Calendar.getInstance()) && !repeat) {
            // no need to schedule
        } else {
            if (calendar.before(Calendar.getInstance()) && repeat) {
                calendar.add(Calendar.DATE, 7);
            }

            AlarmManager alarmManager = (AlarmManager) localContext.getSystemService(Context.ALARM_SERVICE);

            Intent intent = new Intent(localContext, PushNotification.class);
            intent.putExtra("title", notificationTitle);
            intent.putExtra("message", notificationText);
            intent.putExtra("id", notificationIndex);

            try {
                // The request code is the index, so each index owns one alarm; FLAG_UPDATE_CURRENT
                // makes a later call with the same index replace that alarm's extras instead of
                // adding a second one.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(localContext, notificationIndex, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                if (!repeat) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                    } else {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // On API 23 and later the weekly repeat is inexact, so the system may
                        // shift delivery; one-shot alarms use setExact there.
                        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntent);
                    } else {
                        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntent);
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "Woody Extreme SetNotification has exception: " + e.getMessage());
            }

            notificationIndex++;
        }

        return notificationIndex;
    }

    /**
     * Schedules a single non-repeating reminder delayMs after the current time. It uses the same
     * request-code space as SetNotification, so a matching index replaces an existing alarm. The
     * icon extra is the drawable id looked up by name, or 0 when no such drawable exists.
     */
    public static void SetNotificationDelayMs(Context localContext, int notificationIndex, long delayMs, String notificationTitle,
                                              String notificationText) {
        AlarmManager alarmManager = (AlarmManager)localContext.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(localContext, PushNotification.class);
        intent.putExtra("title", notificationTitle);
        intent.putExtra("message", notificationText);
        intent.putExtra("id", notificationIndex);
        intent.putExtra("icon",localContext.getResources().getIdentifier("ic_action_name","drawable",localContext.getPackageName()) );

        PendingIntent pendingIntent = PendingIntent.getBroadcast(localContext, notificationIndex, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMs, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMs, pendingIntent);
        }

    }

    public static void SetupAllNotifications(Context localContext) {
        PushNotification.setupAllNotifications(localContext, true);
    }

    /**
     * Builds an intent with no extras; PendingIntent matching ignores extras, so the same receiver
     * class and request code find the alarm registered earlier and cancel it.
     */
    public static void CancelPendingNotification(int notificationIndex, Context localContext){
        AlarmManager alarmManager = (AlarmManager) localContext.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(localContext, PushNotification.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(localContext, notificationIndex, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Cancels request codes 0 to numberOfNotifications-1: the initial 15 before any setup in this
     * process, afterwards the count the last setup produced.
     */
    public static void CancelAllNotifications(Context localContext) {
        for (int i = 0; i < PushNotification.numberOfNotifications; i++) {
            PushNotification.CancelPendingNotification(i, localContext);
        }
    }

    /**
     * Reads an int from the shared Cocos2dx preferences file and converts values stored under
     * another type. A String is parsed, and a non-numeric one throws NumberFormatException out of
     * this method; a Float is truncated, e.g. 3.9f gives 3; a true Boolean gives 1; anything else,
     * including false, gives defVal.
     */
    public static int getIntegerForKey(Context localContext, String key, int defVal) {
        SharedPreferences sharedPreferences = localContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int iVal = 0;
        try {
            iVal = sharedPreferences.getInt(key, defVal);
        } catch (Exception e) {
            e.printStackTrace();
            Object value = sharedPreferences.getAll().get(key);
            if (value instanceof String) {
                return Integer.parseInt(value.toString());
            }
            if (value instanceof Float) {
                return ((Float) value).intValue();
            }
            if (value instanceof Boolean && (Boolean) value) {
                return 1;
            }
            return defVal;
        }
        return iVal;
    }

    /**
     * Static, so it returns to 15 whenever the process restarts.
     */
    public static int numberOfNotifications = 15;
    /**
     * Schedules weekly reminders for each of the next seven days by day of week: Saturday and
     * Sunday get one at 17:30 from the weekend pool, and the other days get two, at 9:30 and
     * 21:30, from the weekday pool. Because repeat is true, nothing is skipped. Any seven
     * consecutive days hold five weekdays and two weekend days, so one run uses 5×2+2 = 12 request
     * codes, 0 to 11.
     */
    public static void setupAllNotifications(Context localContext, boolean shouldFixNumberOfNotification) {
        getIntegerForKey(localContext, "TOTAL_SCORE", 0);

        int notificationIndex = 0;
        int daysOffset;
        for (int i = 1; i <= 7; i++) {
            Calendar calendar = Calendar.getInstance();
            daysOffset = i - 1;
            // daysOffset 0 is today; SetNotification adds the same offset to reach that day's
            // time.
            calendar.add(Calendar.DATE, daysOffset);

            getIntegerForKey(localContext, "KEY_LANGUAGE", 0);
            int dow = calendar.get(Calendar.DAY_OF_WEEK);
            if (dow == Calendar.SATURDAY || dow == Calendar.SUNDAY) {
                String title = "Woody Xtreme";
                int index = new Random().nextInt(ContentNotification.strWeekend.length);
                notificationIndex = SetNotification(localContext, notificationIndex, title,
                        ContentNotification.strWeekend[index], daysOffset, 17, 30, true);
            } else {
                String title = "Woody Xtreme";
                int index = new Random().nextInt(ContentNotification.strWeekDay.length);
                notificationIndex = SetNotification(localContext, notificationIndex, title,
                        ContentNotification.strWeekDay[index], daysOffset, 9, 30, true);

                // Drawn independently of the 9:30 pick, so both reminders of a day can carry the
                // same text.
                index = new Random().nextInt(ContentNotification.strWeekDay.length);
                notificationIndex = SetNotification(localContext, notificationIndex, title,
                        ContentNotification.strWeekDay[index], daysOffset, 21, 30, true);
            }


        }

        // Stores 12 after a full run, so the next CancelAllNotifications covers exactly these
        // codes.
        PushNotification.numberOfNotifications = notificationIndex;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // AlarmManager alarms do not survive a reboot, so on BOOT_COMPLETED the weekly schedule is
        // rebuilt instead of showing a notification.
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            // Set the alarm here.
            setupAllNotifications(context, false);
            return;
        }

        intent.getIntExtra("id", 0);
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");

        String pkg = context.getPackageName();
        Intent resultIntent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        // Without a launch activity for this package there is nothing to open, so no notification
        // is shown.
        if (resultIntent == null) {
            return;
        }
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one content intent for every reminder.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.pn_small_icon)
                ;

        mBuilder.setContentTitle(title)
                .setContentText(message)
                .setChannelId(NOTIFICATION_CHANNEL_ID)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setAutoCancel(true)
                .setContentIntent(pIntent)
        ;

        // build notification
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26, and creating one that already exists does not override
        // lights or vibration the user has changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    "NOTIFICATION_CHANNEL_NAME",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.CYAN);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[] { 100, 200, 300, 400, 500, 400, 300, 200, 400 });

            mBuilder.setCategory(NotificationCompat.CATEGORY_REMINDER);

            mNotificationManager.createNotificationChannel(channel);
        }
        // The fixed id 900 means a new reminder replaces the one still in the tray instead of
        // stacking.
        mNotificationManager.notify(900, mBuilder.build());
    }
    /**
     * Both the builder's channel and the channel created in onReceive read this one constant, so
     * they always match.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "Woody Xtreme";
}
