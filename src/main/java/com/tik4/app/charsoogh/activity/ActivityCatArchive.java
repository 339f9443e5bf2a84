package com.tik4.app.charsoogh.activity;

import android.net.Uri;
import android.os.Bundle;

import com.okmelk.app.android.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A category's adverts, its sub-categories' included ("-1" = all), in the chosen city. Opened
 * with the extras catId and title, or by a chr_cat://ID link, whose title comes from the cached
 * category tree.
 */
public class ActivityCatArchive extends LoadingActivity {

    String catId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        catId = getIntent().getStringExtra("catId");
        String title = getIntent().getStringExtra("title");
        Uri link = getIntent().getData();
        if (link != null) {
            catId = link.getHost();
            // The app name is the fallback title when the id is not in the cached tree or the
            // cache cannot be read.
            title = getString(R.string.app_name);
            try {
                String found = findTitle(new JSONObject(prefs.getHomeJson()).getJSONArray("categories"), catId);
                if (found != null) {
                    title = found;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        titleView.setText(title);
        reload();
    }

    @Override
    int layout() {
        return R.layout.activity_cat_archive;
    }

    @Override
    void reload() {
        load("getCatPosts", "catId", catId, "city", prefs.getCityId());
    }

    /**
     * The title of the category with this id anywhere in the tree, or null when it has none.
     */
    String findTitle(JSONArray categories, String id) throws JSONException {
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            // Ids are compared as text, so a numeric id in the JSON still matches the string from
            // the link or extra.
            if (category.get("id").toString().equals(id)) {
                return category.get("title").toString();
            }
            // Depth first: a node is checked before its subtree. Every node needs a children
            // array, or the search throws.
            String title = findTitle(category.getJSONArray("children"), id);
            if (title != null) {
                return title;
            }
        }
        return null;
    }
}
