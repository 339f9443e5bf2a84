package com.tik4.app.charsoogh.activity;


import androidx.fragment.app.FragmentActivity;

/**
 * Edit ad form (a later issue).
 */
public class ActivityEditAdvertise extends FragmentActivity {

    public void onCitySelected(String value, String title) {
    }
}
