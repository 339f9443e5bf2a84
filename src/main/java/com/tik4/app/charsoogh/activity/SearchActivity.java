package com.tik4.app.charsoogh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.okmelk.app.android.R;

/**
 * Searches adverts by words in the chosen city. The home tab's search bar opens it with the
 * extras term and force "true", which search at once. The filter (SortActivity) narrows the
 * search by category, location and field values.
 */
public class SearchActivity extends LoadingActivity {

    static final int FILTER_REQUEST = 1;

    EditText searchEdit;
    /**
     * "-1", "-1" and "{}" mean no category, no location and no field values. These match
     * SortActivity's defaults and its empty fields.
     */
    String catId = "-1";
    String location = "-1";
    String fields = "{}";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchEdit = findViewById(R.id.search_edt);
        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search. Returning false leaves other
                // actions to their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.filter_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter opens with no extras, so it always starts at "any" rather than at the
                // last choice.
                startActivityForResult(new Intent(SearchActivity.this, SortActivity.class), FILTER_REQUEST);
            }
        });
        // Only the exact text "true" searches at once. Any other value leaves the box untouched
        // until the user searches.
        if ("true".equals(getIntent().getStringExtra("force"))) {
            searchEdit.setText(getIntent().getStringExtra("term"));
            search();
        }
    }

    @Override
    int layout() {
        return R.layout.activity_search;
    }

    @Override
    void reload() {
        // A reload repeats the search with the current words and filter.
        search();
    }

    /**
     * Posts the typed words with the chosen city and the filter's category, location and fields.
     */
    void search() {
        load("search", "term", searchEdit.getText().toString(), "city", prefs.getCityId(), "catId", catId,
                "location", location, "fields", fields);
    }

    /**
     * The filter's answer: searches again with its category, location and fields.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILTER_REQUEST && resultCode == RESULT_OK) {
            // Each applied filter replaces all three values together.
            catId = data.getStringExtra("catId");
            location = data.getStringExtra("location");
            fields = data.getStringExtra("fields");
            search();
        }
    }
}
