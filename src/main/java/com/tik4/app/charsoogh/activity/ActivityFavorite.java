/*
 * Puts a FavoritesFragment into the container of the shared host layout under the favourites
 * title, adding it at once with commitNow.
 */
package com.tik4.app.charsoogh.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.utils.General;

import app.blog.ui.FavoritesFragment;

/**
 * Hosts the favourites list.
 */
public class ActivityFavorite extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        General.forceLocale(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host);
        ((TextView) findViewById(R.id.title_tv)).setText(R.string.favorites);
        // On recreation the fragment manager restores the fragment that is already there, so a
        // second add would stack a duplicate list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new FavoritesFragment()).commitNow();
        }
    }
}
