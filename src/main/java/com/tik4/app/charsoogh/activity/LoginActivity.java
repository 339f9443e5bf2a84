/*
 * Hosts RegisterFragment in the activity_host layout under the register title, and lets
 * showLoading and hideLoading cover the form with a loading view and uncover it.
 */
package com.tik4.app.charsoogh.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.utils.General;

import app.blog.ui.RegisterFragment;

/**
 * Hosts the registration form with a loading overlay that covers it while the server answers.
 */
public class LoginActivity extends FragmentActivity {

    View loadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        General.forceLocale(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host);
        ((TextView) findViewById(R.id.title_tv)).setText(R.string.register);
        loadingLayout = findViewById(R.id.loading_ll);
        // The fragment is added only on first creation; after a recreation the fragment manager
        // restores it, so adding it again would stack a second form.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new RegisterFragment()).commitNow();
        }
    }

    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }
}
