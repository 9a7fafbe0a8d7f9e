/*
 * Checks that BatteryInfo fills its fields from the sticky battery broadcast at start, follows
 * later battery broadcasts, and stops following them once it is destroyed.
 */
package com.quatetia.batteryalarm.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BatteryInfoTest {

    /**
     * Temperature comes in tenths of a degree and voltage in millivolts, so 312 is expected as
     * "31.2 °C" and 4123 as "4.1 Volt".
     */
    static Intent battery(String technology, int health) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TECHNOLOGY, technology)
                .putExtra(BatteryManager.EXTRA_HEALTH, health).putExtra(BatteryManager.EXTRA_TEMPERATURE, 312)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4123);
    }

    @Test
    public void showsTheStickyBatteryStateAndItsChanges() {
        // Sent sticky before the screen is built, so the first values can come only from the
        // sticky intent; an empty technology is expected to read "Unknown".
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery("", BatteryManager.BATTERY_HEALTH_GOOD));
        ActivityController<BatteryInfo> screen = Robolectric.buildActivity(BatteryInfo.class).setup();
        BatteryInfo info = screen.get();
        assertEquals("Unknown", info.tv_brt_technlogy.getText().toString());
        assertEquals("Good", info.tv_brt_health.getText().toString());
        assertEquals("31.2 \u00B0C", info.tv_brt_temperature.getText().toString());
        assertEquals("4.1 Volt", info.tv_brt_voltage.getText().toString());

        info.sendBroadcast(battery("Li-ion", BatteryManager.BATTERY_HEALTH_OVERHEAT));
        // Broadcasts are delivered on the main looper, so it is idled before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Li-ion", info.tv_brt_technlogy.getText().toString());
        assertEquals("Over Heat", info.tv_brt_health.getText().toString());

        info.iv_back.performClick();
        assertTrue(info.isFinishing());
        screen.destroy();
        // After destroy the receiver must be gone, so this broadcast leaves the last text,
        // "Li-ion", in place.
        RuntimeEnvironment.getApplication().sendBroadcast(battery("NiMH", BatteryManager.BATTERY_HEALTH_GOOD));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Li-ion", info.tv_brt_technlogy.getText().toString());
    }
}
