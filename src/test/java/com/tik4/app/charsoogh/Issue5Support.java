package com.tik4.app.charsoogh;

import com.tik4.app.charsoogh.utils.AppPrefs;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Set-up for issue 5's tests: calls to the stub server, the settings in AppPrefs, a logged-in user.
 */
final class Issue5Support {

    private Issue5Support() {
    }

    /** Posts an action with its fields (name, value pairs) to the stub server; the answer text. */
    static String post(String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + TestSupport.PORT + "/api").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Stores the settings answer of city 1 as SplashActivity does, and logs userId in ("" = guest). */
    static AppPrefs login(String userId) throws Exception {
        AppPrefs prefs = new AppPrefs(RuntimeEnvironment.getApplication());
        prefs.setHomeJson(post("action", "getSettings", "city", "1", "lang", ""));
        prefs.setSelectedCityId("1");
        prefs.setUserId(userId);
        return prefs;
    }

    /** Registers a user with a unique email and phone; their id. */
    static String newUser() throws Exception {
        String n = String.format("%08d", System.nanoTime() % 100000000);
        return new JSONObject(post("action", "registerWithEmail", "email", "i5." + n + "@example.com",
                "phone", "09" + n, "password", "secret5")).getString("userId");
    }
}
