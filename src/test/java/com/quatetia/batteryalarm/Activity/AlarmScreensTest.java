/*
 * Robolectric tests for the two alarm screens. Each test checks which ring the MediaPlayer plays
 * and at what volume, checks that stopping ends the sound, and checks that the screen then
 * finishes and reopens MainActivity with AlertStop, the extra that clears both alarm flags. setUp
 * stores different low and full rings, volume 10 and password "1234", so that every expectation
 * traces back to a stored value.
 */
package com.quatetia.batteryalarm.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.EditText;

import com.quatetia.batteryalarm.Host;
import com.quatetia.batteryalarm.R;
import com.quatetia.batteryalarm.Utils.TinyDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AlarmScreensTest {

    TinyDB db;

    @Before
    public void setUp() throws Exception {
        // Called before the stores, so the values below are the ones the screens read.
        Host.reset();
        db = new TinyDB(RuntimeEnvironment.getApplication());
        db.putInt("audio_path_low", R.raw.ring_three);
        db.putInt("audio_path_high", R.raw.ring_seven);
        db.putInt("alarm_volume", 10);
        db.putString("theft_password", "1234");
    }

    static ShadowMediaPlayer playerAfterATick(MediaPlayer player) {
        // Players start from the main looper, so 150 ms of simulated time is run before checking
        // that playback has begun.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertTrue(player.isPlaying());
        return shadowOf(player);
    }

    static void assertReturnsToMainWithAlertStop(Activity screen) {
        assertTrue(screen.isFinishing());
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("AlertStop", false));
    }

    BlowAlarmActivity blowAlarm(int battery) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlowAlarmActivity.class)
                .putExtra("title", "Battery Alarm").putExtra("battery", battery);
        return Robolectric.buildActivity(BlowAlarmActivity.class, intent).setup().get();
    }

    @Test
    public void batteryAlarmPlaysTheChosenRingAndStops() {
        BlowAlarmActivity low = blowAlarm(0);
        // Battery 0 selects the low ring (ring_three) and one background color; battery 1 further
        // down selects the full ring (ring_seven) and a different color.
        assertEquals(0xFFD81B60, ((GradientDrawable) low.rl_main.getBackground()).getColor().getDefaultColor());
        ShadowMediaPlayer player = playerAfterATick(low.mPlayer);
        assertEquals(Host.sound(R.raw.ring_three), player.getDataSource());
        // The stored volume 10 is expected to play at full volume, 1.0.
        assertEquals(1f, player.getRightVolume(), 0.001f);

        low.tv_stop.performClick();
        assertFalse(low.mPlayer.isPlaying());
        assertReturnsToMainWithAlertStop(low);

        BlowAlarmActivity full = blowAlarm(1);
        assertEquals(0xFF1E88E5, ((GradientDrawable) full.rl_main.getBackground()).getColor().getDefaultColor());
        assertEquals(Host.sound(R.raw.ring_seven), playerAfterATick(full.mPlayer).getDataSource());
    }

    @Test
    public void backOrRecreationEndsTheOldScreensSound() {
        ActivityController<BlowAlarmActivity> low = Robolectric.buildActivity(BlowAlarmActivity.class).setup();
        MediaPlayer lowPlayer = low.get().mPlayer;
        playerAfterATick(lowPlayer);
        low.get().onBackPressed();
        low.destroy();
        ActivityController<TheftActivity> theft = Robolectric.buildActivity(TheftActivity.class).setup();
        MediaPlayer theftPlayer = theft.get().mPlayer;
        playerAfterATick(theftPlayer);
        theft.recreate();
        // Three simulated seconds let any delayed start or release in either screen run before the
        // player states are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // END is the shadow state after release(), so back plus destroy must have released the
        // first player, and recreate must have released the old theft player while the new
        // instance plays again.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(lowPlayer).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(theftPlayer).getState());
        assertTrue(theft.get().mPlayer.isPlaying());
    }

    @Test
    public void theftAlarmStopsOnlyForTheRightPassword() {
        TheftActivity theft = Robolectric.buildActivity(TheftActivity.class).setup().get();
        assertEquals(Host.sound(R.raw.theft_alarm), playerAfterATick(theft.mPlayer).getDataSource());
        assertEquals(1f, shadowOf(theft.mPlayer).getLeftVolume(), 0.001f);
        EditText password = theft.et_pass;

        password.setText("4321");
        // The entry is checked as it is typed, with no button press: a wrong four-character
        // password clears the field and shows a toast.
        assertEquals("", password.getText().toString());
        assertEquals("Wrong Password!!", ShadowToast.getTextOfLatestToast());
        // Back is ignored while the theft alarm sounds, so the screen stays open and keeps
        // playing.
        theft.onBackPressed();
        assertFalse(theft.isFinishing());
        assertTrue(theft.mPlayer.isPlaying());

        // Typing the stored password alone stops the sound and leaves the screen.
        password.setText("1234");
        assertFalse(theft.mPlayer.isPlaying());
        assertReturnsToMainWithAlertStop(theft);
    }
}
