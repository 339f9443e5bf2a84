package com.tik4.app.charsoogh.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.utils.AppPrefs;
import com.tik4.app.charsoogh.utils.General;

import org.json.JSONArray;
import org.json.JSONException;

import app.adapter.StoryListAdapter;
import app.blog.ui.CategoryFragment;
import app.blog.ui.HomeFragment;
import app.blog.ui.PremiumFragment;
import app.blog.ui.ProfileSettingsFragment;

/**
 * The main screen: four tabs (home, categories, premium, settings), a search button and a new-ad
 * button. All four fragments are added at start and shown one at a time.
 */
public class MainActivity extends FragmentActivity {

    HomeFragment homeFragment;
    CategoryFragment categoryFragment;
    PremiumFragment premiumFragment;
    ProfileSettingsFragment settingsFragment;
    Fragment[] fragments;
    Fragment currentTab;
    TextView[] tabs;
    View searchButton;
    StoryListAdapter storyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        General.forceLocale(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        FragmentManager manager = getSupportFragmentManager();
        if (savedInstanceState == null) {
            homeFragment = new HomeFragment();
            categoryFragment = new CategoryFragment();
            premiumFragment = new PremiumFragment();
            settingsFragment = new ProfileSettingsFragment();
            // These tags are how the fragments are found again after a recreation, so both places
            // must use the same strings.
            manager.beginTransaction()
                    .add(R.id.main_container, homeFragment, "home")
                    .add(R.id.main_container, categoryFragment, "category")
                    .add(R.id.main_container, premiumFragment, "premium")
                    .add(R.id.main_container, settingsFragment, "settings")
                    .commitNow();
        } else {
            // the fragments come back on their own after a recreation
            homeFragment = (HomeFragment) manager.findFragmentByTag("home");
            categoryFragment = (CategoryFragment) manager.findFragmentByTag("category");
            premiumFragment = (PremiumFragment) manager.findFragmentByTag("premium");
            settingsFragment = (ProfileSettingsFragment) manager.findFragmentByTag("settings");
        }

        // Same order as tabs, so tabs[i] shows fragments[i].
        fragments = new Fragment[]{homeFragment, categoryFragment, premiumFragment, settingsFragment};
        tabs = new TextView[]{findViewById(R.id.tab_home), findViewById(R.id.tab_category),
                findViewById(R.id.tab_premium), findViewById(R.id.tab_settings)};
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(fragments[index]);
                }
            });
        }
        // Home is shown on every creation, after a recreation too, because currentTab is not
        // saved.
        showTab(homeFragment);

        searchButton = findViewById(R.id.search_btn);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SearchActivity.class));
            }
        });
        findViewById(R.id.new_ad_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // a guest registers first
                if (AppPrefs.getInstance(MainActivity.this).isLoggedIn()) {
                    startActivity(new Intent(MainActivity.this, ActivitySelectCategory.class));
                } else {
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                }
            }
        });
    }

    /**
     * Shows one tab's fragment and hides the others; the shown tab's label takes the theme colour.
     */
    void showTab(Fragment tab) {
        // onBackPressed reads this to know whether the categories tab is showing.
        currentTab = tab;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            // Matched by identity, so tab must be one of the four fragments held here.
            if (fragments[i] == tab) {
                transaction.show(fragments[i]);
                tabs[i].setTextColor(getResources().getColor(R.color.colorPrimary));
            } else {
                transaction.hide(fragments[i]);
                tabs[i].setTextColor(Color.DKGRAY);
            }
        }
        // commitNow applies the show and hide before this returns.
        transaction.commitNow();
    }

    /**
     * Back first steps up the category tree while the categories tab shows a sub-level.
     */
    @Override
    public void onBackPressed() {
        // navigateUp returns true when it handled back; otherwise back leaves as usual.
        if (currentTab == categoryFragment && categoryFragment.navigateUp()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * After a pull to refresh the settings are loaded again, so the home header (stories) reads
     * fresh data.
     */
    public void onHomeRefreshed(boolean refreshed) {
        // Nothing is requested when the refresh did not happen.
        if (!refreshed) {
            return;
        }
        SplashActivity.requestSettings(this, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The settings answer is stored as the home JSON; row 0 is the header that reads
                // it.
                AppPrefs.getInstance(MainActivity.this).setHomeJson(response);
                // The home list may not be built yet.
                if (homeFragment.adapter != null) {
                    homeFragment.adapter.notifyItemChanged(0);
                }
            }
        }, new Response.ErrorListener() {
            // A failure is ignored, and the header keeps the data it had.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * The home tab shows its own search bar, so the main search button is hidden.
     */
    public void onFixedSearchShown() {
        searchButton.setVisibility(View.GONE);
    }

    public void setStoryAdapter(StoryListAdapter storyAdapter) {
        this.storyAdapter = storyAdapter;
    }

    /**
     * Coming back from a story, the strip is sorted again so seen stories move after unseen ones.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (storyAdapter != null) {
            // Resorts the current stories in place; the adapter is the one the home tab gave
            // through setStoryAdapter.
            storyAdapter.sortStories(storyAdapter.stories);
            storyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The city picker of the settings tab, for the home tab's city chip.
     */
    public void showCityDialog(JSONArray cities, boolean changeCity, String action) throws JSONException {
        // Needs the settings fragment, which onCreate always sets.
        settingsFragment.showCityDialog(cities, changeCity, action);
    }
}
