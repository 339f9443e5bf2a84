package com.tik4.app.charsoogh.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.utils.AppPrefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The form of one's own ad (extra postId), filled from getSinglePost and sent as editAdvertise.
 */
public class ActivityEditAdvertise extends AdvertiseFormActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title_tv)).setText(R.string.edit_your_ad);
        postId = getIntent().getStringExtra("postId");
        load();
    }

    /**
     * Fills title, description, price, city and location from the ad, then loads its category's
     * fields with the ad's values and its photos.
     */
    @Override
    void load() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "getSinglePost");
        params.put("postId", postId);
        params.put("userId", AppPrefs.getInstance(this).getUserId());
        post(params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Any answer hides the loading view. One that cannot be read shows the error view,
                // and the form stays unfilled.
                loadingLayout.setVisibility(View.GONE);
                try {
                    JSONObject ad = new JSONObject(response);
                    titleEdit.setText(ad.get("title").toString());
                    contentEdit.setText(ad.get("content").toString());
                    priceEdit.setText(ad.get("price").toString());
                    catId = ad.get("cat_id").toString();
                    locationId = ad.get("location_id").toString();
                    JSONArray cities = cities();
                    // The ad's city is selected only when it is in the cached city list. Otherwise
                    // no city is set by this loop.
                    for (int i = 0; i < cities.length(); i++) {
                        if (cities.getJSONObject(i).get("id").toString().equals(ad.get("city_id").toString())) {
                            onCitySelected(ad.get("city_id").toString(), cities.getJSONObject(i).get("name").toString());
                        }
                    }
                    // The fields get the ad's values here. ActivityNewAdvertise passes null and
                    // gets an empty form.
                    loadFields(ad.getJSONObject("fields"));
                    loadImages(ad.getJSONArray("gallery"));
                } catch (JSONException e) {
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }
        }, showError);
    }

    /**
     * Downloads the ad's photos off the main thread into the photo list, where they can be
     * removed like picked ones; the list is sent whole with the edit.
     */
    void loadImages(final JSONArray gallery) {
        // Glide's submit().get() blocks, so the downloads run on their own thread, and each bitmap
        // is added back on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Photos are fetched one by one in gallery order. One that fails is left out and
                // the rest still load.
                for (int i = 0; i < gallery.length(); i++) {
                    try {
                        final String url = gallery.get(i).toString();
                        final Bitmap bitmap = Glide.with(getApplicationContext()).asBitmap().load(url).submit().get();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The photo's url goes into the list together with its bitmap.
                                imagesAdapter.addImage(bitmap, url, "");
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            }
        }).start();
    }
}
