package com.tik4.app.charsoogh.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.utils.AppPrefs;
import com.tik4.app.charsoogh.utils.General;

import app.blog.ui.BlogFragment;

/**
 * Hosts the blog list; the category strip's taps come here through showCategory.
 */
public class ActivityBlog extends FragmentActivity {

    BlogFragment blogFragment;
    TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so everything inflated here uses the
        // forced locale.
        General.forceLocale(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host);
        titleView = findViewById(R.id.title_tv);
        titleView.setText(new AppPrefs(this).getBlogTitle());
        // Only a fresh start adds the fragment. After a restore the manager has re-added it, and
        // adding again would stack a second list.
        if (savedInstanceState == null) {
            blogFragment = new BlogFragment();
            // commitNow makes the fragment present before any showCategory call reaches it.
            getSupportFragmentManager().beginTransaction().add(R.id.container, blogFragment).commitNow();
        } else {
            blogFragment = (BlogFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    /**
     * Lists the posts of one blog category, from its first page, under its title.
     */
    public void showCategory(String id, String title) {
        titleView.setText(title);
        blogFragment.filterByCategory(id, title);
    }
}
