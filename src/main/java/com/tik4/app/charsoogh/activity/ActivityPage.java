package com.tik4.app.charsoogh.activity;


import androidx.fragment.app.FragmentActivity;

/**
 * A site page (a later issue).
 */
public class ActivityPage extends FragmentActivity {
}
