/*
 * Robolectric tests for MainActivity that cover the first-run defaults and the status path from
 * the started service to the two text views. They also cover the two buttons, the alarm switches
 * with the four-character theft password rule, and the AlertStop relaunch that clears both flags.
 */
package com.quatetia.batteryalarm.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    TinyDB db;

    @Before
    public void setUp() {
        db = new TinyDB(RuntimeEnvironment.getApplication());
    }

    @Test
    public void firstStartStoresTheDefaultsAndShowsTheBatteryCheck() throws Exception {
        // With the battery set to level 42 and discharging, the screen must end at "42 %" and "Not
        // Charging".
        Host.battery(42, BatteryManager.BATTERY_STATUS_DISCHARGING);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("5", db.getString("set_percentage_min"));
        assertEquals("100", db.getString("set_percentage_max"));
        assertEquals(R.raw.ring_one, db.getInt("audio_path_low"));
        assertEquals(R.raw.ring_one, db.getInt("audio_path_high"));

        // Under Robolectric startService is only recorded, so the recorded intent is run by hand
        // through a built service. Host.until then waits for the broadcast to reach the views.
        Intent check = shadowOf(main).getNextStartedService();
        assertTrue(check.hasExtra(BatteryService.BATTERY_UPDATE));
        Robolectric.buildService(BatteryService.class, check).create().startCommand(0, 1);
        Host.until(() -> main.tv_level.getText().toString().equals("42 %"));
        assertEquals("Not Charging", main.tv_status.getText().toString());

        main.btn_info.performClick();
        assertEquals(BatteryInfo.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.btn_setting.performClick();
        assertEquals(Setting.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    static void enterTheftPassword(MainActivity main, String password) {
        // The click turns the switch on, and its listener opens the password dialog. The EditText
        // passed to setView sits as the first child inside appcompat's custom frame.
        main.switch_theft.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled so the click handler and any resulting switch change finish before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchesTheAlarmsAndTheTheftPasswordNeedsFourCharacters() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.switch_alarm.performClick();
        assertTrue(db.getBoolean("IsAlarm", false));

        enterTheftPassword(main, "abc");
        assertEquals("Password must have at least 4 characters", ShadowToast.getTextOfLatestToast());
        assertFalse(main.switch_theft.isChecked());
        assertFalse(db.getBoolean("Is_theft_alarm", false));

        enterTheftPassword(main, "abcd");
        assertTrue(main.switch_theft.isChecked());
        assertTrue(db.getBoolean("Is_theft_alarm", false));
        assertEquals("abcd", db.getString("theft_password"));

        Intent alertStop = new Intent(main, MainActivity.class).putExtra("AlertStop", true);
        MainActivity stopped = Robolectric.buildActivity(MainActivity.class, alertStop).setup().get();
        // The default passed here is true, so these asserts pass only if false was actually
        // stored, not if the keys were missing.
        assertFalse(db.getBoolean("IsAlarm", true));
        assertFalse(db.getBoolean("Is_theft_alarm", true));
        assertFalse(stopped.switch_alarm.isChecked() || stopped.switch_theft.isChecked());
    }
}
