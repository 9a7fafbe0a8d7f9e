/*
 * Main screen of the alarm. On creation it seeds first-run defaults into TinyDB, clears both alarm
 * flags when opened with the AlertStop extra, and binds the two switches to their stored flags. It
 * then registers a local receiver for BatteryService's status broadcast and starts that service
 * with BATTERY_UPDATE so that a first status arrives. The theft switch writes its flag only
 * through DialogTheftPassword, which either stores the password and turns the flag on or flips the
 * switch back off. The receiver is dropped in onDestroy, so the level and status views update only
 * while the activity exists.
 */
package com.quatetia.batteryalarm.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quatetia.batteryalarm.R;
import com.quatetia.batteryalarm.Services.BatteryService;
import com.quatetia.batteryalarm.Utils.TinyDB;

/**
 * Shows the battery level and charging state from BatteryService's status broadcast, and switches
 * the battery alarm ("IsAlarm") and the theft alarm ("Is_theft_alarm").
 */
public class MainActivity extends AppCompatActivity {

    TextView tv_level, tv_status;
    SwitchCompat switch_alarm, switch_theft;
    Button btn_info, btn_setting;
    TinyDB db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        db = new TinyDB(this);

        // First run: the defaults that Setting writes, and the first ring, so that the service and
        // the alarm screens can read them before Settings was ever opened.
        if (db.getString("set_percentage_min").contentEquals("")) {
            db.putString("set_percentage_min", "5");
        }
        if (db.getString("set_percentage_max").contentEquals("")) {
            db.putString("set_percentage_max", "100");
        }
        // -1 is what TinyDB returns for an int that was never stored, so a ring picked earlier is
        // kept and only a missing one gets ring_one.
        if (db.getInt("audio_path_low") == -1) {
            db.putInt("audio_path_low", R.raw.ring_one);
        }
        if (db.getInt("audio_path_high") == -1) {
            db.putInt("audio_path_high", R.raw.ring_one);
        }

        // Opened from a stopped alarm screen: both alarms go off.
        if (getIntent().getBooleanExtra("AlertStop", false)) {
            // These writes come before the switches read their flags below, so a screen opened
            // this way shows both switches off.
            db.putBoolean("IsAlarm", false);
            db.putBoolean("Is_theft_alarm", false);
        }

        tv_level = (TextView) findViewById(R.id.tv_level);
        tv_status = (TextView) findViewById(R.id.tv_status);
        switch_alarm = (SwitchCompat) findViewById(R.id.switch_alarm);
        switch_theft = (SwitchCompat) findViewById(R.id.switch_theft);
        btn_info = (Button) findViewById(R.id.btn_info);
        btn_setting = (Button) findViewById(R.id.btn_setting);

        // Checked states are set before the listeners are attached, so restoring a stored true on
        // the theft switch neither opens the password dialog nor rewrites any flag.
        switch_alarm.setChecked(db.getBoolean("IsAlarm", false));
        switch_theft.setChecked(db.getBoolean("Is_theft_alarm", false));

        switch_alarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored at once with no confirmation, unlike the theft switch.
                db.putBoolean("IsAlarm", isChecked);
            }
        });

        switch_theft.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on stores nothing here, because the flag is written only when
                // the dialog accepts a password. Turning it off, including the setChecked(false)
                // calls made from the dialog, takes the else branch and stores false.
                if (isChecked) {
                    DialogTheftPassword();
                } else {
                    db.putBoolean("Is_theft_alarm", false);
                }
            }
        });

        btn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, BatteryInfo.class));
            }
        });

        btn_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Setting.class));
            }
        });

        // Registered before the service is started, because the local broadcast manager delivers
        // only to receivers already registered, and the status sent in answer to this start must
        // not be missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(batteryStatusReceiver, new IntentFilter(BatteryService.BATTERY_STATUS_BROADCAST));
        startService(new Intent(this, BatteryService.class).putExtra(BatteryService.BATTERY_UPDATE, true));
    }

    /**
     * Asks for the theft password; TheftActivity checks it only from 4 characters on, so a
     * shorter one is refused and theft mode stays off.
     */
    private void DialogTheftPassword() {
        final EditText et_password = new EditText(this);
        et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The dialog is not cancelable, so it ends only through OK or Cancel, and a toggle always
        // ends with either a stored password or the switch turned back off.
        new AlertDialog.Builder(this)
                .setTitle("Theft alarm password")
                .setView(et_password)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String password = et_password.getText().toString();
                        // The length is counted in chars: "abc" is refused, while "abcd" is stored
                        // as the password before the flag turns on.
                        if (password.length() >= 4) {
                            db.putString("theft_password", password);
                            db.putBoolean("Is_theft_alarm", true);
                        } else {
                            Toast.makeText(MainActivity.this, "Password must have at least 4 characters", Toast.LENGTH_SHORT).show();
                            // Flipping the switch back runs its listener with false, and that
                            // listener is what writes Is_theft_alarm false.
                            switch_theft.setChecked(false);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch_theft.setChecked(false);
                    }
                })
                .show();
    }

    private BroadcastReceiver batteryStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without the level extra shows "-1 %". The status extra is read as a
            // boolean, with true meaning charging.
            tv_level.setText(intent.getIntExtra(BatteryService.LEVEL_KEY, -1) + " %");
            tv_status.setText(intent.getBooleanExtra(BatteryService.STATUS_KEY, false) ? "Charging" : "Not Charging");
        }
    };

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate, so the broadcast manager no longer holds this
        // destroyed activity's receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(batteryStatusReceiver);
        super.onDestroy();
    }
}
