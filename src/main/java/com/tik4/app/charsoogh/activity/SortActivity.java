package com.tik4.app.charsoogh.activity;

import java.util.List;

import androidx.fragment.app.FragmentActivity;

/**
 * Search filters (a later issue).
 */
public class SortActivity extends FragmentActivity {

    public void selectLocation(List<String[]> all, String id) {
    }
}
