package com.tik4.app.charsoogh.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.utils.AppPrefs;
import com.tik4.app.charsoogh.utils.General;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.CityAdapter;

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
        loadSettings();
    }

    /**
     * Posts getSettings for the saved city and language. The answer is stored whole; an answer
     * that is not a JSON object counts as a failure and shows the error view.
     */
    public static void requestSettings(final Context context, Response.Listener<String> listener,
                                       Response.ErrorListener errorListener) {
        StringRequest request = new StringRequest(Request.Method.POST, General.getInstance().getApiUrl(),
                listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                AppPrefs prefs = new AppPrefs(context);
                Map<String, String> params = new HashMap<>();
                params.put("action", "getSettings");
                params.put("city", prefs.getCityId());
                params.put("lang", prefs.getSelectedCode());
                return params;
            }
        };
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
                    prefs.setHomeJson(response);
                    // no city yet: the first start asks for one before the main screen
                    if (prefs.getCityId().length() == 0) {
                        showCityDialog(settings.getJSONArray("cities"));
                    } else {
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
     * The first-start city picker; it cannot be dismissed without a pick. CityAdapter saves the
     * pick and calls continueLaunch.
     */
    void showCityDialog(JSONArray cities) throws JSONException {
        List<String[]> cityList = new ArrayList<>();
        for (int i = 0; i < cities.length(); i++) {
            JSONObject city = cities.getJSONObject(i);
            cityList.add(new String[]{city.get("id").toString(), city.get("name").toString()});
        }
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_city);
        dialog.setCancelable(false);
        dialog.findViewById(R.id.editText_dialog).setVisibility(View.GONE);
        RecyclerView recyclerCity = dialog.findViewById(R.id.recyclerCity);
        recyclerCity.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerCity.setAdapter(new CityAdapter(this, cityList, dialog));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Called once a city is picked: the settings are loaded again for that city (its feed), then
     * the main screen opens.
     */
    public void continueLaunch() {
        loadSettings();
    }
}
