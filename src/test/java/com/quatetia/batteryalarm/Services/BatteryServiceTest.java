/*
 * Runs BatteryService's check against chosen battery states and times, then inspects the resulting
 * notification, vibration and alarm screen. setUp() stores thresholds 15 and 90 with the alarm on
 * and creates one service. check() sets the sticky battery state and the clock, then sends another
 * start command to that same service, so later checks see whatever it kept from earlier ones.
 */
package com.quatetia.batteryalarm.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;

import com.quatetia.batteryalarm.Activity.BlowAlarmActivity;
import com.quatetia.batteryalarm.Host;
import com.quatetia.batteryalarm.Utils.TinyDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.quatetia.batteryalarm.Services") // its clock is the host's, set below
public class BatteryServiceTest {

    Application app;
    TinyDB db;
    ShadowNotificationManager notifications;
    ServiceController<BatteryService> service;
    /**
     * Counts checks so each one runs on a later day than the one before.
     */
    int days;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        // AsyncTasks then run at once on the calling thread, so a check's work finishes inside
        // startCommand.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        db = new TinyDB(app);
        // Thresholds are stored as strings.
        db.putString("set_percentage_min", "15");
        db.putString("set_percentage_max", "90");
        db.putBoolean("IsAlarm", true);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Intent intent = new Intent(app, BatteryService.class).putExtra(BatteryService.BATTERY_UPDATE, true);
        service = Robolectric.buildService(BatteryService.class, intent).create();
    }

    /** One battery check at the given level, state and hour, all by the same service; gives the notification it posted. */
    Notification check(int level, int status, int hour) {
        Host.battery(level, status);
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        Calendar time = Calendar.getInstance();
        // Adds a day offset of 1 + days, then days grows, so the first check runs tomorrow and the
        // second the day after. Only the hour is then set, keeping the current minutes and
        // seconds.
        time.add(Calendar.DATE, 1 + days++);
        time.set(Calendar.HOUR_OF_DAY, hour);
        // This is Robolectric's clock, and because the service package is instrumented, its time
        // reads come from here.
        SystemClock.setCurrentTimeMillis(time.getTimeInMillis());
        service.startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the check posted nothing.
        return notifications.getAllNotifications().isEmpty() ? null : notifications.getAllNotifications().get(0);
    }

    @Test
    public void lowLevelNotifiesAndVibratesWhenSet() {
        db.putBoolean("vibrate_mode", true);
        // At the low threshold of 15, discharging at noon, the check notifies and vibrates once
        // for 500 ms without opening a screen.
        assertEquals("Battery Low..", shadowOf(check(15, BatteryManager.BATTERY_STATUS_DISCHARGING, 12)).getContentText());
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Low means at most 15 and not charging, so 16, or 15 while charging, posts nothing.
        assertNull(check(16, BatteryManager.BATTERY_STATUS_DISCHARGING, 12));
        assertNull(check(15, BatteryManager.BATTERY_STATUS_CHARGING, 12));
    }

    @Test
    public void fullLevelOpensTheFullAlarmWithTheAlarmOnAndAtNightInNightMode() {
        // Reaching 90 while charging posts "Battery Full.." and opens the alarm screen with
        // battery 1.
        assertEquals("Battery Full..", shadowOf(check(90, BatteryManager.BATTERY_STATUS_CHARGING, 12)).getContentTitle());
        Intent alarm = shadowOf(app).getNextStartedActivity();
        assertEquals(BlowAlarmActivity.class.getName(), alarm.getComponent().getClassName());
        assertEquals(1, alarm.getIntExtra("battery", -1));

        // 89 is under the threshold, and 90 while discharging does not count.
        assertNull(check(89, BatteryManager.BATTERY_STATUS_CHARGING, 12));
        assertNull(check(90, BatteryManager.BATTERY_STATUS_DISCHARGING, 12));

        db.putBoolean("night_mode", true);
        // In night mode at noon only the notification comes, while at 21:00 the screen opens too;
        // FULL status counts like charging.
        assertTrue(check(100, BatteryManager.BATTERY_STATUS_FULL, 12) != null);
        assertNull(shadowOf(app).getNextStartedActivity());
        check(100, BatteryManager.BATTERY_STATUS_FULL, 21);
        assertEquals(BlowAlarmActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // With the alarm off, only the notification remains.
        db.putBoolean("IsAlarm", false);
        assertTrue(check(100, BatteryManager.BATTERY_STATUS_FULL, 8) != null);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
