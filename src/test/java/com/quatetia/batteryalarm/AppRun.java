/*
 * Drives the whole app once under Robolectric and records what each screen shows. run() prepares
 * the host through Host, opens each activity with start(), and hands it to show(). show() draws
 * the window into a PNG and passes the view tree to print() for its visible text. Order matters:
 * the proxy and the sticky battery state are set before any activity starts. The battery service
 * is built by hand because Robolectric only records a started service without running it.
 */
package com.quatetia.batteryalarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quatetia.batteryalarm.Services.BatteryService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import example.apps.AppsServer;

/**
 * The start command (see README), not part of the test suite: runs the app under Robolectric as
 * its host would, with the apps stand-in server as the HTTP proxy and a charging battery at 76 %.
 * It opens the launcher activity, waits for the apps list, saves target/splash.png, presses Enter,
 * runs the battery check that the main screen starts and saves target/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void run() throws Exception {
        // Port 0 lets the system pick a free port, and proxyTo reads the port actually taken from
        // the server's address.
        HttpServer server = AppsServer.start(0);
        Host.proxyTo(server);
        // Sent before launch, so any sticky battery query the app makes finds level 76 of scale
        // 100 while charging.
        Host.battery(76, BatteryManager.BATTERY_STATUS_CHARGING);

        // Asks the package manager for the launcher intent, so the run begins at whichever
        // activity the manifest marks as the entry point.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        final Activity splash = start(launcher);
        final ListView list = (ListView) splash.findViewById(R.id.lv_categories);
        // The last row's image arrives from another thread, and until() keeps turning the main
        // looper so the list's callbacks run; it fails after 10 s.
        Host.until(() -> list.getChildCount() > 0 && ((ImageView) list.getChildAt(list.getChildCount() - 1)
                        .findViewById(R.id.imageview1)).getDrawable() != null);
        // One more second of looper time lets work posted with short delays run before the
        // capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        show(splash, "splash");

        splash.findViewById(R.id.btn_enter).performClick();
        // The click only records the next activity's intent, because Robolectric does not open it;
        // start() builds it from that intent.
        final Activity main = start(shadowOf(splash).getNextStartedActivity());
        List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        // Takes the last recorded service intent as the one the main screen started. It runs one
        // start command (flags 0, start id 1) on a fresh service, which performs the battery
        // check.
        Robolectric.buildService(BatteryService.class, started.get(started.size() - 1)).create().startCommand(0, 1);
        // The level text stays empty until the check's result reaches the screen.
        Host.until(() -> ((TextView) main.findViewById(R.id.tv_level)).length() > 0);
        show(main, "main");
        server.stop(0);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        // Needs an explicit intent: one without a component gives null here and fails with a
        // NullPointerException.
        Class<? extends Activity> activity = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out and sized before show() draws them.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    private static void show(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size, and a zero width or height makes createBitmap
        // throw. The class's NATIVE graphics mode is what yields real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Relative to the working directory, so target/ must already exist or the stream cannot be
        // opened.
        FileOutputStream out = new FileOutputStream("target/" + name + ".png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== " + activity.getClass().getSimpleName() + " (target/" + name + ".png) shows:");
        print(screen);
    }

    /**
     * Walks the tree depth first and prints each visible TextView that has text, buttons included
     * since they extend TextView. A hidden or gone view is skipped along with all its children.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
