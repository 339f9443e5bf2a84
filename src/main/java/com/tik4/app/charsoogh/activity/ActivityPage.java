package com.tik4.app.charsoogh.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.bumptech.glide.Glide;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A site page (extras title, pageId): the title, then the page's HTML content as text.
 */
public class ActivityPage extends LoadingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText(getIntent().getStringExtra("title"));
        reload();
    }

    @Override
    void reload() {
        // pageId is read from the intent on every reload, so a retry asks for the same page.
        load("getPage", "pageId", getIntent().getStringExtra("pageId"));
    }

    /**
     * Shows the HTML content, and the image above it when the answer has one (a blog post).
     */
    @Override
    void onAnswer(String action, String response) throws JSONException {
        JSONObject page = new JSONObject(response);
        textView.setText(Html.fromHtml(page.getString("content")));
        // optString gives "" for a missing image, so a plain page leaves the image view as the
        // layout sets it.
        if (page.optString("image").length() > 0) {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(this).load(page.getString("image")).into(imageView);
        }
    }
}
