package com.tik4.app.charsoogh.activity;


import androidx.fragment.app.FragmentActivity;

/**
 * The user's adverts (a later issue).
 */
public class MyAdsActivity extends FragmentActivity {

    public void setCityFilter(String id, String name) {
    }

    public void loadAds(String cityId) {
    }
}
