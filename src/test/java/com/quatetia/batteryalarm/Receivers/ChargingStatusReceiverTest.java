/*
 * Checks the app's reaction to power and low-battery broadcasts through the state it leaves:
 * TinyDB flags, AlarmManager alarms, activities and services recorded by Robolectric, and playing
 * ringtones. setUp() runs Host.reset() and gathers the shared helpers for each test. broadcast()
 * sends an action and drains the main looper, so the receiver has run before any assertion.
 */
package com.quatetia.batteryalarm.Receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.net.Uri;
import android.os.Looper;

import com.quatetia.batteryalarm.Activity.BlowAlarmActivity;
import com.quatetia.batteryalarm.Activity.MainActivity;
import com.quatetia.batteryalarm.Activity.TheftActivity;
import com.quatetia.batteryalarm.Host;
import com.quatetia.batteryalarm.R;
import com.quatetia.batteryalarm.Services.BatteryService;
import com.quatetia.batteryalarm.Utils.TinyDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChargingStatusReceiverTest {

    Application app;
    TinyDB db;
    ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        app = RuntimeEnvironment.getApplication();
        db = new TinyDB(app);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chargerConnectedArmsTheCheckAndEndsAnOpenTheftAlarm() {
        // An open theft alarm that plugging the charger in must finish.
        TheftActivity theft = Robolectric.buildActivity(TheftActivity.class).setup().get();

        broadcast(Intent.ACTION_POWER_CONNECTED);

        assertTrue(db.getBoolean("Is_battery_charge", false));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(BootReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The armed check is due in about 2 s, with 1 s of slack either way.
        assertTrue(Math.abs(alarm.triggerAtTime - System.currentTimeMillis() - 2000) < 1000);
        assertTrue(theft.isFinishing());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen is asked to stop the alert through AlertStop; the false default makes a
        // missing extra fail.
        assertTrue(main.getBooleanExtra("AlertStop", false));
    }

    @Test
    public void chargerDisconnectedCancelsTheCheckAndOpensTheTheftAlarmOnlyInTheftMode() throws Exception {
        // Sets the alarm on, theft mode on and a low-battery sound. The charger is then plugged in
        // so there is an armed check to cancel.
        db.putBoolean("IsAlarm", true);
        db.putBoolean("Is_theft_alarm", true);
        db.putInt("audio_path_low", R.raw.ring_one);
        broadcast(Intent.ACTION_POWER_CONNECTED);
        ActivityController<BlowAlarmActivity> blow = Robolectric.buildActivity(BlowAlarmActivity.class).setup();

        broadcast(Intent.ACTION_POWER_DISCONNECTED);

        assertFalse(db.getBoolean("Is_battery_charge", true));
        assertFalse(db.getBoolean("IsAlarm", true));
        assertNull(alarms.peekNextScheduledAlarm());
        // Unplugging must finish the open battery alarm screen, and destroy() then tears it down.
        assertTrue(blow.get().isFinishing());
        blow.destroy();
        assertEquals(TheftActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // In theft mode the theft screen opens and no ringtone plays.
        assertTrue(playingRingtones().isEmpty());
        // Cleared so the null check below sees only what the second unplug starts.
        shadowOf(app).clearNextStartedActivities();

        db.putBoolean("Is_theft_alarm", false);
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        broadcast(Intent.ACTION_POWER_DISCONNECTED);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.disconnect_alarm),
                playingRingtones().get(0).getUri());
    }

    /**
     * Reads the framework's private static list of active ringtones by reflection and treats it as
     * the set that is playing. A renamed field makes getDeclaredField throw NoSuchFieldException.
     */
    @SuppressWarnings("unchecked")
    static List<Ringtone> playingRingtones() throws Exception {
        Field active = Ringtone.class.getDeclaredField("sActiveRingtones");
        active.setAccessible(true);
        return (List<Ringtone>) active.get(null);
    }

    @Test
    public void batteryLowOpensTheLowAlarmWithTheAlarmOnElseTheBatteryCheck() {
        db.putBoolean("IsAlarm", true);
        broadcast(Intent.ACTION_BATTERY_LOW);
        Intent alarm = shadowOf(app).getNextStartedActivity();
        assertEquals(BlowAlarmActivity.class.getName(), alarm.getComponent().getClassName());
        // 0 marks the low alarm, where BatteryServiceTest sees 1 for full; the -1 default makes a
        // missing extra fail.
        assertEquals(0, alarm.getIntExtra("battery", -1));

        db.putBoolean("IsAlarm", false);
        broadcast(Intent.ACTION_BATTERY_LOW);
        // With the alarm off, no screen opens and the service is started with BATTERY_LOW instead.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(shadowOf(app).getNextStartedService().hasExtra(BatteryService.BATTERY_LOW));
    }
}
