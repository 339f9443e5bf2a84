package com.tik4.app.charsoogh.activity;

import java.util.List;

import androidx.fragment.app.FragmentActivity;

/**
 * The full map (a later issue).
 */
public class ActivityFullWidthMapWeb extends FragmentActivity {

    public void onCitySelected(List<String[]> all, String id) {
    }

    public void onLocationSelected(List<String[]> all, String id) {
    }
}
