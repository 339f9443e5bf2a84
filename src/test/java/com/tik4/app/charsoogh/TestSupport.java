package com.tik4.app.charsoogh;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.activity.MainActivity;
import com.tik4.app.charsoogh.activity.SplashActivity;
import com.tik4.app.charsoogh.utils.AppPrefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.adapter.AdvertiseAdapter;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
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
     * Starts the app at SplashActivity with a city already picked, the way a later start runs,
     * and waits until the settings are stored and it opens the main screen.
     */
    public static AppPrefs loadSettings(String cityId) throws Exception {
        startServer();
        final Application app = RuntimeEnvironment.getApplication();
        AppPrefs prefs = new AppPrefs(app);
        prefs.setSelectedCityId(cityId);
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> shadowOf(app).getNextStartedActivity());
        return prefs;
    }

    /**
     * The main screen the splash screen opens once the settings of the city are stored.
     */
    public static ActivityController<MainActivity> startMain(String cityId) throws Exception {
        loadSettings(cityId);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Posts an action with its fields (name, value pairs) straight to the stub server, to set up
     * or check its state; the answer text.
     */
    public static String post(String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/api").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Registers a user with a unique email and phone; their id.
     */
    public static String newUser() throws Exception {
        String n = String.format("%08d", System.nanoTime() % 100000000);
        return new JSONObject(post("action", "registerWithEmail", "email", "user" + n + "@example.com",
                "phone", "09" + n, "password", "secret5")).getString("userId");
    }

    /**
     * The ids of the adverts a screen lists once its call has answered.
     */
    public static Set<String> listed(Activity screen) throws Exception {
        waitFor(() -> screen.findViewById(R.id.loading_ll).getVisibility() == View.GONE);
        RecyclerView list = screen.findViewById(R.id.recycler_main);
        JSONArray ads = ((AdvertiseAdapter) list.getAdapter()).adverts;
        Set<String> ids = new TreeSet<>();
        for (int i = 0; i < ads.length(); i++) {
            ids.add(ads.getJSONObject(i).getString("id"));
        }
        return ids;
    }

    public static Set<String> ids(String... ids) {
        return new TreeSet<>(Arrays.asList(ids));
    }
}
