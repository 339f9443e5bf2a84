package com.tik4.app.charsoogh.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Base64;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.okmelk.app.android.R;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONArray;

/**
 * The app's Application. It holds the one Volley queue that every screen posts to, and the
 * website's address, which is a setting (R.string.base_url) rather than a fixed address in code.
 */
public class General extends Application {

    private static General instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static General getInstance() {
        return instance;
    }

    /**
     * The site's address with a trailing slash, read from the base_url setting.
     */
    public String getBaseUrl() {
        return getString(R.string.base_url);
    }

    /**
     * Every API call is a form POST to this address, with an "action" field naming the call.
     */
    public String getApiUrl() {
        return getBaseUrl() + "api";
    }

    /**
     * Queues the request on the app's single queue, made on first use.
     */
    public <T> void addToRequestQueue(Request<T> request) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(request);
    }

    /**
     * True when name holds the typed text, ignoring case and the spaces around the text, so
     * "shi" matches "Shiraz". The pickers use it to narrow their lists.
     */
    public boolean matchesSearch(String name, String text) {
        return name.toLowerCase(Locale.ROOT).contains(text.trim().toLowerCase(Locale.ROOT));
    }

    /**
     * Encodes a coupon for a plan order as Base64 of its UTF-8 bytes; the server decodes it.
     */
    public String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * True when the site lists catId among the categories whose ads carry no price.
     */
    public static boolean isNoPriceCategory(Context context, String catId) {
        JSONArray ids = AppPrefs.getInstance(context).getNoPriceCategories();
        for (int i = 0; i < ids.length(); i++) {
            if (ids.optString(i).equalsIgnoreCase(catId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Forces the app's language from DEFULT_LANG before a screen inflates its layout, the way the
     * fragments do: "en" gives English left-to-right, anything else Persian right-to-left.
     */
    public static void forceLocale(Activity activity) {
        Configuration config = activity.getResources().getConfiguration();
        Locale locale = activity.getString(R.string.DEFULT_LANG).equalsIgnoreCase("en") ? Locale.ENGLISH : new Locale("fa");
        config.setLayoutDirection(locale);
        config.setLocale(locale);
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
    }
}
