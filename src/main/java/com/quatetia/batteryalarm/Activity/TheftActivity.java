/*
 * Full-screen theft alarm: once created, a repeating task on the main thread shakes an image and
 * restarts the alarm sound every second until it is removed. Typing the stored theft password, or
 * a power-reconnect event from ChargingStatusReceiver calling FinishTheftActivty through the
 * static instance, removes that task, stops the sound, opens MainActivity and closes this screen.
 * The back key does not close it; it only shows an interstitial ad if one has loaded. onDestroy
 * releases the player and clears the static reference.
 */
package com.quatetia.batteryalarm.Activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.quatetia.batteryalarm.R;
import com.quatetia.batteryalarm.Utils.Constant;
import com.quatetia.batteryalarm.Utils.TinyDB;

public class TheftActivity extends Activity {

    LinearLayout ll_dlg_theft;
    EditText et_pass;
    TinyDB db;
    MediaPlayer mPlayer;
    Handler handler;
    Runnable my_runnable;
    ImageView iv_theft;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this screen.
     * ChargingStatusReceiver reads it to close the alarm from outside.
     */
    public static TheftActivity instance;

    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theft);
        // The ad starts loading at creation so it may be ready by the time back is pressed.
        FullScreenAdLoad();

        instance=TheftActivity.this;

        db = new TinyDB(TheftActivity.this);

        ll_dlg_theft = findViewById(R.id.ll_dlg_theft);
        et_pass = findViewById(R.id.et_pass);
        iv_theft = findViewById(R.id.iv_theft);

        Constant.LightFonts(getApplicationContext(), ll_dlg_theft);

        mPlayer = MediaPlayer.create(TheftActivity.this, R.raw.theft_alarm);

        // Volume 5 gives ln 6 / ln 11 ≈ 0.75, so both channels' volume is about 0.25. Volume 10
        // gives 1.0 and volume 0 gives 0. Only stored values 0..10 keep the result within 0..1.
        int maxVolume = 11;
        float log1 = (float) (Math.log(maxVolume - db.getInt("alarm_volume")) / Math.log(maxVolume));
        // A stored -1 leaves the player at its default volume; log1 is then computed but not used.
        if (db.getInt("alarm_volume") != -1) {
            mPlayer.setVolume(1f - log1, 1f - log1);
        }

        handler = new Handler();
        my_runnable = new Runnable() {
            @Override
            public void run() {
                iv_theft.startAnimation(AnimationUtils.loadAnimation(TheftActivity.this, R.anim.shake));
                // The isPlaying check keeps a playing sound from restarting; once the clip ends,
                // the next tick starts it again, so the sound loops.
                if (!mPlayer.isPlaying())
                    mPlayer.start();
                // The task re-posts itself each second after a first run at 100 ms. Only
                // removeCallbacks ends the cycle, so every exit path must call it.
                handler.postDelayed(this, 1000);
            }
        };
        handler.postDelayed(my_runnable, 100);

        et_pass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The password is compared only once the field has at least 4 characters. With
                // stored "1234", typing "12" does nothing, and "1234" matches. A wrong 4-character
                // entry is wiped; setText("") fires this method again with length 0, which is
                // below 4, so it does not recurse.
                if (editable.length() >= 4) {
                    if (et_pass.getText().toString().contentEquals(db.getString("theft_password"))) {
                        handler.removeCallbacks(my_runnable);
                        mPlayer.stop();
                        // AlertStop=true is passed to MainActivity on both the password path and
                        // FinishTheftActivty.
                        startActivity(new Intent(TheftActivity.this, MainActivity.class).putExtra("AlertStop", true));
                        finish();
                    } else {
                        et_pass.setText("");
                        Toast.makeText(getApplicationContext(), "Wrong Password!!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Same teardown as a correct password. ChargingStatusReceiver calls it when power is
     * reconnected, so no password is needed in that case.
     */
    public void FinishTheftActivty() {

        handler.removeCallbacks(my_runnable);
        mPlayer.stop();
        startActivity(new Intent(TheftActivity.this, MainActivity.class).putExtra("AlertStop", true));
        finish();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves this screen; if no ad has loaded, nothing
        // happens.
        showInterstitial();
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

    /**
     * Ends the ticks and the sound, and clears the static reference, so that a later alarm opens a
     * new screen and charger events leave a closed one alone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(my_runnable);
        // The player is released here, after any earlier stop, and cannot be used afterwards.
        mPlayer.release();
        if (instance == this) {
            instance = null;
        }
    }
}
