/*
 * Shows the battery's technology, health, temperature and voltage on a screen that refreshes
 * whenever the system broadcasts a battery change. onCreate binds the views, starts a banner and
 * an interstitial ad loading, and registers batteryInfoReceiver. The receiver's onReceive then
 * writes each reading into its own text view, and onDestroy unregisters it. Leaving by the back
 * arrow or the back key shows the interstitial only if it has already loaded, then finishes the
 * activity.
 */
package com.quatetia.batteryalarm.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.quatetia.batteryalarm.R;
import com.quatetia.batteryalarm.Utils.Constant;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class BatteryInfo extends Activity {

    /**
     * Root layout handed to Constant.LightFonts in onCreate; the four text views below are written
     * only by batteryInfoReceiver.
     */
    LinearLayout ll_btr_info;
    TextView tv_brt_technlogy, tv_brt_health, tv_brt_temperature, tv_brt_voltage;
    ImageView iv_back;

    //admob
    private AdView mAdView;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_info);

        ll_btr_info = findViewById(R.id.ll_btr_info);

        tv_brt_technlogy = findViewById(R.id.tv_brt_technlogy);
        tv_brt_health = findViewById(R.id.tv_brt_health);
        tv_brt_temperature = findViewById(R.id.tv_brt_temperature);
        tv_brt_voltage = findViewById(R.id.tv_brt_voltage);

        iv_back = findViewById(R.id.iv_back);

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Runs before any click listener is set, so mInterstitialAd already exists when either
        // exit path calls showInterstitial.
        FullScreenAdLoad();
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });

        Constant.LightFonts(this, ll_btr_info);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInterstitial();
                finish();
            }
        });

        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current battery state right
        // after registering and fills the views at once, then again on every later change.
        registerReceiver(batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would outlive the
        // activity and the system would report it as leaked.
        unregisterReceiver(batteryInfoReceiver);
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
        // Shows the ad only once it has finished loading; otherwise the caller goes straight on to
        // finish() with no ad.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String technology = intent.getExtras().getString(BatteryManager.EXTRA_TECHNOLOGY);
            // An empty technology string is shown as Unknown instead of a blank field.
            if (technology.contentEquals("")) {
                tv_brt_technlogy.setText("Unknown");
            } else {
                tv_brt_technlogy.setText(technology);
            }

            // Each check compares against one BatteryManager health constant; a value matching
            // none of them, such as the default 0, leaves the previous text unchanged.
            int helth = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
            if (helth == BatteryManager.BATTERY_HEALTH_COLD) {
                tv_brt_health.setText("Cold");
            }
            if (helth == BatteryManager.BATTERY_HEALTH_DEAD) {
                tv_brt_health.setText("Dead");
            }
            if (helth == BatteryManager.BATTERY_HEALTH_GOOD) {
                tv_brt_health.setText("Good");
            }
            if (helth == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
                tv_brt_health.setText("Over Heat");
            }
            if (helth == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
                tv_brt_health.setText("Over Voltage");
            }
            if (helth == BatteryManager.BATTERY_HEALTH_UNKNOWN) {
                tv_brt_health.setText("Unknown");
            }
            if (helth == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) {
                tv_brt_health.setText("Unspecified failure");
            }

            // temperature is reported in tenths of a degree Celsius
            float BatteryTemp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0F;

            // Example: an extra of 312 gives 31.2 and the text 31.2 °C; a missing extra shows 0.0
            // °C.
            tv_brt_temperature.setText(BatteryTemp + " \u00B0C");


            // voltage is reported in millivolts
            int volageValue = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            float fullVoltage = (float) (volageValue * 0.001);
            // Example: 4123 mV becomes 4.123, formats to 4.1 and displays as 4.1 Volt; Locale.US
            // forces a dot separator so that Double.valueOf can parse the formatted text, which a
            // comma form would break.
            DecimalFormat decimalformat = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
            Double decimalVoltage = Double.valueOf(decimalformat.format(fullVoltage));

            tv_brt_voltage.setText(decimalVoltage + " Volt");
        }
    };
}
