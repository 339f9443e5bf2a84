package com.tik4.app.charsoogh.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.utils.AppPrefs;
import com.tik4.app.charsoogh.utils.General;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

/**
 * The site's map page in a web view, for the selected city at first; the two buttons above it
 * pick another city (CityAdapter, "FullMap") and one of its locations (LocationAdapter).
 */
public class ActivityFullWidthMapWeb extends FragmentActivity {

    WebView webView;
    TextView cityView, locationView;
    View loadingLayout, errorLayout;
    /**
     * Only locationId starts as "", meaning all locations. cityId is set from the prefs in
     * onCreate.
     */
    String cityId, locationId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        General.forceLocale(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_map);
        // final so the city button's listener can read the cached cities.
        final AppPrefs prefs = new AppPrefs(this);
        cityId = prefs.getCityId();
        cityView = findViewById(R.id.city_tv);
        cityView.setText(prefs.getSelectedCityName());
        locationView = findViewById(R.id.location_tv);
        loadingLayout = findViewById(R.id.loading_ll);
        errorLayout = findViewById(R.id.error_ll);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // pages open inside the web view; the loading view stays until the page is done
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any reported load error shows the error view. Retry loads the same city and
                // location again.
                errorLayout.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMap();
            }
        });
        findViewById(R.id.city_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A city cache that cannot be read leaves the picker closed.
                    General.showCityPicker(ActivityFullWidthMapWeb.this, new JSONArray(prefs.getCitiesJson()), true, "FullMap");
                } catch (JSONException e) {
                }
            }
        });
        findViewById(R.id.location_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker lists the locations of the kept city, so it follows the last city
                // chosen.
                General.showLocationPicker(ActivityFullWidthMapWeb.this, cityId);
            }
        });
        loadMap();
    }

    /**
     * Loads the map page of the kept city and location (an empty location means all of them).
     */
    void loadMap() {
        // Each load hides the error view and shows the loading view, so a retry starts from a
        // clean state.
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        // The ids go into the query as they are. For example, city 5 with no location gives
        // map?city=5&location=.
        webView.loadUrl(General.getInstance().getBaseUrl() + "map?city=" + cityId + "&location=" + locationId);
    }

    /**
     * The city picker's choice: a new city drops the location, which belonged to the old one.
     */
    public void onCitySelected(List<String[]> all, String id) {
        cityId = id;
        cityView.setText(nameOf(all, id));
        locationId = "";
        locationView.setText(R.string.all_locations);
        loadMap();
    }

    /**
     * The location picker's choice, within the kept city.
     */
    public void onLocationSelected(List<String[]> all, String id) {
        locationId = id;
        locationView.setText(nameOf(all, id));
        loadMap();
    }

    /**
     * Finds the name for an id in [id, name] pairs. An id not in the list gives an empty label.
     */
    private static String nameOf(List<String[]> all, String id) {
        for (String[] item : all) {
            if (item[0].equals(id)) {
                return item[1];
            }
        }
        return "";
    }
}
