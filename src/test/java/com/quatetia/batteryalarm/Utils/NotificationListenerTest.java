/*
 * Checks that NotificationListener posts the text written to the msg child of the Firebase node
 * saved as UNIQUE_ID, and posts nothing for "none". The test makes a fresh node with push(),
 * starts it at "none" and saves its key in the shared preferences. Only then does it start the
 * service. Writes arrive on the client's own threads, so each check waits with Host.until().
 */
package com.quatetia.batteryalarm.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.quatetia.batteryalarm.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NotificationListenerTest {

    @Test
    public void postsEachNewMessageOfItsNodeButNotNone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Firebase.setAndroidContext(app);
        // push() makes a child with a new unique key, so separate runs do not share messages.
        Firebase node = new Firebase(Constants.FIREBASE_APP).push();
        node.setValue(Collections.singletonMap("msg", "none"));
        app.getSharedPreferences(Constants.SHARED_PREF, 0).edit().putString(Constants.UNIQUE_ID, node.getKey()).apply();
        Robolectric.buildService(NotificationListener.class).create().startCommand(0, 1);
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        final ShadowNotificationManager notifications = shadowOf(manager);

        node.child("msg").setValue("Unplug the charger");
        // Waits for exactly one notification, and until() fails after 10 s.
        Host.until(() -> notifications.size() == 1);
        assertEquals("Unplug the charger", shadowOf(notifications.getAllNotifications().get(0)).getContentText());

        manager.cancelAll();
        final Object[] seen = new Object[1];
        // A second listener on the same child shows when the "none" write has been delivered, so
        // the empty check below is not made too early.
        node.child("msg").addValueEventListener(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                seen[0] = snapshot.getValue();
            }

            public void onCancelled(FirebaseError error) {
            }
        });
        node.child("msg").setValue("none");
        Host.until(() -> "none".equals(seen[0]));
        assertTrue(notifications.getAllNotifications().isEmpty());
    }
}
