package com.tik4.app.charsoogh.activity;


import androidx.fragment.app.FragmentActivity;

/**
 * A blog post (a later issue).
 */
public class ActivitySingleBlog extends FragmentActivity {
}
