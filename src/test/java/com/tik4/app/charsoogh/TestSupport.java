package com.tik4.app.charsoogh;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tik4.app.charsoogh.activity.MainActivity;
import com.tik4.app.charsoogh.activity.SplashActivity;
import com.tik4.app.charsoogh.utils.AppPrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Starts the stub server (stubs/api_server.py) once per test JVM, and waits for answers that
 * Volley delivers on the main looper.
 */
public final class TestSupport {

    static final int PORT = 8765;

    private TestSupport() {
    }

    public static synchronized void startServer() throws Exception {
        if (System.getProperty("stub.server") != null) {
            return;
        }
        if (listening()) {
            throw new IllegalStateException("port " + PORT + " is taken by another process");
        }
        final Process server = new ProcessBuilder("python3", "stubs/api_server.py")
                .directory(new File(System.getProperty("user.dir"))).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 100 && !listening(); i++) {
            Thread.sleep(100);
        }
        System.setProperty("stub.server", "on");
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", PORT), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs the main looper in small steps until the check gives a non-null, non-false value, for
     * at most ten seconds.
     */
    public static <T> T waitFor(Callable<T> check) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            T value = check.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting");
        return null;
    }

    /**
     * The row view at a list position, once the list has scrolled to it and laid it out.
     */
    public static View row(final RecyclerView list, final int position) throws Exception {
        list.scrollToPosition(position);
        return waitFor(() -> {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            return holder == null ? null : holder.itemView;
        });
    }

    /**
     * Starts the app at SplashActivity with a city already picked, the way a later start runs:
     * the settings load, then MainActivity opens with the intent the splash screen sent.
     */
    public static ActivityController<MainActivity> startMain(String cityId) throws Exception {
        startServer();
        final Application app = RuntimeEnvironment.getApplication();
        new AppPrefs(app).setSelectedCityId(cityId);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent main = waitFor(() -> shadowOf(app).getNextStartedActivity());
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }
}
