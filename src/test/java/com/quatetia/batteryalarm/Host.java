/*
 * Gathers the helpers the tests share for what the device would provide: a sticky battery
 * broadcast, playable raw sounds, an HTTP proxy, and a wait loop over the paused main looper.
 * reset() has to run before a test plays sounds or opens alarm screens. It registers every raw
 * resource with ShadowMediaPlayer through sound() and clears the static alarm-screen instances.
 */
package com.quatetia.batteryalarm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.quatetia.batteryalarm.Activity.BlowAlarmActivity;
import com.quatetia.batteryalarm.Activity.TheftActivity;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/** What the device gives the app under Robolectric: the battery, the sounds, time passing. */
public class Host {

    /** Runs the main looper (and its clock) until the condition holds, for work on other threads. */
    public static void until(Callable<Boolean> condition) throws Exception {
        // Sets a wall-clock limit of 10 s. Each round moves the looper's clock 100 ms and sleeps
        // 10 ms of real time so background threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // Checks once more after the loop, so a condition that turns true right at the deadline
        // still passes; the condition must tolerate being called many times.
        assertTrue("condition not met in 10 s", condition.call());
    }

    /** Sends the app's plain HTTP through the server on this machine, as the JVM's proxy. */
    public static void proxyTo(HttpServer server) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** The sticky battery state, as the system keeps it. */
    public static void battery(int level, int status) {
        // Scale 100 makes the level a percentage, for example 76 of 100. Being sticky, the intent
        // replaces the previous battery state and is handed to anyone who later registers for
        // ACTION_BATTERY_CHANGED.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
    }

    /** What MediaPlayer opens for a raw sound. */
    public static DataSource sound(int raw) {
        return DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + raw);
    }

    /** Lets MediaPlayer open every raw sound; clears the alarm screens left by another test. */
    public static void reset() throws Exception {
        // Each R.raw field is a static int, so getInt(null) reads it. ShadowMediaPlayer rejects a
        // data source that has no registered media info.
        for (Field sound : R.raw.class.getFields()) {
            // MediaInfo(1000, 0) describes a 1000 ms clip that prepares with no delay.
            ShadowMediaPlayer.addMediaInfo(sound(sound.getInt(null)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        BlowAlarmActivity.instance = null;
        TheftActivity.instance = null;
    }
}
