package com.tik4.app.charsoogh.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.okmelk.app.android.R;

import app.adapter.PlansAdapter;
import app.model.Plan;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import store.billing.StoreBilling;

/**
 * Membership plans: the user's current plan above the site's plans. PlansAdapter runs the buy
 * dialog, the coupon check and the order; where the Bazaar store app is installed it buys paid
 * plans through the store's billing service instead, whose login state is read at start.
 */
public class PlansActivity extends LoadingActivity {

    public boolean bazaarLoggedIn;
    List<Plan> plans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The store login is read once when the screen opens and is not read again while the
        // screen stays open.
        bazaarLoggedIn = StoreBilling.isLoggedIn();
        super.onCreate(savedInstanceState);
        titleView.setText(R.string.membership_plans);
        reload();
    }

    @Override
    void reload() {
        refreshUserInfo();
        refreshPlans();
    }

    public void refreshPlans() {
        load("getPlans", "userId", prefs.getUserId());
    }

    public void refreshUserInfo() {
        load("getUserInfo", "userId", prefs.getUserId());
    }

    /**
     * Buys a paid plan through the store. The store's stand-in takes no payment: it answers
     * unpaid, so no plan is ordered or activated.
     */
    public void purchasePlan(int position) {
        // The plan's index goes to the store. A false answer means unpaid, and nothing is ordered.
        if (!StoreBilling.purchase(plans.get(position).getPlanIndex())) {
            Toast.makeText(this, R.string.purchase_unpaid, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Orders a free plan without the buy dialog: with no coupon and no price the server
     * activates it at once, and both the current plan and the plans are loaded again.
     */
    public void submitFreePlan(String planIndex) {
        // An empty coupon is sent as the coupon field, as the buy dialog does for an order without
        // one.
        load("setPlanOrder", "planIndex", planIndex, "coupon", "", "userId", prefs.getUserId());
    }

    @Override
    void onAnswer(String action, String response) throws JSONException {
        if (action.equals("getUserInfo")) {
            textView.setText(planText(new JSONObject(response)));
        } else if (action.equals("getPlans")) {
            JSONArray array = new JSONArray(response);
            // A fresh list replaces the old one, so the adapter made below holds only this
            // answer's plans.
            plans = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                plans.add(new Plan(array.getJSONObject(i)));
            }
            recyclerView.setAdapter(new PlansAdapter(this, plans));
        } else {
            JSONObject obj = new JSONObject(response);
            // Status is compared as text, ignoring case. Any other value shows the server's msg
            // instead.
            if (obj.getString("status").equalsIgnoreCase("true")) {
                Toast.makeText(this, R.string.plan_activated, Toast.LENGTH_SHORT).show();
                // Both the current plan and the plan list are loaded again, so the new plan shows
                // at once.
                reload();
            } else {
                Toast.makeText(this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
