/*
 * Alarm receiver that keeps the battery check going. Each time it fires it starts BatteryService
 * with BATTERY_UPDATE, and from KitKat on it arms one exact alarm 2 seconds ahead for as long as
 * TinyDB's "Is_battery_charge" is true.
 */
package com.quatetia.batteryalarm.Receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.quatetia.batteryalarm.Services.BatteryService;
import com.quatetia.batteryalarm.Utils.TinyDB;

/**
 * Fired by the alarm that ChargingStatusReceiver arms: starts the battery check and, while the
 * charger stays connected, arms the next one 2 s later with the same PendingIntent.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, BatteryService.class).putExtra(BatteryService.BATTERY_UPDATE, true));

        // Below API 19 the alarm repeats by itself (setRepeating), so it is re-armed from 19 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && new TinyDB(context).getBoolean("Is_battery_charge", false)) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(context, BootReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
            // RTC counts wall-clock time and does not wake the device. Once the flag is false no
            // new alarm is set, and the chain ends.
            am.setExact(AlarmManager.RTC, System.currentTimeMillis() + 2000, pi);
        }
    }
}
