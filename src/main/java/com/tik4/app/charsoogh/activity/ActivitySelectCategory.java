package com.tik4.app.charsoogh.activity;


import androidx.fragment.app.FragmentActivity;

/**
 * Category pick for a new ad (a later issue).
 */
public class ActivitySelectCategory extends FragmentActivity {

    public void onCategoryLevelChanged(int level) {
    }
}
