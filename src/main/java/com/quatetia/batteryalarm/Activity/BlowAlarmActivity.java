/*
 * Full-screen alarm that plays a stored sound and shakes an icon once a second until it is
 * dismissed. The launching intent's battery extra picks the look and the sound: 0 uses the pink
 * background and the clip stored under audio_path_low, and 1 uses the blue one and
 * audio_path_high. A Handler runnable drives the repeating shake and replay. Both the stop button
 * and FinishBlowAlarmActivty cancel that runnable, stop the player and open MainActivity with
 * AlertStop set. The public static instance points at the screen created last so other code can
 * reach it.
 */
package com.quatetia.batteryalarm.Activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.quatetia.batteryalarm.R;
import com.quatetia.batteryalarm.Utils.TinyDB;

public class BlowAlarmActivity extends Activity {

    public static BlowAlarmActivity instance;
    TextView tv_title, tv_message, tv_stop;
    ImageView iv_alm;
    LinearLayout rl_main;
    MediaPlayer mPlayer;
    TinyDB db;

    Handler handler;
    Runnable my_runnable;

    //admob
    private AdView mAdView;
    InterstitialAd mInterstitialAd;

    Uri url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blow_alarm);

        FullScreenAdLoad();

        instance = this;
        db = new TinyDB(this);

        rl_main = findViewById(R.id.rl_main);
        tv_stop = findViewById(R.id.tv_stop);
        tv_title = findViewById(R.id.tv_title);
        iv_alm = findViewById(R.id.iv_alm);
        tv_message = findViewById(R.id.tv_message);


        String title = getIntent().getStringExtra("title");
        int low_full = getIntent().getIntExtra("battery", 0);

        tv_title.setText(title);

        if (low_full == 0) {
            rl_main.setBackgroundResource(R.drawable.gradiant_pink);
            tv_message.setText("unplugged to stop alarm..");
            mPlayer = MediaPlayer.create(this, db.getInt("audio_path_low"));
        } else if (low_full == 1) {
            rl_main.setBackgroundResource(R.drawable.gradiant_blue);
            tv_message.setText("plugging to stop alarm..");
            mPlayer = MediaPlayer.create(this, db.getInt("audio_path_high"));
        }

        // map the stored volume step onto a logarithmic player volume
        int maxVolume = 11;
        float log1 = (float) (Math.log(maxVolume - db.getInt("alarm_volume")) / Math.log(maxVolume));
        // alarm_volume is a step from 0 to 10: 10 gives log(1)/log(11)=0 and full volume 1.0, 5
        // gives log(6)/log(11)≈0.75 and a volume of about 0.25, and 0 gives volume 0; -1 leaves
        // the player at its default volume.
        if (db.getInt("alarm_volume") != -1) {
            mPlayer.setVolume(1 - log1, 1 - log1);
        }

        handler = new Handler();
        my_runnable = new Runnable() {

            @Override
            public void run() {
                // shake the icon and restart the sound every second until stopped

                iv_alm.startAnimation(AnimationUtils.loadAnimation(BlowAlarmActivity.this, R.anim.shake));

                // Playback is started only when idle, so a clip still playing is not cut off, and
                // a clip that has ended starts again on the next tick.
                if (!mPlayer.isPlaying())
                    mPlayer.start();

                // Reposting itself keeps the loop alive until removeCallbacks is called with
                // my_runnable.
                handler.postDelayed(this, 1000);
            }
        };
        handler.postDelayed(my_runnable, 100);


        tv_stop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The loop is cancelled before the player stops, so no later tick calls start on
                // it again.
                handler.removeCallbacks(my_runnable);
                mPlayer.stop();
                startActivity(new Intent(BlowAlarmActivity.this, MainActivity.class).putExtra("AlertStop", true));
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        showInterstitial();
        finish();
    }

    private void FullScreenAdLoad() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.fullScreenAd_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    public void FinishBlowAlarmActivty() {
        handler.removeCallbacks(my_runnable);
        mPlayer.stop();
        startActivity(new Intent(BlowAlarmActivity.this, MainActivity.class).putExtra("AlertStop", true));
        finish();
    }

    /**
     * Ends the ticks and the sound, and clears the static reference, so that a later alarm opens a
     * new screen and charger events leave a closed one alone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(my_runnable);
        mPlayer.release();
        // Clears the reference only if no newer alarm screen has replaced it, so destroying an
        // older screen does not drop the current one.
        if (instance == this) {
            instance = null;
        }
    }
}
