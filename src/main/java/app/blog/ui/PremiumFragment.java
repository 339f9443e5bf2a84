/*
 * Shows premium listings in a paged vertical list, fetching every page, the first included, from
 * the API with a POST. onActivityCreated resets paging and calls loadPosts(1). The first response
 * builds the list and its paginator through initPremiumList, and later responses, triggered by the
 * paginator's onLoadMore, are appended to the adapter. The page, loading and reachedEnd fields are
 * shared between loadPosts, its callbacks and the paginator, while showLoading, hideLoading and
 * showError switch between the loading, error and list views.
 */
package app.blog.ui;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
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
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.okmelk.app.android.R;
import com.paginate.Paginate;
import com.paginate.recycler.RecyclerPaginate;
import com.tik4.app.charsoogh.utils.AppPrefs;
import com.tik4.app.charsoogh.utils.General;

import app.adapter.AdvertiseListAdapter;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class PremiumFragment extends Fragment {

    public AdvertiseListAdapter adapter;
    RecyclerView recyclerView;
    AppPrefs prefs;
    ProgressBar progressBar;
    LinearLayout errorLayout,loadingLayout;
    CardView retryButton;
    View emptyView;
    /*
    * Pagination
    * */
    private Paginate paginator;
    private int page = 1;
    private boolean loading = false;
    private boolean reachedEnd = false;
    /**
     * Holds only the most recent page's items; each response replaces it.
     */
    public JSONArray feed ;

    /**
     * Must run after feed holds the first page. Any existing adapter is removed first, so a
     * rebuilt list starts from page 1's items alone, and a new paginator is attached to it.
     */
    private void initPremiumList() {
        Paginate.Callbacks callbacks
                = new Paginate.Callbacks() {
            @Override
            public boolean isLoading() {
                return loading;
            }

            @Override
            public boolean hasLoadedAllItems() {
                return reachedEnd;
            }

            @Override
            public void onLoadMore() {
                page++;
                loading = true;
                loadPosts(page);
            }
        };

        if (recyclerView.getAdapter() != null){
            recyclerView.setAdapter(null);
        }

        adapter = new AdvertiseListAdapter(getActivity(), feed);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        final RecyclerPaginate.Builder builder = Paginate.with(
                recyclerView, callbacks);

        // More is requested when the user reaches the last item, with a loading row shown at the
        // bottom.
        builder.setLoadingTriggerThreshold(1);
        builder.addLoadingListItem(true);
        paginator = builder.build();

        // An empty first page detaches the paginator and shows the empty view instead of the list.
        if (feed.length() == 0){
            paginator.unbind();
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }


    /**
     * Page 1 shows the loading view and, on success, builds the list; later pages append to it. An
     * unreadable answer is passed as a ParseError to a LoadErrorListener, the same handler type
     * used for request errors, with this request's page number.
     */
    public void loadPosts(int page){
        if (page == 1)showLoading();
        loading = true;
        StringRequest request = new StringRequest(Request.Method.POST,
                General.getInstance().getApiUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading = false;
                        // Hidden before parsing, so the loading view goes away even when the
                        // answer turns out unreadable.
                        hideLoading();
                        try {
                            feed = new JSONArray(response);
                            if (page == 1) {
                                initPremiumList();
                            }else {
                                try {
                                    adapter.appendItems(feed);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Ten items count as a full page: an answer of four ends paging, an
                            // answer of ten leaves it open.
                            if (feed.length() < 10){
                                paginator.setHasMoreDataToLoad(false);
                                reachedEnd = true;
                            }
                        } catch (JSONException e) {
                            // An unreadable answer shows the error view, as a failed request does.
                            e.printStackTrace();
                            new LoadErrorListener(PremiumFragment.this, page).onErrorResponse(new ParseError(e));
                        }
                    }
                }, new LoadErrorListener(this, page)) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action","getPremiumPosts");
                params.put("page",""+page);
                params.put("city",prefs.getCityId());
                return params;
            }

        };
        request.setShouldCache(false);
        General.getInstance().addToRequestQueue(request);
    }

    public PremiumFragment() {
    }


    /**
     * Shows the error layout in place of the loading one and makes the retry button run retry. Any
     * exception, such as an unparsable stored color or views not yet bound, is swallowed, leaving
     * the views as changed up to that point.
     */
    public void showError(final Runnable retry) {
        try {
            errorLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            retryButton.setCardBackgroundColor(Color.parseColor("#" + prefs.getPrimaryColor()));
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retry.run();
                }
            });
        }catch (Exception e){

        }
    }

    /**
     * Hides both the error and loading layouts, leaving the list or the empty view in sight;
     * exceptions are ignored as in showError.
     */
    public void hideLoading(){
        try {
            errorLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        }catch (Exception e){

        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prefs = new AppPrefs(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // A new view has no list yet, so paging starts over at page 1, which builds it.
        page = 1;
        reachedEnd = false;
        loadPosts(page);
    }
    public void showLoading(){
        try {
            errorLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            // Tinting the progress bar needs API level 21, so older devices keep its default
            // color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressBar.setIndeterminateTintList(
                        ColorStateList.valueOf(Color.parseColor("#" + prefs.getPrimaryColor())));
                progressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#" + prefs.getPrimaryColor())));
            }
        }catch (Exception e){

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Configuration config = getResources().getConfiguration();
        // A default language other than "en" selects the fa locale and its layout direction before
        // the layout is inflated; "en" uses English.
        if (!getResources().getString(R.string.DEFULT_LANG).equalsIgnoreCase("en")) {
            config.setLayoutDirection(new Locale("fa"));
            config.setLocale(new Locale("fa"));
        } else {
            config.setLayoutDirection(Locale.ENGLISH);
            config.setLocale(Locale.ENGLISH);
        }
        getResources().updateConfiguration(config, dm);
        View v = inflater.inflate(R.layout.premium_fragment, container, false);
        recyclerView = v.findViewById(R.id.recycler_main);
        errorLayout = v.findViewById(R.id.error_ll);
        loadingLayout = v.findViewById(R.id.loading_ll);
        progressBar = v.findViewById(R.id.progressBar);
        retryButton = v.findViewById(R.id.retry);
        emptyView = v.findViewById(R.id.ll_no_item);

        return v;
    }


}
