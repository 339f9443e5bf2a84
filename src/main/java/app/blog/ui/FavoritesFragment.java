/*
 * Shows the user's favorite ads, fetched from the API by the ids kept in AppPrefs and filtered by
 * the saved city. loadFavorites runs on every onResume. With no stored ids it shows the empty view
 * without a request; otherwise it toggles between loading, error, empty and list states. On a
 * failed request it shows the error view with a retry that calls loadFavorites again.
 */
package app.blog.ui;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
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

import app.adapter.AdvertiseListAdapter;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class FavoritesFragment extends Fragment {

    RecyclerView favList;
    LinearLayout errorLayout;
    LinearLayout loadingLayout;
    CardView retryCard;
    ProgressBar progressBar;
    View emptyView;

    /**
     * Created in onActivityCreated, which runs before onResume calls loadFavorites.
     */
    AppPrefs settings;

    private void loadFavorites() {
        try {

            // With no stored favorites no request is made and the empty view shows right away.
            if(settings.getFavoriteIds().length() > 0) {
                showLoading();

                StringRequest request = new StringRequest(Request.Method.POST, General.getInstance().getApiUrl(),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                hideLoading();

                                try {

                                    // The response is expected to be a JSON array of ads; an empty
                                    // array shows the empty view.
                                    JSONArray result = new JSONArray(response);

                                    if(result.length() == 0) {
                                        emptyView.setVisibility(View.VISIBLE);
                                        favList.setVisibility(View.GONE);

                                    } else {

                                        // An earlier empty load may have left the list hidden.
                                        emptyView.setVisibility(View.GONE);
                                        favList.setVisibility(View.VISIBLE);
                                        // A fresh layout manager and adapter are set on each
                                        // successful load, replacing the previous list.
                                        RecyclerView.LayoutManager mLayoutManager0 = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                                        favList.setLayoutManager(mLayoutManager0);

                                        AdvertiseListAdapter adapter = new AdvertiseListAdapter(getActivity(), result);
                                        favList.setAdapter(adapter);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();

                                }
                            }
                        },
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {

                                // The loader is hidden first, then the error view is shown with a
                                // retry that repeats the whole load.
                                hideLoading();

                                showError(new Runnable() {
                                    @Override
                                    public void run() {

                                        loadFavorites();
                                    }
                                });
                            }
                        }

                ) {

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {

                        Map<String, String> params = new HashMap<>();

                        params.put("action", "getFavorite");

                        params.put("city", settings.getCityId());

                        try {
                            // The favorite ids are sent as the string form of the stored value.
                            params.put("ids", settings.getFavoriteIds().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return params;
                    }
                };

                // Volley's cache is turned off so changes to the favorites are picked up each
                // time.
                request.setShouldCache(false);
                General.getInstance().addToRequestQueue(request);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                favList.setVisibility(View.GONE);
            }

        } catch (Exception e) {
        }
    }

    public void hideLoading() {

        try {
            errorLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }
    }

    /**
     * The click listener is replaced on each call, so only the latest retry action runs.
     */
    public void showError(final Runnable retry) {

        try {
            errorLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);

            // The retry card takes the app's primary color with a "#" prefix.
            retryCard.setCardBackgroundColor(Color.parseColor("#" + settings.getPrimaryColor()));

            retryCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retry.run();
                }
            });
        } catch (Exception e) {
        }

    }

    public void showLoading() {

        try {
            errorLayout.setVisibility(View.GONE);

            loadingLayout.setVisibility(View.VISIBLE);

            // Progress tint lists are only available from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor("#" + settings.getPrimaryColor())));
                progressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#" + settings.getPrimaryColor())));
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        settings = new AppPrefs(getActivity());

        RecyclerView.LayoutManager mLayoutManager0 = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        favList.setLayoutManager(mLayoutManager0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Forces English or Persian ("fa") resources and layout direction before the layout is
        // inflated.
        if(getResources().getString(R.string.DEFULT_LANG).equalsIgnoreCase("en")) {

            Configuration config = getResources().getConfiguration();

            config.setLayoutDirection(Locale.ENGLISH);
            config.setLocale(Locale.ENGLISH);
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        else {

            Configuration config = getResources().getConfiguration();

            config.setLayoutDirection(new Locale("fa"));
            config.setLocale(new Locale("fa"));

            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }

        View rootView = inflater.inflate(R.layout.fav_fragment, container, false);

        favList = rootView.findViewById(R.id.recycler_main);
        errorLayout = rootView.findViewById(R.id.error_ll);
        loadingLayout = rootView.findViewById(R.id.loading_ll);
        retryCard = rootView.findViewById(R.id.retry);
        progressBar = rootView.findViewById(R.id.progressBar);
        emptyView = rootView.findViewById(R.id.ll_no_item);

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume picks up favorites added or removed while the fragment was off
        // screen.
        loadFavorites();
    }
}
