package com.tik4.app.charsoogh.activity;


import androidx.fragment.app.FragmentActivity;

/**
 * The advert screen (a later issue).
 */
public class ActivitySingleAdvertise extends FragmentActivity {

    public void submitReport(String reason) {
    }
}
