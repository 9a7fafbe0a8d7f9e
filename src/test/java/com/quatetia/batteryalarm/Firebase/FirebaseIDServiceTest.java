/*
 * Checks that refreshing the token makes FirebaseIDService log "Refreshed token: " followed by the
 * token, which is null in this environment. FirebaseApp is initialized on the Robolectric
 * application first, then the created service's onTokenRefresh() is called directly.
 */
package com.quatetia.batteryalarm.Firebase;

import static org.junit.Assert.assertEquals;

import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirebaseIDServiceTest {

    @Test
    public void logsTheRefreshedTokenWhichIsNullOffline() {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        Robolectric.buildService(FirebaseIDService.class).create().get().onTokenRefresh();
        assertEquals("Refreshed token: null", ShadowLog.getLogsForTag("==FirebaseIDService").get(0).msg);
    }
}
