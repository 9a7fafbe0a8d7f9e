/*
 * Shows and edits the battery alarm preferences, and saves each one to TinyDB as soon as the user
 * changes it. onCreate loads the stored values into the switches and seek bars, writing defaults
 * back when a key is empty. It then attaches listeners that save the low threshold (capped at 20),
 * the high threshold (at least 80), the volume and the night and vibrate flags. Tapping either
 * ringtone label opens a nine-tone dialog, and DialogSelectRing hands the chosen raw resource and
 * slot to TestRintone, which stores and previews it. ShowAds must run before the toolbar and ad
 * listener are set up, because both use the ad objects it creates.
 */
package com.quatetia.batteryalarm.Activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.quatetia.batteryalarm.R;
import com.quatetia.batteryalarm.Utils.Constant;
import com.quatetia.batteryalarm.Utils.TinyDB;

public class Setting extends AppCompatActivity {

    /**
     * Loaded in ShowAds and shown, if already loaded, on every way out of this screen: the toolbar
     * up arrow, the back button and the Exit menu item.
     */
    InterstitialAd mInterstitialAd;
    AdRequest adRequest;
    private AdView mAdView;

    Toolbar toolbar;
    /**
     * Holds the volume as text, and the saved volume is parsed from it. Being static, it points at
     * the view of the most recently created Setting instance.
     */
    public static TextView tv_d_vol;
    TextView tv_low_b_ring, tv_full_b_ring, tv_perc_min, tv_perc_max;
    SwitchCompat switch_night, switch_vib;
    SeekBar seekBar_vol, seekBar_min, seekBar_max;
    /**
     * One store shared by every listener below; it is created in onCreate before any listener is
     * attached, so no callback can see it null.
     */
    TinyDB db;
    LinearLayout ll_btr_setting;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Has to come before mAdView.setAdListener further down, since mAdView is only assigned
        // inside ShowAds.
        ShowAds();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The ad is shown only when it has finished loading; finish runs either way, so
                // leaving never waits on the ad.
                if(mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                finish();
            }
        });

        ll_btr_setting = (LinearLayout) findViewById(R.id.ll_btr_setting);

        switch_night = (SwitchCompat) findViewById(R.id.switch_night);
        switch_vib = (SwitchCompat) findViewById(R.id.switch_vib);

        tv_d_vol = (TextView) findViewById(R.id.tv_d_vol);
        seekBar_vol = (SeekBar) findViewById(R.id.seekBar_vol);

        tv_low_b_ring = (TextView) findViewById(R.id.tv_low_b_ring);
        tv_full_b_ring = (TextView) findViewById(R.id.tv_full_b_ring);

        seekBar_min = (SeekBar) findViewById(R.id.seekBar_min);
        seekBar_max = (SeekBar) findViewById(R.id.seekBar_max);

        tv_perc_min = (TextView) findViewById(R.id.tv_perc_min);
        tv_perc_max = (TextView) findViewById(R.id.tv_perc_max);

        Constant.LightFonts(Setting.this, ll_btr_setting);

        // Every callback only delegates to the superclass, so ad events change nothing on this
        // screen.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded(); }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });

        db = new TinyDB(this);

        // GET MIN PERC
        if (!db.getString("set_percentage_min").contentEquals("")) {
            seekBar_min.setProgress(Integer.parseInt(db.getString("set_percentage_min")));
        } else {
            seekBar_min.setProgress(5);
            db.putString("set_percentage_min", "5");
        }

        // GET MAX PERC
        if (!db.getString("set_percentage_max").contentEquals("")) {
            seekBar_max.setProgress(Integer.parseInt(db.getString("set_percentage_max")));
        } else {
            seekBar_max.setProgress(100);
            db.putString("set_percentage_max", "100");
        }

        tv_perc_min.setText("" + seekBar_min.getProgress());
        tv_perc_max.setText("" + seekBar_max.getProgress());

        seekBar_min.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Starts at the loaded progress, so a touch that never moves the thumb still shows and
            // saves the current value instead of 0.
            int progress_lev = seekBar_min.getProgress();
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The label never shows more than 20. For example, dragging to 35 displays 20
                // while the bar itself stays at 35 until release.
                if (progress > 20) {
                    progress_lev = 20;
                } else {
                    progress_lev = progress;
                }

                tv_perc_min.setText("" + progress_lev);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tv_perc_min.setText("" + progress_lev);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the bar snaps to the capped value and that value is stored. A release
                // at 35 sets the bar to 20 and saves "20", keeping the stored minimum within 0 to
                // 20.
                if (progress_lev > 20) {
                    progress_lev = 20;
                }
                seekBar.setProgress(progress_lev);

                tv_perc_min.setText("" + progress_lev);
                db.putString("set_percentage_min", String.valueOf(progress_lev));
            }
        });
        seekBar_max.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress_lev = seekBar_max.getProgress();
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Mirror of the minimum bar with a floor instead of a cap. Dragging to 60 displays
                // 80, and on release the bar snaps to 80 and "80" is saved.
                if (progress < 80) {
                    progress_lev = 80;
                } else {
                    progress_lev = progress;
                }

                tv_perc_max.setText("" + progress_lev);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tv_perc_max.setText("" + progress_lev);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (progress_lev < 80) {
                    progress_lev = 80;
                }
                seekBar.setProgress(progress_lev);
                tv_perc_max.setText("" + progress_lev);
                db.putString("set_percentage_max", String.valueOf(progress_lev));
            }
        });

        // The code treats -1 from getInt as "no saved volume", in which case the label keeps
        // whatever text the layout gave it.
        if (db.getInt("alarm_volume") != -1) {
            tv_d_vol.setText("" + db.getInt("alarm_volume"));
        }
        // Writes the label back unconditionally, so on first run the layout's initial text becomes
        // the stored volume. The label must therefore hold an integer, or parseInt throws.
        db.putInt("alarm_volume", Integer.parseInt(tv_d_vol.getText().toString()));

        // The bar position is derived from the label, so label, bar and store all agree at
        // startup.
        seekBar_vol.setProgress(Integer.parseInt(tv_d_vol.getText().toString()));

        // Both flags default to false when never saved.
        if (db.getBoolean("night_mode", false)) {
            switch_night.setChecked(true);
        } else {
            switch_night.setChecked(false);
        }

        if (db.getBoolean("vibrate_mode", false)) {
            switch_vib.setChecked(true);
        } else {
            switch_vib.setChecked(false);
        }

        // The switch listeners are attached only after the switches are restored, so restoring
        // state neither writes to the store nor shows a toast.
        switch_night.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Reads the switch itself rather than the isChecked argument; both carry the same
                // state inside this callback.
                if (switch_night.isChecked()) {
                    db.putBoolean("night_mode", true);
                    Toast.makeText(Setting.this, "night mode is on", Toast.LENGTH_SHORT).show();
                } else {
                    db.putBoolean("night_mode", false);
                    Toast.makeText(Setting.this, "night mode is off", Toast.LENGTH_SHORT).show();
                }
            }
        });

        switch_vib.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (switch_vib.isChecked()) {
                    db.putBoolean("vibrate_mode", true);
                    Toast.makeText(Setting.this, "vibrate mode is on", Toast.LENGTH_SHORT).show();
                } else {
                    db.putBoolean("vibrate_mode", false);
                    Toast.makeText(Setting.this, "vibrate mode is off", Toast.LENGTH_SHORT).show();
                }
            }
        });

        seekBar_vol.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Only mirrors the latest progress; the saved value comes from the bar's own progress
            // when the touch ends.
            int prg_lvl = 0;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                prg_lvl = progress;
                tv_d_vol.setText("" + prg_lvl);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tv_d_vol.setText("" + seekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tv_d_vol.setText("" + seekBar.getProgress());
                // The label was just set from the bar, so the stored integer always equals the bar
                // position at release.
                db.putInt("alarm_volume", Integer.parseInt(tv_d_vol.getText().toString()));
            }
        });

        tv_low_b_ring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slot 0 is the low-battery tone and slot 1, below, is the full-battery tone; the
                // slot passes unchanged through DialogSelectRing to TestRintone.
                DialogSelectRing(0);
            }
        });
        tv_full_b_ring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogSelectRing(1);
            }
        });
    }

    private void ShowAds()
    {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.fullScreenAd_id));
        adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

        // Google Admob
        mAdView = (AdView) findViewById(R.id.adView);
        adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

    }

    /**
     * which is the ringtone slot chosen by the caller, captured by each option's click handler.
     */
    private void DialogSelectRing(final int which) {
        final AlertDialog.Builder ab = new AlertDialog.Builder(Setting.this);
        LayoutInflater inflater = getLayoutInflater();
        // Null parent because the AlertDialog supplies the container once setView is called.
        View dialogView = inflater.inflate(R.layout.dialogview_select_ring, null);
        ab.setView(dialogView);

        LinearLayout ll_dlg_ring = dialogView.findViewById(R.id.ll_dlg_ring);

        TextView tv_ring_one = dialogView.findViewById(R.id.tv_ring_one);
        TextView tv_ring_two = dialogView.findViewById(R.id.tv_ring_two);
        TextView tv_ring_three = dialogView.findViewById(R.id.tv_ring_three);
        TextView tv_ring_four = dialogView.findViewById(R.id.tv_ring_four);
        TextView tv_ring_five = dialogView.findViewById(R.id.tv_ring_five);
        TextView tv_ring_six = dialogView.findViewById(R.id.tv_ring_six);
        TextView tv_ring_seven = dialogView.findViewById(R.id.tv_ring_seven);
        TextView tv_ring_eight = dialogView.findViewById(R.id.tv_ring_eight);
        TextView tv_ring_nine = dialogView.findViewById(R.id.tv_ring_nine);

        Constant.LightFonts(Setting.this, ll_dlg_ring);

        final AlertDialog alertDialog = ab.create();
        // The animation style is set on the window before show, so it applies when the dialog
        // appears.
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        alertDialog.show();
        alertDialog.setCancelable(true);

        // Each option closes the dialog first, then saves and previews its tone; the nine handlers
        // differ only in the raw resource they pass.
        tv_ring_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                TestRintone(R.raw.ring_one, which);
            }
        });
        tv_ring_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                TestRintone(R.raw.ring_two, which);
            }
        });
        tv_ring_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                TestRintone(R.raw.ring_three, which);
            }
        });
        tv_ring_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                TestRintone(R.raw.ring_four, which);
            }
        });
        tv_ring_five.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                TestRintone(R.raw.ring_five, which);
            }
        });
        tv_ring_six.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                TestRintone(R.raw.ring_six, which);
            }
        });
        tv_ring_seven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                TestRintone(R.raw.ring_seven, which);
            }
        });
        tv_ring_eight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                TestRintone(R.raw.ring_eight, which);
            }
        });
        tv_ring_nine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                TestRintone(R.raw.ring_nine, which);
            }
        });
    }



    /**
     * ring is a raw resource id saved as an int. A which value other than 0 or 1 plays the tone
     * without saving anything.
     */
    private void TestRintone(int ring, int which) {

        if (which == 0) {
            db.putInt("audio_path_low", ring);
        } else if (which == 1) {
            db.putInt("audio_path_high", ring);
        }

        // Each call builds a new player that releases itself on completion, so previews don't hold
        // players after playing; tapping again before one ends starts a second, overlapping
        // player.
        MediaPlayer mp = MediaPlayer.create(Setting.this, ring);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        mp.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        
        // Same ad-then-finish sequence as the toolbar up arrow.
        if(mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        finish();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Tries the store app's scheme first; when no activity handles it,
            // ActivityNotFoundException falls back to the web page.
            case R.id.More:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example+Apps")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Apps")));
                }
                break;
            case R.id.Rate:
                // Built from getPackageName, so the link always follows the installed app's id.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                break;
            case R.id.Share:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Battery Alarm \n\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                startActivity(Intent.createChooser(shareIntent, "Share this app with your Friends..."));
                break;

            case R.id.Privacy:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://policy.example/privacy-policy.html"));
                startActivity(browserIntent);
                break;
            // Shows the interstitial if ready, then System.exit ends the whole process, not just
            // this activity.
            case R.id.Exit:

                if(mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                System.exit(0);
                break;
            // Unlisted ids, including the home button, go to the superclass; every handled case
            // falls through to return true.
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

}
