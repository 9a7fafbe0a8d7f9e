/*
 * Tests for SplashScreen against local HTTP servers. They cover the app list loaded from
 * AppsServer with its images and store links, the privacy and enter actions, and the weburl extra.
 * They also cover the one-time device registration that starts NotificationListener, and how
 * JSONParser and the screen handle an error answer or an empty list. Each test routes HTTP through
 * Host.proxyTo, and the proxy properties are cleared afterwards so that a later test does not
 * reach a stopped server.
 */
package com.quatetia.batteryalarm.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quatetia.batteryalarm.R;
import com.quatetia.batteryalarm.Utils.Constants;
import com.quatetia.batteryalarm.Utils.JSONParser;
import com.quatetia.batteryalarm.Utils.NotificationListener;
import com.quatetia.batteryalarm.Host;
import com.squareup.picasso.Picasso;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import example.apps.AppsServer;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    HttpServer server;

    @Before
    public void startAppsServer() throws Exception {
        // Port 0 lets the server take any free port, which Host.proxyTo then uses.
        server = AppsServer.start(0);
        Host.proxyTo(server);
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * The list loads asynchronously, so this waits until the screen has set its adapter.
     */
    static ListView loadedList(final SplashScreen splash) throws Exception {
        Host.until(() -> splash.categories_adapter != null);
        return (ListView) splash.findViewById(R.id.lv_categories);
    }

    @Test
    public void listsTheServersAppsWithTheirImagesAndOpensATappedOne() throws Exception {
        // Picasso keeps one static instance, and clearing it by reflection makes this test build
        // its own instead of reusing one made in an earlier test.
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ListView list = loadedList(splash);
        ListAdapter adapter = list.getAdapter();

        // AppsServer serves three apps; the test checks the second one's title and the third one's
        // image.
        assertEquals(3, adapter.getCount());
        assertEquals("Sound Meter", ((android.widget.TextView) adapter.getView(1, null, list).findViewById(R.id.textview1)).getText().toString());
        final ImageView image = (ImageView) adapter.getView(2, null, list).findViewById(R.id.imageview1);
        // Images load asynchronously, so the wait lasts until the view holds a BitmapDrawable,
        // whose first pixel is then compared with the served image's color.
        Host.until(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(0xFF8E24AA, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));

        // Tapping an item must open a market link for that app's package.
        shadowOf(list).performItemClick(1);
        Intent opened = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=com.example.soundmeter", opened.getDataString());
    }

    @Test
    public void privacyTextOpensThePolicyAndEnterOpensTheMainScreen() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Anything started during setup is dropped, so the activities read next come from the
        // clicks below.
        shadowOf(splash).clearNextStartedActivities();

        splash.findViewById(R.id.tv_pp).performClick();
        assertEquals("http://policy.example/privacy-policy.html", shadowOf(splash).getNextStartedActivity().getDataString());

        splash.findViewById(R.id.btn_enter).performClick();
        Intent enter = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), enter.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The enter intent must also be able to start MainActivity with its layout.
        assertNotNull(Robolectric.buildActivity(MainActivity.class, enter).setup().get().findViewById(R.id.tv_level));
    }

    @Test
    public void weburlExtraOpensThatAddress() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class).putExtra("weburl", "http://news.example/today");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, start).setup().get();
        Intent opened = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://news.example/today", opened.getDataString());
    }

    @Test
    public void registersOnceAndLaterStartsTheListenerDirectly() {
        // The first start must store a unique key and REGISTERED and must start
        // NotificationListener.
        SplashScreen first = Robolectric.buildActivity(SplashScreen.class).setup().get();
        SharedPreferences prefs = first.getSharedPreferences(Constants.SHARED_PREF, 0);
        String key = prefs.getString(Constants.UNIQUE_ID, null);
        assertNotNull(key);
        assertTrue(prefs.getBoolean(Constants.REGISTERED, false));
        assertEquals(NotificationListener.class.getName(), shadowOf(first).getNextStartedService().getComponent().getClassName());

        // A second start must keep the same key, so registration is not repeated, and must still
        // start the listener.
        SplashScreen second = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(key, prefs.getString(Constants.UNIQUE_ID, null));
        assertEquals(NotificationListener.class.getName(), shadowOf(second).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void anErrorAnswerOrABodyWithoutResultLeavesTheListEmpty() throws Exception {
        // The answer is held in an array so that the handler sees later changes to its code and
        // body; method records the request method the server received.
        final String[] answer = {"500", "server error"};
        final String[] method = new String[1];
        HttpServer faulty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        faulty.createContext("/", exchange -> {
            method[0] = exchange.getRequestMethod();
            byte[] body = answer[1].getBytes("UTF-8");
            exchange.sendResponseHeaders(Integer.parseInt(answer[0]), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        faulty.start();
        try {
            String[] reply = new JSONParser(RuntimeEnvironment.getApplication())
                    .sendPostReq("http://127.0.0.1:" + faulty.getAddress().getPort() + "/all_apps.php?");
            assertEquals("POST", method[0]);
            assertEquals("500", reply[0]);
            assertEquals("server error", reply[1]);

            Host.proxyTo(faulty);
            // AsyncTasks run inline, so the whole load finishes during setup and the screen's
            // fields can be checked at once.
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            SplashScreen failed = Robolectric.buildActivity(SplashScreen.class).setup().get();
            // The error answer must leave the list without an adapter and the loading dialog
            // dismissed.
            assertEquals(500, failed.responseCode);
            assertNull(failed.lv_show.getAdapter());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            // Switching the same server to 200 with an empty apps array must give an adapter with
            // no items.
            answer[0] = "200";
            answer[1] = "{\"apps\":[]}";
            assertEquals(0, Robolectric.buildActivity(SplashScreen.class).setup().get().lv_show.getAdapter().getCount());
        } finally {
            faulty.stop(0);
        }
    }
}
