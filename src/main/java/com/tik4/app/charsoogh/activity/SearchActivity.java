package com.tik4.app.charsoogh.activity;


import androidx.fragment.app.FragmentActivity;

/**
 * Search (a later issue).
 */
public class SearchActivity extends FragmentActivity {
}
