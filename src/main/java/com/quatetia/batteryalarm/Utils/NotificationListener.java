/*
 * Started service that subscribes to a Firebase node when it is created and posts a notification
 * on each new message. The node's key is read from the private SharedPreferences file
 * Constants.SHARED_PREF, not from TinyDB's default preferences. onBind returns null, so the
 * service runs only through startService.
 */
package com.quatetia.batteryalarm.Utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.quatetia.batteryalarm.Activity.SplashScreen;
import com.quatetia.batteryalarm.R;

/**
 * Listens to this device's node (the push key kept under Constants.UNIQUE_ID) and posts a
 * notification whenever its "msg" changes to something other than "none".
 */
public class NotificationListener extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Firebase needs the Android context before the first Firebase reference is built.
        Firebase.setAndroidContext(this);
        String uniqueId = getSharedPreferences(Constants.SHARED_PREF, Context.MODE_PRIVATE).getString(Constants.UNIQUE_ID, "");
        // The listener is attached once per service instance, since onCreate runs once. A value
        // listener also reports the current value when it is attached, so a message already stored
        // is shown right after start.
        new Firebase(Constants.FIREBASE_APP).child(uniqueId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Object msg = dataSnapshot.child("msg").getValue();
                if (msg != null && !msg.toString().contentEquals("none")) {
                    showNotification(msg.toString());
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
    }

    private void showNotification(String msg) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent intent = PendingIntent.getActivity(this, 0, new Intent(this, SplashScreen.class), 0);
        Notification notification = new Notification.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(msg)
                .setSmallIcon(R.drawable.ic_battery_small)
                .setContentIntent(intent).setAutoCancel(true).build();
        // The id is fixed at 2, so a new message replaces the one still shown instead of adding
        // another. Tapping the notification opens SplashScreen and removes it.
        notificationManager.notify(2, notification);
    }
}
