package com.tik4.app.charsoogh.activity;


import androidx.fragment.app.FragmentActivity;

/**
 * The user's profile (a later issue).
 */
public class ProfileActivity extends FragmentActivity {
}
