/*
 * Lists the user's plan orders from getPaymentHistory; each row of the answer becomes a Payment
 * for PaymentHistoryAdapter. LoadingActivity handles the loading, error and empty views.
 */
package com.tik4.app.charsoogh.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.okmelk.app.android.R;

import app.adapter.PaymentHistoryAdapter;
import app.model.Payment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's plan orders, newest first, with their status and the site's comments on them.
 */
public class PaymentHistoryActivity extends LoadingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText(R.string.payment_history);
        // First load; the error view's retry calls reload again.
        reload();
    }

    @Override
    void reload() {
        load("getPaymentHistory", "userId", prefs.getUserId());
    }

    @Override
    RecyclerView.Adapter<?> adapterFor(JSONArray array) throws JSONException {
        List<Payment> payments = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            // A row without any of these five keys throws a JSONException, which LoadingActivity's
            // load turns into the error view; a missing comments array gives null instead.
            payments.add(new Payment(o.getString("amount"), o.getString("plan_name"), o.getString("ad_title"),
                    o.getString("date"), o.getString("status"), o.optJSONArray("comments")));
        }
        return new PaymentHistoryAdapter(this, payments);
    }
}
