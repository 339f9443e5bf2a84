package com.tik4.app.charsoogh.activity;


import androidx.fragment.app.FragmentActivity;

/**
 * New ad form (a later issue).
 */
public class ActivityNewAdvertise extends FragmentActivity {

    public void onCitySelected(String value, String title) {
    }
}
