package com.tik4.app.charsoogh.utils;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.okmelk.app.android.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.CityAdapter;
import app.adapter.LocationAdapter;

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
        // getInstance returns null until this runs, which is before any activity starts.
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
        // base_url must end with "/" so the API path is base_url followed directly by "api".
        return getBaseUrl() + "api";
    }

    /**
     * Queues the request on the app's single queue, made on first use.
     */
    public <T> void addToRequestQueue(Request<T> request) {
        // The queue is made on the first request and then reused for every later one.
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
        // Locale.ROOT makes case folding the same on every device language, so a Turkish dotted or
        // dotless i does not change matches.
        return name.toLowerCase(Locale.ROOT).contains(text.trim().toLowerCase(Locale.ROOT));
    }

    /**
     * Encodes a coupon for a plan order as Base64 of its UTF-8 bytes; the server decodes it.
     */
    public String encode(String text) {
        // NO_WRAP keeps the text on one line, with no line breaks inside the form field.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static int dpToPx(Context context, int dp) {
        // For example, 16 dp at density 2.0 gives 32 px, and 10 dp at density 1.5 gives 15 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * True when the site lists catId among the categories whose ads carry no price.
     */
    public static boolean isNoPriceCategory(Context context, String catId) {
        JSONArray ids = AppPrefs.getInstance(context).getNoPriceCategories();
        for (int i = 0; i < ids.length(); i++) {
            // optString turns numeric ids into text, so numbers and strings compare alike,
            // ignoring case.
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
        // Only "en", in any case, gives English. Any other value gives Persian.
        Locale locale = activity.getString(R.string.DEFULT_LANG).equalsIgnoreCase("en") ? Locale.ENGLISH : new Locale("fa");
        // The layout direction comes from the locale: left-to-right for English, right-to-left for
        // Persian.
        config.setLayoutDirection(locale);
        config.setLocale(locale);
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
    }

    /**
     * The searchable city picker of the screens outside the settings tab. withAll puts an "all
     * cities" row (id "-1") first; action tells CityAdapter what a pick does.
     */
    public static Dialog showCityPicker(Activity activity, JSONArray cities, boolean withAll, String action) throws JSONException {
        List<String[]> rows = new ArrayList<>();
        if (withAll) {
            rows.add(new String[]{"-1", activity.getString(R.string.all_of)});
        }
        for (int i = 0; i < cities.length(); i++) {
            JSONObject city = cities.getJSONObject(i);
            // Ids and names go through toString, so numeric ids become text that CityAdapter can
            // compare.
            rows.add(new String[]{city.get("id").toString(), city.get("name").toString()});
        }
        Dialog dialog = new Dialog(activity);
        final CityAdapter adapter = new CityAdapter(activity, rows, dialog, action);
        EditText search = showPicker(dialog, adapter);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // the full list comes back first, so deleting letters widens the match again
                adapter.resetFilter();
                // An empty box keeps the full list after the reset.
                if (s.length() > 0) {
                    adapter.filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return dialog;
    }

    /**
     * The {id, name} rows of a city's locations, from the cities cached with the settings; none
     * for an unknown city.
     */
    public static List<String[]> cityLocations(Context context, String cityId) {
        List<String[]> rows = new ArrayList<>();
        try {
            JSONArray cities = new JSONArray(AppPrefs.getInstance(context).getCitiesJson());
            for (int i = 0; i < cities.length(); i++) {
                // The city id is compared as text. A city listed twice adds its locations twice.
                if (cities.getJSONObject(i).get("id").toString().equals(cityId)) {
                    JSONArray locations = cities.getJSONObject(i).getJSONArray("locations");
                    for (int j = 0; j < locations.length(); j++) {
                        JSONObject location = locations.getJSONObject(j);
                        rows.add(new String[]{location.get("id").toString(), location.get("name").toString()});
                    }
                }
            }
        } catch (JSONException e) {
        }
        return rows;
    }

    /**
     * The picker of a city's locations; LocationAdapter hands the pick to the screen. A city
     * without locations shows an empty list.
     */
    public static Dialog showLocationPicker(Activity activity, String cityId) {
        Dialog dialog = new Dialog(activity);
        // The location list has no search box, so it is hidden.
        showPicker(dialog, new LocationAdapter(activity, cityLocations(activity, cityId), dialog)).setVisibility(View.GONE);
        return dialog;
    }

    public static EditText showPicker(Dialog dialog, RecyclerView.Adapter<?> adapter) {
        // The content view is set before findViewById, which finds nothing until then.
        dialog.setContentView(R.layout.dialog_city);
        RecyclerView list = dialog.findViewById(R.id.recyclerCity);
        list.setLayoutManager(new LinearLayoutManager(dialog.getContext(), RecyclerView.VERTICAL, false));
        list.setAdapter(adapter);
        // A transparent window background lets only the dialog layout's own background show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        return dialog.findViewById(R.id.editText_dialog);
    }
}
