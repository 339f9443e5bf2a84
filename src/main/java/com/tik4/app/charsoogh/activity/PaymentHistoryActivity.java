package com.tik4.app.charsoogh.activity;


import androidx.fragment.app.FragmentActivity;

/**
 * Payment history (a later issue).
 */
public class PaymentHistoryActivity extends FragmentActivity {
}
