package com.tik4.app.charsoogh.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.okmelk.app.android.R;

/**
 * The form of a new ad in the category picked on ActivitySelectCategory (extras catId, title).
 */
public class ActivityNewAdvertise extends AdvertiseFormActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title_tv)).setText(getIntent().getStringExtra("title"));
        catId = getIntent().getStringExtra("catId");
        // catId must already be set, since the fields loaded depend on the category.
        load();
    }

    @Override
    void load() {
        // null loads the category's fields with no values, so the form starts empty.
        loadFields(null);
    }
}
