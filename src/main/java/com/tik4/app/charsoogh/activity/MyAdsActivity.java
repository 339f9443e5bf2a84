package com.tik4.app.charsoogh.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.utils.General;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The logged-in user's adverts, all cities at first; the city button narrows them to one city
 * through the city picker (CityAdapter, action "myads").
 */
public class MyAdsActivity extends LoadingActivity {

    TextView cityButton;
    String cityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cityButton = findViewById(R.id.city_btn);
        cityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    General.showCityPicker(MyAdsActivity.this, new JSONArray(prefs.getCitiesJson()), true, "myads");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // "-1" stands for all cities, shown with the all_of label.
        setCityFilter("-1", getString(R.string.all_of));
        loadAds("-1");
    }

    @Override
    int layout() {
        return R.layout.activity_my_ads;
    }

    @Override
    void reload() {
        // cityId is the last city loaded, so retry repeats the same filter.
        loadAds(cityId);
    }

    /**
     * Shows the city the list is narrowed to on the city button.
     */
    public void setCityFilter(String id, String name) {
        // Only the name is shown; the list itself is loaded by loadAds.
        cityButton.setText(name);
    }

    /**
     * Lists the user's adverts in the city ("-1" = all cities).
     */
    public void loadAds(String cityId) {
        this.cityId = cityId;
        load("getMyAds", "userId", prefs.getUserId(), "city", cityId);
    }
}
