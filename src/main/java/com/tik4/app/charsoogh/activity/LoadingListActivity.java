package com.tik4.app.charsoogh.activity;

import android.graphics.Color;
import android.view.View;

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

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import app.adapter.AdvertiseListAdapter;

/**
 * The shared part of the screens that list one call's answer (category archive, search, my ads,
 * the filter's fields), with the list views of premium_fragment included in their layouts: the
 * loading view while the call runs, the error view whose retry posts the call again, and the
 * empty view for an empty answer.
 */
public abstract class LoadingListActivity extends FragmentActivity {

    AppPrefs prefs;
    RecyclerView list;
    View loadingLayout, errorLayout, emptyView;
    CardView retryButton;

    /**
     * Finds the list views once the screen's layout is set.
     */
    void initList() {
        prefs = new AppPrefs(this);
        list = findViewById(R.id.recycler_main);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        loadingLayout = findViewById(R.id.loading_ll);
        errorLayout = findViewById(R.id.error_ll);
        emptyView = findViewById(R.id.ll_no_item);
        retryButton = findViewById(R.id.retry);
    }

    /**
     * Posts the call's fields and shows the answer, a JSON array, through adapterFor.
     */
    void load(final Map<String, String> params) {
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        StringRequest request = new StringRequest(Request.Method.POST, General.getInstance().getApiUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingLayout.setVisibility(View.GONE);
                        try {
                            JSONArray items = new JSONArray(response);
                            emptyView.setVisibility(items.length() == 0 ? View.VISIBLE : View.GONE);
                            list.setVisibility(items.length() == 0 ? View.GONE : View.VISIBLE);
                            list.setAdapter(adapterFor(items));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                        try {
                            // the stored colour has no leading '#'
                            retryButton.setCardBackgroundColor(Color.parseColor("#" + prefs.getPrimaryColor()));
                        } catch (IllegalArgumentException e) {
                        }
                        retryButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                load(params);
                            }
                        });
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        request.setShouldCache(false);
        General.getInstance().addToRequestQueue(request);
    }

    /**
     * The list's adapter for an answer: advert rows, unless the screen lists something else.
     */
    RecyclerView.Adapter<?> adapterFor(JSONArray items) throws JSONException {
        return new AdvertiseListAdapter(this, items);
    }
}
