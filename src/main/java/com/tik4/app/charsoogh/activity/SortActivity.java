/*
 * Builds the search filter that SearchActivity opens for a result. The cached category tree is
 * flattened into spinner rows, and picking a row loads that category's fields into the list
 * through the getFields answer. The location picker reports back through selectLocation. Apply
 * packs catId, location and the non-empty field answers into the result intent. fieldsAdapter is
 * cleared on each category change and rebuilt when a fields answer arrives.
 */
package com.tik4.app.charsoogh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.utils.General;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.FilterFieldsAdapter;
import app.adapter.PairSpinnerAdapter;
import app.model.FormField;

/**
 * The search filter: a category (from the cached categories) whose fields show through
 * FilterFieldsAdapter, a location of the chosen city, and an apply button that hands them back to
 * SearchActivity.
 */
public class SortActivity extends LoadingActivity {

    TextView locationButton;
    FilterFieldsAdapter fieldsAdapter;
    /**
     * "-1" means any category or any location. It is returned as is when untouched, the same
     * defaults SearchActivity starts with.
     */
    String catId = "-1";
    String location = "-1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<String[]> categories = new ArrayList<>();
        // The "any" row goes first, so spinner position 0 means no category.
        categories.add(new String[]{"-1", getString(R.string.filter_any_category)});
        try {
            // Unreadable cached settings leave only the rows added before the failure, which is at
            // least the "any" row.
            addCategories(categories, new JSONObject(prefs.getHomeJson()).getJSONArray("categories"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Spinner categorySpinner = findViewById(R.id.cat_spinner);
        categorySpinner.setAdapter(new PairSpinnerAdapter(this, R.layout.city_row, categories));
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions match the list rows one to one, because the adapter shows this
                // same list.
                showFields(categories.get(position)[0]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        locationButton = findViewById(R.id.location_btn);
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offers the locations of the city chosen in prefs, not a city picked here.
                General.showLocationPicker(SortActivity.this, prefs.getCityId());
            }
        });
        findViewById(R.id.apply_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
            }
        });
    }

    @Override
    int layout() {
        return R.layout.activity_sort;
    }

    @Override
    void reload() {
        showFields(catId);
    }

    /**
     * Adds each category to the spinner's rows, its sub-categories right after it.
     */
    void addCategories(List<String[]> rows, JSONArray categories) throws JSONException {
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            rows.add(new String[]{category.get("id").toString(), category.get("title").toString()});
            // Depth-first: A with children A1 and A2, followed by B, gives the rows A, A1, A2, B.
            // Each category needs a "children" array, even an empty one, or the walk stops with an
            // exception.
            addCategories(rows, category.getJSONArray("children"));
        }
    }

    /**
     * Loads the picked category's fields; "any" category ("-1") has none.
     */
    void showFields(String id) {
        catId = id;
        // Dropped before the new request so apply sends no fields of the previous category.
        fieldsAdapter = null;
        recyclerView.setAdapter(null);
        if (!id.equals("-1")) {
            load("getFields", "catId", id);
        }
    }

    @Override
    RecyclerView.Adapter<?> adapterFor(JSONArray items) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            rows.add(items.getJSONObject(i));
        }
        fieldsAdapter = new FilterFieldsAdapter(this, rows);
        return fieldsAdapter;
    }

    /**
     * LocationAdapter's pick: kept for the filter and shown on the location button.
     */
    public void selectLocation(List<String[]> all, String id) {
        location = id;
        // There is no break: with duplicate ids the last match's name shows. An unknown id still
        // sets location but leaves the button text unchanged.
        for (String[] item : all) {
            if (item[0].equals(id)) {
                locationButton.setText(item[1]);
            }
        }
    }

    /**
     * Returns the category, the location and the answered fields, a JSON object text keyed by
     * meta key; answers left empty or at the "none" entry are not sent.
     */
    void apply() {
        JSONObject fields = new JSONObject();
        if (fieldsAdapter != null) {
            for (FormField field : fieldsAdapter.getValues()) {
                String value = field.value.trim();
                // The answer is trimmed, so " 120 " is sent as "120". Blank answers and the
                // none_matter entry are skipped.
                if (value.length() > 0 && !value.equals(getString(R.string.none_matter))) {
                    try {
                        // Two fields sharing a meta key keep only the later answer.
                        fields.put(field.metaKey, value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Intent result = new Intent();
        result.putExtra("catId", catId);
        result.putExtra("location", location);
        // "{}" when there are no answers, matching SearchActivity's default.
        result.putExtra("fields", fields.toString());
        setResult(RESULT_OK, result);
        finish();
    }
}
