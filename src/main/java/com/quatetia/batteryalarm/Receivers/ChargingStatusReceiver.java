/*
 * Reacts to power connect, power disconnect and low-battery broadcasts, keeping
 * "Is_battery_charge" and "IsAlarm" in TinyDB in step. On connect it schedules a BootReceiver
 * broadcast and closes any open theft or blow alarm screen. On disconnect it cancels that
 * broadcast, closes the blow alarm, then either opens TheftActivity or plays a disconnect sound.
 * On low battery while not charging it opens the blow alarm or asks BatteryService to run its
 * check.
 */
package com.quatetia.batteryalarm.Receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Log;

import com.quatetia.batteryalarm.Activity.BlowAlarmActivity;
import com.quatetia.batteryalarm.Activity.TheftActivity;
import com.quatetia.batteryalarm.R;
import com.quatetia.batteryalarm.Services.BatteryService;
import com.quatetia.batteryalarm.Utils.TinyDB;

public class ChargingStatusReceiver extends BroadcastReceiver {
    AlarmManager am;
    PendingIntent pi;

    TinyDB db;

    @Override
    public void onReceive(Context context, Intent intent) {
        db = new TinyDB(context);

        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        float batteryPct = level / (float) scale;

        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

        if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
            db.putBoolean("Is_battery_charge", true);

            am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent inn = new Intent(context, BootReceiver.class);
            // Request code 0 and an intent aimed at BootReceiver must match the disconnect branch,
            // so that its cancel finds this same PendingIntent.
            pi = PendingIntent.getBroadcast(context, 0, inn, PendingIntent.FLAG_UPDATE_CURRENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // From KitKat on, a single exact alarm fires 2000 ms from now. On older versions a
                // repeating alarm starts now and repeats every 2000 ms.
                am.setExact(AlarmManager.RTC, System.currentTimeMillis() + 2000, pi);
            } else {
                am.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), 2000, pi);
            }

            // instance is null if the screen is not open; the resulting exception is caught
            // and logged. Reconnecting power stops the theft alarm without the password.
            try {
                TheftActivity.instance.FinishTheftActivty();
            } catch (Exception e) {
                Log.e("theft activity excep.. ", "ignor::" + e.toString());
            }

            try {
                BlowAlarmActivity.instance.FinishBlowAlarmActivty();
            } catch (Exception e) {
                Log.e("Blow activity excep.. ", "ignor::" + e.toString());
            }

            Log.e("service_background::", "Alarm Start");

        } else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
            db.putBoolean("Is_battery_charge", false);
            db.putBoolean("IsAlarm", false);

            Intent inn_cn = new Intent(context, BootReceiver.class);
            // Flag 0 returns the PendingIntent that already matches the one built on connect, so
            // alarmManager.cancel removes the scheduled BootReceiver broadcast.
            pi = PendingIntent.getBroadcast(context, 0, inn_cn, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pi);

            Log.e("service_background::", "Alarm Stop");

            try {
                // A disconnect also closes the blow alarm. Its exception is caught and logged,
                // like the ones above.
                BlowAlarmActivity.instance.FinishBlowAlarmActivty();
            } catch (Exception e) {
                Log.e("Blow activity excep.. ", "ignor::" + e.toString());
            }

            if (db.getBoolean("Is_theft_alarm", false)) {
                // The receiver has no activity task, so FLAG_ACTIVITY_NEW_TASK is required to
                // start the screen from here.
                context.startActivity(new Intent(context, TheftActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                // The sound is resolved from the app's raw resources via an android.resource URI
                // and played as a ringtone.
                Uri url = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.disconnect_alarm);
                Ringtone r = RingtoneManager.getRingtone(context, url);
                r.play();
            }
        } else if (intent.getAction().equals(Intent.ACTION_BATTERY_LOW)) {

            if (!isCharging) {
                if (db.getBoolean("IsAlarm", false)) {
                    // The null check keeps a second BlowAlarmActivity from opening while one is
                    // already shown.
                    if (BlowAlarmActivity.instance == null)
                        context.startActivity(new Intent(context, BlowAlarmActivity.class)
                                .putExtra("title", "Battery Low")
                                .putExtra("battery", 0)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                } else {
                    // Without IsAlarm, the service is started with the BATTERY_LOW extra, so it
                    // runs the same level check and notification as other commands.
                    Intent i = new Intent(context, BatteryService.class);
                    i.putExtra(BatteryService.BATTERY_LOW, true);
                    context.startService(i);
                }
            }
        }
    }

}
