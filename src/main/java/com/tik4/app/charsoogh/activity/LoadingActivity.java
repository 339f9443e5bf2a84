package com.tik4.app.charsoogh.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.utils.AppPrefs;
import com.tik4.app.charsoogh.utils.General;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.AdvertiseListAdapter;

/**
 * The screens that show what the server answers. While a call runs they show the loading view,
 * a failed call shows the error view, whose retry calls reload, and an empty list shows the empty
 * view, as the fragments do. A screen posts its calls with load() and shows each answer in
 * onAnswer(); the layout (activity_loading unless the screen gives its own) holds those views.
 */
public abstract class LoadingActivity extends FragmentActivity {

    AppPrefs prefs;
    TextView titleView, textView;
    ImageView imageView;
    RecyclerView recyclerView;
    View loadingLayout, errorLayout, emptyView;
    CardView retryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        General.forceLocale(this);
        super.onCreate(savedInstanceState);
        // layout() runs before any lookup. Its layout may leave out recycler_main, which is
        // checked, but it must hold retry, whose listener is set without a check.
        setContentView(layout());
        prefs = new AppPrefs(this);
        titleView = findViewById(R.id.title_tv);
        textView = findViewById(R.id.text_tv);
        imageView = findViewById(R.id.image_iv);
        recyclerView = findViewById(R.id.recycler_main);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        }
        loadingLayout = findViewById(R.id.loading_ll);
        errorLayout = findViewById(R.id.error_ll);
        emptyView = findViewById(R.id.ll_no_item);
        retryButton = findViewById(R.id.retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
    }

    int layout() {
        return R.layout.activity_loading;
    }

    /**
     * Asks the server for everything the screen shows; the error view's retry runs it again.
     */
    abstract void reload();

    /**
     * Shows the answer to action: by default a list of adverts. A JSONException (an answer
     * without the expected keys, such as {"status":"false"}) shows the error view.
     */
    void onAnswer(String action, String response) throws JSONException {
        // A JSONException here, such as an object in place of an array, shows the error view
        // through load.
        showList(new JSONArray(response));
    }

    /**
     * Shows a list answer through adapterFor, or the empty view when it is empty.
     */
    void showList(JSONArray items) throws JSONException {
        // The layout must hold ll_no_item and recycler_main when this is used.
        emptyView.setVisibility(items.length() == 0 ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(items.length() == 0 ? View.GONE : View.VISIBLE);
        // The adapter is set even for an empty list, so stale rows from an earlier answer go away.
        recyclerView.setAdapter(adapterFor(items));
    }

    /**
     * The list's adapter for an answer: advert rows, unless the screen lists something else.
     */
    RecyclerView.Adapter<?> adapterFor(JSONArray items) throws JSONException {
        return new AdvertiseListAdapter(this, items);
    }

    /**
     * Posts action with the given fields, given as name, value pairs, under the loading view.
     */
    void load(final String action, final String... fields) {
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        StringRequest request = new StringRequest(Request.Method.POST, General.getInstance().getApiUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingLayout.setVisibility(View.GONE);
                        try {
                            // Only a JSONException is caught; any other exception from onAnswer is
                            // not turned into the error view.
                            onAnswer(action, response);
                        } catch (JSONException e) {
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                        // A stored colour that cannot be parsed leaves the button's colour as it
                        // was.
                        try {
                            // the stored colour has no leading '#'
                            retryButton.setCardBackgroundColor(Color.parseColor("#" + prefs.getPrimaryColor()));
                        } catch (IllegalArgumentException e) {
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", action);
                // fields must have an even length: a trailing name without a value throws. A field
                // named "action" would replace the action.
                for (int i = 0; i < fields.length; i += 2) {
                    params.put(fields[i], fields[i + 1]);
                }
                return params;
            }
        };
        // Not cached, so a retry always reaches the server.
        request.setShouldCache(false);
        General.getInstance().addToRequestQueue(request);
    }

    /**
     * The user's plan line from a getUserInfo answer: name, expiry and ads left, or "no plan".
     */
    String planText(JSONObject info) throws JSONException {
        // An empty plan means no plan. A missing plan, plan_expires or ads_left key throws.
        if (info.getString("plan").length() == 0) {
            return getString(R.string.no_plan);
        }
        return getString(R.string.plan_info, info.getString("plan"), info.getString("plan_expires"),
                info.getString("ads_left"));
    }
}
