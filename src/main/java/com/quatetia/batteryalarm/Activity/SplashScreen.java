/*
 * Entry screen that sets up Firebase messaging, makes sure the device has a push registration, and
 * starts NotificationListener. It also opens any "weburl" extra from the launching intent and
 * loads a list of apps from a server into a ListView. Registration is recorded in private shared
 * preferences, so it happens once, and later launches only start the service. GetAllApps fetches
 * JSON on a background thread, fills AppsList, and binds the adapter on the UI thread only after
 * an HTTP 200. Tapping a row opens that app's URL, and the enter button moves to MainActivity and
 * closes this screen.
 */
package com.quatetia.batteryalarm.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.firebase.client.Firebase;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.quatetia.batteryalarm.Adapter.Categories_adapter;
import com.quatetia.batteryalarm.Model.Categories_pojo;
import com.quatetia.batteryalarm.R;
import com.quatetia.batteryalarm.Utils.Constants;
import com.quatetia.batteryalarm.Utils.JSONParser;
import com.quatetia.batteryalarm.Utils.NotificationListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {

    ArrayList<Categories_pojo> AppsList;
    Button btn_enter;
    TextView tv_pp;
    Categories_adapter categories_adapter;
    ListView lv_show;
    /**
     * Written in doInBackground and read in onPostExecute. It stays 0 if the request throws before
     * assignment, which keeps the adapter from being built.
     */
    int responseCode;
    private ProgressDialog progress;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // Kept in its own try, so a Firebase setup failure is printed and the rest of onCreate
        // still runs.
        try {
            FirebaseApp.initializeApp(this);
            Firebase.setAndroidContext(this);
            FirebaseMessaging.getInstance().subscribeToTopic("NEWS");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Created before GetAllApps starts, because onPreExecute shows it and onPostExecute
        // dismisses it.
        progress = new ProgressDialog(this);
        progress.setMessage("Loading Apps...");

        try {
            // When the stored flag is already true, registration is skipped and only the listener
            // service is started.
            if (isRegistered()) {
                startService(new Intent(this, NotificationListener.class));
            } else {
                registerDevice();
            }
            // An intent carrying a "weburl" extra opens it in a viewer; any exception from
            // building or starting that intent is caught here and doesn't stop the screen.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                try {
                    String weburl = extras.getString("weburl");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(weburl));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must exist before the task starts, because doInBackground adds to it.
        AppsList = new ArrayList<>();
        lv_show = (ListView) findViewById(R.id.lv_categories);

        try {
            new GetAllApps().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

        tv_pp = (TextView) findViewById(R.id.tv_pp);
        
        btn_enter = (Button) findViewById(R.id.btn_enter);
        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SplashScreen.this,MainActivity.class));
                finish();
            }
        });

        tv_pp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://policy.example/privacy-policy.html"));
                startActivity(browserIntent);
            }
        });

        // Every branch does the same thing: it opens the URL of the tapped row. Position indexes
        // AppsList directly, because the adapter is built from that same list.
        lv_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position==0) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppsList.get(position).categories_url)));
                } else if(position==1) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppsList.get(position).categories_url)));
                } else if(position==2) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppsList.get(position).categories_url)));
                } else if(position==3) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppsList.get(position).categories_url)));
                } else if(position==4) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppsList.get(position).categories_url)));
                } else if(position==5) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppsList.get(position).categories_url)));
                } else if(position==6) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppsList.get(position).categories_url)));
                } else if(position==7) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppsList.get(position).categories_url)));
                } else if(position==8) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppsList.get(position).categories_url)));
                } else if(position==9) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppsList.get(position).categories_url)));
                } else if(position==10) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppsList.get(position).categories_url)));
                } else if(position==11) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppsList.get(position).categories_url)));
                }
                else if(position==12) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppsList.get(position).categories_url)));
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppsList.get(position).categories_url)));
                }
            }
        });
    }


    /**
     * Returns false when the key is absent, so a first launch always goes through registerDevice.
     */
    private boolean isRegistered() {
        return getSharedPreferences(Constants.SHARED_PREF, Context.MODE_PRIVATE).getBoolean(Constants.REGISTERED, false);
    }

    private void registerDevice() {
        // push creates a child with a generated key, and a placeholder message is written under
        // it. That key is then saved as UNIQUE_ID.
        Firebase mRef = new Firebase(Constants.FIREBASE_APP);
        Firebase notificationRef = mRef.push();

        Map<String, String> note = new HashMap<>();
        note.put("msg", "none");
        notificationRef.setValue(note);

        // apply saves in the background; setting REGISTERED here is what makes isRegistered skip
        // this method on later launches.
        getSharedPreferences(Constants.SHARED_PREF, Context.MODE_PRIVATE).edit()
                .putString(Constants.UNIQUE_ID, notificationRef.getKey())
                .putBoolean(Constants.REGISTERED, true)
                .apply();
        startService(new Intent(this, NotificationListener.class));
    }

    private class GetAllApps extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Fetch the app list and parse it from the JSON response
            JSONParser jsonParser = new JSONParser(getApplicationContext());
            try {
                // The returned array holds the status code as text at index 0 and the response
                // body at index 1.
                String[] json = jsonParser.sendPostReq("http://apps.example/all_apps.php?");
                responseCode = Integer.parseInt(json[0]);
                String body = json[1];
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    JSONObject obj = new JSONObject(body);
                    JSONArray jsonArray = obj.getJSONArray("result");
                    // Each element of "result" needs app_name, app_url and app_images. A missing
                    // key throws JSONException, which ends the loop but keeps the entries already
                    // added.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Categories_pojo app = new Categories_pojo();
                        JSONObject ResultObject = jsonArray.getJSONObject(i);
                        app.setCategories_name(ResultObject.getString("app_name"));
                        app.setCategories_url(ResultObject.getString("app_url"));
                        app.setCategories_images(ResultObject.getString("app_images"));
                        // The list is filled off the UI thread; the adapter that reads it is only
                        // created afterwards, in onPostExecute.
                        AppsList.add(app);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progress.dismiss();

            // Any status other than 200 leaves the list empty. A 200 whose body fails to parse
            // partway still binds the entries read so far.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // Remembers the first visible row and restores it after the new adapter is set.
                int currentPosition = lv_show.getFirstVisiblePosition();
                categories_adapter = new Categories_adapter(getApplicationContext(),AppsList);

                lv_show.setAdapter(categories_adapter);
                lv_show.setSelection(currentPosition);
                categories_adapter.notifyDataSetChanged();
            }
        }
    }
}
