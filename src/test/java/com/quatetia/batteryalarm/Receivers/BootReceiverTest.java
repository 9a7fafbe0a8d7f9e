/*
 * Follows the repeating battery check through BootReceiver. Plugging in arms the first alarm, and
 * each fired alarm must start BatteryService with BATTERY_UPDATE and arm the next about 2 s later.
 * After unplugging, an alarm already issued still starts the service once, but nothing is
 * re-armed.
 */
package com.quatetia.batteryalarm.Receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quatetia.batteryalarm.Host;
import com.quatetia.batteryalarm.Services.BatteryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    @Test
    public void theArmedCheckStartsTheServiceAndReArmsOnlyWhileCharging() throws Exception {
        Host.reset();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // Broadcasts are delivered on the paused main looper, so the alarm only exists after
        // idle().
        shadowOf(Looper.getMainLooper()).idle();

        // Two rounds show that every fired check re-arms, not just the first.
        for (int check = 0; check < 2; check++) {
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowOf(app).getNextStartedService();
            assertEquals(BatteryService.class.getName(), service.getComponent().getClassName());
            assertTrue(service.hasExtra(BatteryService.BATTERY_UPDATE));
            ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
            assertEquals(BootReceiver.class.getName(), shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
            // Expects about 2 s ahead with 1 s of slack: a trigger at now + 2400 passes, and one
            // at now + 3100 fails.
            assertTrue(Math.abs(next.triggerAtTime - System.currentTimeMillis() - 2000) < 1000);
        }

        // Kept from before the unplug to play a check that was already due.
        ShadowAlarmManager.ScheduledAlarm pending = alarms.peekNextScheduledAlarm();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alarms.peekNextScheduledAlarm());
        pending.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getNextStartedService().hasExtra(BatteryService.BATTERY_UPDATE));
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
