package com.tik4.app.charsoogh.activity;


import androidx.fragment.app.FragmentActivity;

/**
 * Membership plans (a later issue).
 */
public class PlansActivity extends FragmentActivity {

    public boolean bazaarLoggedIn;

    public void refreshPlans() {
    }

    public void refreshUserInfo() {
    }

    public void purchasePlan(int position) {
    }

    public void submitFreePlan(String planIndex) {
    }
}
