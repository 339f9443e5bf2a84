package com.tik4.app.charsoogh.activity;


import androidx.fragment.app.FragmentActivity;

/**
 * A category's adverts (a later issue).
 */
public class ActivityCatArchive extends FragmentActivity {
}
