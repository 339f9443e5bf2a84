package com.tik4.app.charsoogh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.activity.MainActivity;
import com.tik4.app.charsoogh.activity.SplashActivity;
import com.tik4.app.charsoogh.utils.AppPrefs;
import com.tik4.app.charsoogh.utils.General;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.adapter.AdvertiseAdapter;
import app.model.FormField;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Starts the stub server (stubs/api_server.py) once per test JVM, and waits for answers that
 * Volley delivers on the main looper.
 */
public final class TestSupport {

    /**
     * The app's pay URLs use this port too, as PlansTest checks.
     */
    static final int PORT = 8765;

    private TestSupport() {
    }

    public static synchronized void startServer() throws Exception {
        // The property marks the server as started in this JVM, so later test classes skip the
        // start.
        if (System.getProperty("stub.server") != null) {
            return;
        }
        // A listener on the port before the start is another process; the tests would talk to it,
        // so starting is refused.
        if (listening()) {
            throw new IllegalStateException("port " + PORT + " is taken by another process");
        }
        final Process server = new ProcessBuilder("python3", "stubs/api_server.py")
                .directory(new File(System.getProperty("user.dir"))).inheritIO().start();
        // The hook stops the server when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // This waits up to 100 × 100 ms = 10 s for the port to open. If it never opens, startup
        // still goes on and the first call fails.
        for (int i = 0; i < 100 && !listening(); i++) {
            Thread.sleep(100);
        }
        System.setProperty("stub.server", "on");
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            // 200 ms connect timeout. A refused or timed-out connect both count as not listening.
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
            // This runs the main looper tasks due in the next 10 ms of fake time. The real 10 ms
            // sleep below lets Volley's network threads answer; 1000 rounds is about 10 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            T value = check.call();
            // Null and Boolean false mean not yet. Any other value, such as true or an Intent,
            // ends the wait and is returned.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting");
        // fail throws, so this return is never reached; it is there only because the method must
        // return a value.
        return null;
    }

    /**
     * The row view at a list position, once the list has scrolled to it and laid it out.
     */
    public static View row(final RecyclerView list, final int position) throws Exception {
        // Scrolling first makes the list bind the row. A position not laid out yet has no holder,
        // so waitFor keeps trying.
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
        // With a city already picked, the splash runs as a later start, not a first start.
        prefs.setSelectedCityId(cityId);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Taking the splash's started intent off the queue leaves later getNextStartedActivity
        // calls in a test with only what the test started.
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
        // Fields come in name, value pairs; an odd count throws on the last name. Only the values
        // are URL-encoded, and names go in as given.
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/api").openConnection();
        // With output enabled and a body written, HttpURLConnection sends a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reading the input stream sends the request, and throws on an HTTP error status.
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
        // The loading view hiding is taken as the call having answered.
        waitFor(() -> screen.findViewById(R.id.loading_ll).getVisibility() == View.GONE);
        RecyclerView list = screen.findViewById(R.id.recycler_main);
        // Ids are read from the adapter's JSON array rather than from the rows, so ads not laid
        // out yet count too.
        JSONArray ads = ((AdvertiseAdapter) list.getAdapter()).adverts;
        // A sorted set, so order and duplicates do not affect comparisons with ids().
        Set<String> ids = new TreeSet<>();
        for (int i = 0; i < ads.length(); i++) {
            ids.add(ads.getJSONObject(i).getString("id"));
        }
        return ids;
    }

    public static Set<String> ids(String... ids) {
        return new TreeSet<>(Arrays.asList(ids));
    }

    /**
     * Makes the app's next request with this action fail as a lost connection does: it is dropped
     * as it is queued and its error listener is told on the main looper. True once told.
     */
    public static AtomicBoolean failNext(final String action) throws Exception {
        // requestQueue is private in General, so reflection reaches it. The listener is never
        // removed; once failed is set, it ignores every later request.
        Field field = General.class.getDeclaredField("requestQueue");
        field.setAccessible(true);
        final AtomicBoolean failed = new AtomicBoolean();
        ((RequestQueue) field.get(General.getInstance())).addRequestEventListener((request, event) -> {
            try {
                // Only a request being queued whose body contains action= followed by the action
                // is failed. Every other event and request passes through.
                if (failed.get() || event != RequestQueue.RequestEvent.REQUEST_QUEUED
                        || !new String(request.getBody(), StandardCharsets.UTF_8).contains("action=" + action)) {
                    return;
                }
            } catch (Exception e) {
                // getBody may throw, or give null for a request without a body; either way the
                // request is left alone.
                return;
            }
            Response.ErrorListener listener = request.getErrorListener();
            // Cancelling as the request is queued keeps any network answer from reaching it, so
            // the error is delivered by hand.
            request.cancel();
            // Posted to the main looper, where Volley delivers, so waitFor's looper runs call it.
            // failed turns true only after the listener has run.
            new Handler(Looper.getMainLooper()).post(() -> {
                listener.onErrorResponse(new VolleyError("connection lost"));
                failed.set(true);
            });
        });
        return failed;
    }

