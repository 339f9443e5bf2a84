package com.tik4.app.charsoogh.activity;


import androidx.fragment.app.FragmentActivity;

/**
 * Full-screen images (a later issue).
 */
public class PinchZoom extends FragmentActivity {
}
