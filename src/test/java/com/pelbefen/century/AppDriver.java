package com.pelbefen.century;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.service.media.MediaBrowserService;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.pelbefen.century.audio.AudioPlayService;
import com.pelbefen.century.helper.AndroidKit;
import com.pelbefen.century.stubserver.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: runs the app as it starts, against the API server from stubs/ on a free localhost port. */
public class AppDriver {
    public final ApiServer server;
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    public AppDriver() throws Exception {
        server = ApiServer.start(0);
        AndroidKit.setPreference("host_url", "http://localhost:" + server.port() + "/");
        // The host's network reaches the server: report it as a network with internet, as a device online would.
        android.net.ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
        // Robolectric binds no service by itself: hand the app's own media browser service to its clients, as Android would.
        AudioPlayService service = Robolectric.buildService(AudioPlayService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AudioPlayService.class),
                service.onBind(new Intent(MediaBrowserService.SERVICE_INTERFACE)));
    }

    /** Ends the activities started here (each unsubscribes from the event bus), then the server. */
    public void close() {
        for (ActivityController<? extends Activity> controller : controllers) {
            try {
                controller.destroy();
            } catch (RuntimeException e) {
                // already finished or never resumed
            }
        }
        server.stop();
        // A device starts the next run in a new process: clear the app's static singletons (its event bus,
        // its cookie store) so the next test starts as fresh as the next process would.
        try {
            for (String[] singleton : new String[][]{{"com.pelbefen.century.utils.EventBusUtil", "mInstance"},
                    {"com.pelbefen.century.helper.PersistentCookieStore", "sInstance"}}) {
                java.lang.reflect.Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity that the launcher intent starts. */
    public Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.pelbefen.century");
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            controllers.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A screen that leaves it in sight (a dialog, a translucent screen) opens over the activity and closes. */
    public void pauseAndResume(Activity activity) {
        for (ActivityController<? extends Activity> controller : controllers)
            if (controller.get() == activity) controller.pause().resume();
    }

    /** The user leaves the screen (paused and stopped), {@code away} runs meanwhile, and the user comes back to it. */
    public void leaveAndReturn(Activity activity, Runnable away) {
        for (ActivityController<? extends Activity> controller : controllers)
            if (controller.get() == activity) {
                controller.pause().stop();
                away.run();
                controller.restart().resume(); // restart starts it too
            }
    }

    /** Lets the main looper and the app's background work (network, Glide) run for up to the given time. */
    public void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the activity starts another one, and starts that one. */
    public Activity follow(Activity from, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) return start(next);
            settle(100);
        }
        return null;
    }

    /** The texts of the visible views, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    public static String describe(Activity activity) {
        return activity.getClass().getSimpleName() + " " + texts(activity.getWindow().getDecorView());
    }
}
