/*
 * Started with one of three extras, this service runs a background battery check. The check reads
 * the sticky battery-changed intent and broadcasts the level and charging state locally. It then
 * compares the level with the stored min and max percentages. At or below min while discharging,
 * or at or above max while charging, it may vibrate and, for a full battery, open
 * BlowAlarmActivity, and it posts a notification. The hour used for night mode is taken in
 * onStartCommand before the task runs.
 */
package com.quatetia.batteryalarm.Services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.SurfaceHolder;

import com.quatetia.batteryalarm.Activity.BlowAlarmActivity;
import com.quatetia.batteryalarm.Activity.MainActivity;
import com.quatetia.batteryalarm.R;
import com.quatetia.batteryalarm.Utils.TinyDB;

import java.util.Calendar;

public class BatteryService extends Service {

    Vibrator vib;
    TinyDB db;
    MediaPlayer mPlayer;

    public static final String BATTERY_LOW = "low_battery";
    public static final String BATTERY_UPDATE = "battery";
    public static final String BATTERY_FULL = "full_battery";

    public static final String BATTERY_STATUS_BROADCAST = BatteryService.class.getName() + "BatteryBroadcast";
    public static final String LEVEL_KEY = "level_key";
    public static final String STATUS_KEY = "status_key";

    private static final String TAG = "YourService";
    /**
     * Set to the current time on each command, so H gives the hour of that command.
     */
    Calendar now = Calendar.getInstance();
    /**
     * Hour of day (0–23) recorded in onStartCommand and read later by the background task.
     */
    int H = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        db = new TinyDB(BatteryService.this);
        now.setTimeInMillis(System.currentTimeMillis());
        H = now.get(Calendar.HOUR_OF_DAY);


        // All three extras start the same check; a null intent, as after a sticky restart, or an
        // intent with none of these extras starts nothing.
        if (intent != null && intent.hasExtra(BATTERY_UPDATE)) {
            new BatteryCheckAsync().execute();
        } else if (intent != null && intent.hasExtra(BATTERY_LOW)) {
            new BatteryCheckAsync().execute();
        } else if (intent != null && intent.hasExtra(BATTERY_FULL)) {
            new BatteryCheckAsync().execute();
        }

        // START_STICKY asks the system to recreate the service after it is killed, which delivers
        // a null intent.
        return Service.START_STICKY;
    }

    private Camera mCamera;
    private Camera.Parameters parameters;
    private SurfaceHolder sHolder;


    private class BatteryCheckAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED just returns the
            // last battery intent without listening.
            Intent batteryStatus = registerReceiver(null, ifilter);

            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

            Log.e("BatteryInfo", "Battery is charging: " + isCharging);

            int currentLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int level = -1;
            if (currentLevel >= 0 && scale > 0) {
                // The level is scaled to percent with integer division, e.g. 45 of scale 50 gives
                // 90. If either extra is missing, it stays -1.
                level = (currentLevel * 100) / scale;
            }
            Log.e("BatteryInfo", "Battery charge level: " + level + " %");
            Log.e("seekbar", "Low charge level: " + db.getString("set_percentage_min"));
            Log.e("seekbar", "High charge level: " + db.getString("set_percentage_max"));

            Intent intent = new Intent(BATTERY_STATUS_BROADCAST);
            intent.putExtra(LEVEL_KEY, level);
            intent.putExtra(STATUS_KEY, isCharging);
            // Sent before the threshold checks, so listeners get every reading, even when no alarm
            // follows.
            LocalBroadcastManager.getInstance(BatteryService.this).sendBroadcast(intent);

            int Percent_min = Integer.parseInt(db.getString("set_percentage_min"));
            int Percent_max = Integer.parseInt(db.getString("set_percentage_max"));

            // Low takes precedence: if a level satisfies both conditions, only the low branch
            // runs.
            if (level <= Percent_min) {
                if (!isCharging) {
                    if (db.getBoolean("night_mode", false)) {
                        // Night hours span midnight: 21:00 to 08:59
                        if (H >= 21 || H <= 8) {
                            if (db.getBoolean("IsAlarm", false))
                                RingMusic("charging is Low");
                        }
                    } else {
                        if (db.getBoolean("IsAlarm", false))
                            RingMusic("charging is Low");
                    }

                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    PendingIntent intent2 = PendingIntent.getActivity(BatteryService.this, 0, new Intent(BatteryService.this, MainActivity.class), 0);
                    Notification notification = new Notification.Builder(BatteryService.this)
                            .setContentTitle("Battery Alarm notification..")
                            .setContentText("Battery Low..")
                            .setSmallIcon(R.drawable.ic_battery_small)
                            .setContentIntent(intent2).setAutoCancel(true).build();
                    // Both notifications use id 1, so a full notice replaces a low one and vice
                    // versa; auto-cancel clears it when tapped.
                    notificationManager.notify(1, notification);
                }
            } else if (level >= Percent_max) {

                // Full alarms require charging, the mirror of the low branch requiring discharge.
                if (isCharging) {
                    if (db.getBoolean("night_mode", false)) {
                        if (H >= 21 || H <= 8) {
                            if (db.getBoolean("IsAlarm", false))
                                RingMusic("charging is Full");
                        }
                    } else {
                        if (db.getBoolean("IsAlarm", false))
                            RingMusic("charging is Full");
                    }

                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    PendingIntent intent2 = PendingIntent.getActivity(BatteryService.this, 0, new Intent(BatteryService.this, MainActivity.class), 0);
                    Notification notification = new Notification.Builder(BatteryService.this)
                            .setContentText("Battery Alarm notification..")
                            .setContentTitle("Battery Full..")
                            .setSmallIcon(R.drawable.ic_battery_small)
                            .setContentIntent(intent2).setAutoCancel(true).build();
                    notificationManager.notify(1, notification);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }

        private void RingMusic(String toSpeak) {
            if (db.getBoolean("vibrate_mode", false)) {
                vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vib.vibrate(500);
            }

            // Only the full message opens BlowAlarmActivity, with battery=1; a low message only
            // vibrates when vibrate_mode is on. The instance check avoids opening a second screen.
            if (toSpeak.contentEquals("charging is Full")) {
                if (BlowAlarmActivity.instance == null)
                    startActivity(new Intent(BatteryService.this, BlowAlarmActivity.class)
                            .putExtra("title", "Battery Full")
                            .putExtra("battery", 1)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }

    }

}
