package com.tik4.app.charsoogh.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.utils.AppPrefs;
import com.tik4.app.charsoogh.utils.General;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher. It loads the site's settings into AppPrefs, asks for a city the first time, and
 * then opens MainActivity. Logout and city or language changes start it again.
 */
public class SplashActivity extends FragmentActivity {

    LinearLayout loadingLayout, errorLayout;
    AppPrefs prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        General.forceLocale(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        loadingLayout = findViewById(R.id.loading_ll);
        errorLayout = findViewById(R.id.error_ll);
        prefs = new AppPrefs(this);
        findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSettings();
            }
        });
        // A retry goes through loadSettings again, which resets the loading and error views.
        loadSettings();
    }

    /**
     * Posts getSettings for the saved city and language. The answer is stored whole; an answer
     * that is not a JSON object counts as a failure and shows the error view.
     */
    public static void requestSettings(final Context context, Response.Listener<String> listener,
                                       Response.ErrorListener errorListener) {
        // The Application instance is set in its own onCreate, which runs before any activity.
        StringRequest request = new StringRequest(Request.Method.POST, General.getInstance().getApiUrl(),
                listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The prefs are read when Volley builds the body, so the city and language are the
                // ones saved at send time.
                AppPrefs prefs = new AppPrefs(context);
                Map<String, String> params = new HashMap<>();
                params.put("action", "getSettings");
                params.put("city", prefs.getCityId());
                params.put("lang", prefs.getSelectedCode());
                return params;
            }
        };
        // Volley's cache is off, so every launch asks the server for fresh settings.
        request.setShouldCache(false);
        General.getInstance().addToRequestQueue(request);
    }

    void loadSettings() {
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        requestSettings(this, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingLayout.setVisibility(View.GONE);
                try {
                    JSONObject settings = new JSONObject(response);
                    // The answer is saved only after it parses as an object. It is saved before
                    // the city check so the picker and later screens read this answer.
                    prefs.setHomeJson(response);
                    // no city yet: the first start asks for one before the main screen
                    if (prefs.getCityId().length() == 0) {
                        // the first-start picker cannot be dismissed without a pick
                        General.showCityPicker(SplashActivity.this, settings.getJSONArray("cities"), false, null).setCancelable(false);
                    } else {
                        // finish keeps back navigation from returning to the splash.
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        finish();
                    }
                } catch (JSONException e) {
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Called once a city is picked: the settings are loaded again for that city (its feed), then
     * the main screen opens.
     */
    public void continueLaunch() {
        // With a city now saved, the next answer takes the branch that opens MainActivity rather
        // than the picker.
        loadSettings();
    }
}
