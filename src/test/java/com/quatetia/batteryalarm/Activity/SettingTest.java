/*
 * Tests for Setting. The percentage bars, volume bar, night and vibrate switches and ring pickers
 * must store their values in TinyDB. The menu items must open their pages, and the toolbar's
 * navigation button must finish the screen.
 */
package com.quatetia.batteryalarm.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.quatetia.batteryalarm.Host;
import com.quatetia.batteryalarm.R;
import com.quatetia.batteryalarm.Utils.TinyDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * setProgress alone does not fire onStopTrackingTouch, so the listener is called by hand. The
     * progress read afterwards shows any clamping the listener did.
     */
    static int slide(SeekBar bar, int progress) {
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        return bar.getProgress();
    }

    @Test
    public void barsKeepTheirLimitsAndSwitchesAndRingsAreStored() throws Exception {
        // Reset before building, so the min of "5" checked below can only come from Setting's own
        // defaults.
        Host.reset();
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        TinyDB db = new TinyDB(setting);
        assertEquals("5", db.getString("set_percentage_min"));

        // The min bar stops at 20: 35 comes back as 20 and is stored as "20", while 12 is within
        // range and is kept.
        assertEquals(20, slide(setting.seekBar_min, 35));
        assertEquals("20", db.getString("set_percentage_min"));
        slide(setting.seekBar_min, 12);
        assertEquals("12", db.getString("set_percentage_min"));
        // The max bar has a floor of 80: 50 comes back as 80, while 95 is kept.
        assertEquals(80, slide(setting.seekBar_max, 50));
        assertEquals("80", db.getString("set_percentage_max"));
        slide(setting.seekBar_max, 95);
        assertEquals("95", db.getString("set_percentage_max"));
        // A fresh screen must start from the stored 12 and 95, so sliding to those same values
        // leaves the stored strings unchanged.
        Setting reopened = Robolectric.buildActivity(Setting.class).setup().get();
        assertEquals(12, slide(reopened.seekBar_min, 12));
        assertEquals(95, slide(reopened.seekBar_max, 95));
        assertEquals("12", db.getString("set_percentage_min"));
        assertEquals("95", db.getString("set_percentage_max"));
        slide(setting.seekBar_vol, 7);
        // Volume is stored as an int, while the percentages are stored as strings.
        assertEquals(7, db.getInt("alarm_volume"));

        setting.switch_night.performClick();
        assertTrue(db.getBoolean("night_mode", false));
        assertEquals("night mode is on", ShadowToast.getTextOfLatestToast());
        setting.switch_vib.performClick();
        assertTrue(db.getBoolean("vibrate_mode", false));

        // Each ring text opens the picker dialog. The low pick stores ring_four and the full pick
        // stores ring_nine, and making a pick closes the dialog.
        setting.tv_low_b_ring.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ring_four).performClick();
        setting.tv_full_b_ring.performClick();
        Dialog rings = ShadowDialog.getLatestDialog();
        rings.findViewById(R.id.tv_ring_nine).performClick();
        assertEquals(R.raw.ring_four, db.getInt("audio_path_low"));
        assertEquals(R.raw.ring_nine, db.getInt("audio_path_high"));
        assertFalse(rings.isShowing());
    }

    @Test
    public void menuItemsOpenTheirPagesAndTheToolbarGoesBack() {
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        shadowOf(setting).clickMenuItem(R.id.More);
        assertEquals("market://search?q=pub:Example+Apps", shadowOf(setting).getNextStartedActivity().getDataString());
        shadowOf(setting).clickMenuItem(R.id.Rate);
        assertEquals("https://play.google.com/store/apps/details?id=com.quatetia.batteryalarm", shadowOf(setting).getNextStartedActivity().getDataString());
        shadowOf(setting).clickMenuItem(R.id.Share);
        // Share starts a chooser, so the ACTION_SEND intent is read from the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(setting).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        shadowOf(setting).clickMenuItem(R.id.Privacy);
        assertEquals("http://policy.example/privacy-policy.html", shadowOf(setting).getNextStartedActivity().getDataString());

        // The navigation icon is found as the ImageButton among the toolbar's children and
        // clicked; clicking it must finish Setting.
        for (int i = 0; i < setting.toolbar.getChildCount(); i++) {
            if (setting.toolbar.getChildAt(i) instanceof ImageButton) {
                setting.toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(setting.isFinishing());
    }
}
