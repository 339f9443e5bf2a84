package com.tik4.app.charsoogh.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.utils.AppPrefs;
import com.tik4.app.charsoogh.utils.General;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.CategoryTreeAdapter;
import app.model.Category;

/**
 * Picks the category of a new ad from the cached category tree. A parent opens its children, a
 * leaf opens ActivityNewAdvertise (CategoryTreeAdapter's "new" action) and closes this screen.
 */
public class ActivitySelectCategory extends FragmentActivity {

    RecyclerView categoryList;
    CategoryTreeAdapter adapter;
    View backView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        General.forceLocale(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_category);
        categoryList = findViewById(R.id.recycler_category);
        categoryList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        backView = findViewById(R.id.back_tv);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back follows the same rules as the system back.
                onBackPressed();
            }
        });
        loadCategories();
    }

    /**
     * Shows the top level of the categories cached with the settings, the way CategoryFragment
     * builds it, on a new adapter (so its history starts again) with the back control hidden.
     */
    void loadCategories() {
        List<Category> items = new ArrayList<>();
        try {
            // A missing or unreadable cache leaves the list empty. A malformed category stops the
            // loop, and the categories before it are kept.
            JSONArray categories = new JSONObject(AppPrefs.getInstance(this).getHomeJson()).getJSONArray("categories");
            for (int i = 0; i < categories.length(); i++) {
                JSONObject json = categories.getJSONObject(i);
                items.add(new Category(json.get("title").toString(), json.get("id").toString(),
                        json.get("image").toString(), json.getJSONArray("children"), json.get("count").toString()));
            }
        } catch (JSONException e) {
        }
        // A new adapter drops the old history, which is why the back control is hidden again.
        adapter = new CategoryTreeAdapter(this, items, "new");
        categoryList.setAdapter(adapter);
        backView.setVisibility(View.GONE);
    }

    /**
     * The adapter opened a sub-level: back now steps up instead of closing.
     */
    public void onCategoryLevelChanged(int level) {
        // level is not used. Any sub-level shows the back control.
        backView.setVisibility(View.VISIBLE);
    }

    /**
     * Steps up one level; goBack gives false when the parent level is the top one, which the
     * adapter does not keep, so the top is loaded again. At the top, back closes the screen.
     */
    @Override
    public void onBackPressed() {
        // One entry in history means the top level is shown, so back leaves the screen.
        if (adapter.history.size() == 1) {
            super.onBackPressed();
        } else if (!adapter.goBack()) {
            loadCategories();
        }
    }
}
