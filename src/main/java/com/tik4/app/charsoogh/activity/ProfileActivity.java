/*
 * Shows the logged-in user's phone, email and plan, loading getUserInfo for the saved user id on
 * create and on each reload.
 */
package com.tik4.app.charsoogh.activity;

import android.os.Bundle;

import com.okmelk.app.android.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user's details as the site holds them: phone, email and plan.
 */
public class ProfileActivity extends LoadingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText(R.string.profile);
        reload();
    }

    @Override
    void reload() {
        load("getUserInfo", "userId", prefs.getUserId());
    }

    @Override
    void onAnswer(String action, String response) throws JSONException {
        // getString is used rather than optString, so a missing phone or email throws out of
        // onAnswer instead of showing blank.
        JSONObject info = new JSONObject(response);
        textView.setText(getString(R.string.phone) + ": " + info.getString("phone") + "\n"
                + getString(R.string.email) + ": " + info.getString("email") + "\n" + planText(info));
    }
}