    /** A holder that the adapter makes for a position's row and binds to it, as a list does. */
    public static <H extends RecyclerView.ViewHolder> H bound(RecyclerView.Adapter<H> adapter, ViewGroup parent, int position) {
        // Creating the holder with the position's view type gives mixed-type adapters the right
        // holder.
        H holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    static JSONObject field(String type, Object selected, String... values) throws Exception {
        // The type doubles as row_name and meta_key, and no field is required.
        return new JSONObject().put("row_type", type).put("row_name", type).put("meta_key", type).put("is_force", "no")
                .put("selected", selected).put("row_values", new JSONArray(Arrays.asList(values)));
    }

    /**
     * Field rows whose views the field lists' tests reuse for one another: a numeric and a plain
     * text box with no preset, checkboxes of two and four options, a dropdown with a blank entry,
     * and radios of two and three options.
     */
    public static List<JSONObject> reusedRows() throws Exception {
        // The order matters: checkReusedRows binds 0 then 1, 2 then 3, 4 alone, and 5 then 6.
        return Arrays.asList(field("textbox", null).put("is_numeric", "yes"), field("textbox", null),
                field("checkbox", new JSONArray(), "x", "y"), field("checkbox", new JSONArray(), "p", "q", "r", "s"),
                field("dropdown", "two", "", "one", "two", "three"), field("radio", "", "m", "n"), field("radio", "", "u", "v", "w"));
    }

    /**
     * Binds the views of reusedRows() to the next row of their kind, as a scrolled list reuses
     * them, and checks that they show and store only that row's value. noneButtons is 1 where a
     * radio row offers a "none" answer first.
     */
    public static <H extends RecyclerView.ViewHolder> void checkReusedRows(RecyclerView.Adapter<H> adapter, List<FormField> values,
            int noneButtons) {
        ViewGroup parent = new FrameLayout(RuntimeEnvironment.getApplication());
        H text = bound(adapter, parent, 0);
        EditText box = text.itemView.findViewById(1024);
        // Row 0's box is set to 5, then its holder is rebound to row 1. The box must clear, and
        // the later abc must go only to row 1, leaving row 0 at 5.
        box.setText("5");
        adapter.onBindViewHolder(text, 1);
        assertEquals("", box.getText().toString());
        box.setText("abc");
        assertEquals("5|abc", values.get(0).value + "|" + values.get(1).value);

        H checks = bound(adapter, parent, 2);
        ViewGroup boxes = (ViewGroup) checks.itemView;
        // Checking child 2 stores x for row 2. After rebinding to row 3, whose value is q, child 2
        // must be unchecked, child 3 checked, and child 5 visible (0).
        boxes.getChildAt(2).performClick();
        values.get(3).value = "q";
        adapter.onBindViewHolder(checks, 3);
        assertEquals("x|q", values.get(2).value + "|" + values.get(3).value);
        assertEquals("false|true|0", ((CheckBox) boxes.getChildAt(2)).isChecked() + "|"
                + ((CheckBox) boxes.getChildAt(3)).isChecked() + "|" + boxes.getChildAt(5).getVisibility());

        // Set before binding, so the spinner must show the field's stored value.
        values.get(4).value = "two";
        assertEquals("two", ((Spinner) bound(adapter, parent, 4).itemView.findViewById(1028)).getSelectedItem());
        H radios = bound(adapter, parent, 5);
        // Row 5 has two radios and row 6 three. After the rebind, the third radio, past any "none"
        // button, must show.
        adapter.onBindViewHolder(radios, 6);
        assertEquals(View.VISIBLE, ((RadioGroup) radios.itemView.findViewById(R.id.radioGroup)).getChildAt(2 + noneButtons).getVisibility());
    }
}
