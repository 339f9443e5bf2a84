/*
 * Shows the home feed in a paged vertical list, with header banners and a horizontal row of
 * top-menu links, plus an optional fixed search bar. onCreateView binds the views and sets the
 * locale. onActivityCreated then shows a preview from the cached home JSON and calls loadPosts(1),
 * which rebuilds the list from that same cache through initHomeList and attaches the paginator.
 * Later pages come from the API with a POST each as the user scrolls, and pull-to-refresh reloads
 * page 1 from the server through refreshPosts. The fields page, loading and reachedEnd are shared
 * by all these paths and by the paginator's callbacks.
 */
package app.blog.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baoyz.widget.PullRefreshLayout;
import com.okmelk.app.android.R;
import com.paginate.Paginate;
import com.paginate.recycler.RecyclerPaginate;
import com.tik4.app.charsoogh.activity.MainActivity;
import com.tik4.app.charsoogh.activity.SearchActivity;
import com.tik4.app.charsoogh.utils.AppPrefs;
import com.tik4.app.charsoogh.utils.General;
import com.tik4.app.charsoogh.utils.RecyclerTouch;

import app.adapter.AdvertiseAdapter;
import app.adapter.TopNavAdapter;
import app.classifieds.core.main.model.BannerItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    /**
     * Created by initHomeList and null until then, which is why refreshPosts checks it before use.
     */
    public AdvertiseAdapter adapter;
    RecyclerTouch recyclerView;
    AppPrefs prefs;
    LinearLayout searchLayout,parentLayout;
    PullRefreshLayout refreshLayout;
    private View emptyView;
    /*
     * Pagination
     * */
    private Paginate paginator;
    /**
     * Last page number requested; onLoadMore raises it before each request and failed requests
     * lower it back.
     */
    private int page = 1;
    /**
     * True while a page request is in flight; the paginator reads it through isLoading and does
     * not start a second load meanwhile.
     */
    private boolean loading = false;
    /**
     * Set once an answer holds fewer than ten items; the paginator then stops calling onLoadMore
     * until a refresh clears it.
     */
    private boolean reachedEnd = false;
    /**
     * Holds only the latest parsed page, not the whole list: each response replaces it before its
     * items reach the adapter.
     */
    public JSONArray feed ;
    RecyclerView topRecycler;

    /**
     * Builds the home adapter from feed and the stored banners, sets it on the list, and attaches
     * a paginator whose callbacks call loadPosts for pages after the first. Callers must set feed
     * first, since its length is read at the end.
     */
    private void initHomeList() {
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
                // Raising page before the request means a page-3 load that fails puts page back to
                // 2, so the next scroll to the end asks for page 3 again.
                page++;
                loading = true;
                loadPosts(page);
            }
        };

        // Banners whose image is empty or "false", compared without case, are skipped. A malformed
        // entry throws and ends the loop, keeping the banners read before it; an unreadable banner
        // string leaves the list empty.
        List<BannerItem> banners = new ArrayList<>();
        try {
            JSONArray bannerArray = new JSONArray(prefs.getHomeBanners());
            for (int i = 0; i < bannerArray.length(); i++) {
                JSONObject jsonObject = bannerArray.getJSONObject(i);
                String imageUrl = jsonObject.get("image").toString();
                if ( !imageUrl.equalsIgnoreCase("") && !imageUrl.equalsIgnoreCase("false"))
                    banners.add(new BannerItem(imageUrl, jsonObject.get("link").toString()));
            }
        }catch (Exception e){

        }
        adapter = new AdvertiseAdapter(getActivity(), feed, banners);
        adapter.setHomeMode(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        final RecyclerPaginate.Builder builder = Paginate.with(
                recyclerView, callbacks);

        // Loading starts when the user scrolls within five items of the end, and a loading row is
        // shown at the bottom while it runs.
        builder.setLoadingTriggerThreshold(5);
        builder.addLoadingListItem(true);
        paginator = builder.build();

        // An empty first page leaves nothing to page through, so the paginator is detached and the
        // list hidden.
        if (feed.length() == 0){
            paginator.unbind();
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the horizontal top row with {title, value} pairs in the stored order. Values holding
     * the full-map marker get the localized full-map title, blog-archive values get the stored
     * archive title, and all others keep their own title. A parse failure keeps the pairs added so
     * far; with no stored links the row gets an empty adapter.
     */
    private void loadTopMenu(){
        List<String[]> chips = new ArrayList<>();

        //add more links
        if (prefs.getTopMenuLinks().length() > 0) {
            try {
                JSONArray jsonArray = prefs.getTopMenuLinks();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String title = jsonObject.get("title").toString();
                    String value = jsonObject.get("value").toString();
                    if (value.contains("chr_full_map://chr_internal")){
                        String[] s = {getString(R.string.full_map),value};
                        chips.add(s);
                    }else if (value.contains("chr_blog_archive://")){
                        String[] s = {prefs.getBlogArchiveTitle(),value};
                        chips.add(s);
                    }else {
                        String[] s = {title,value};
                        chips.add(s);
                    }
                }
            } catch (Exception e) {
            }
        }

        TopNavAdapter topNavAdapter = new TopNavAdapter(getActivity(), chips);
        topRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        topRecycler.setAdapter(topNavAdapter);

    }

    /**
     * Page 1 is read from the cached home JSON and rebuilds the top menu and the list; any other
     * page is fetched from the API and appended. The page parameter shadows the field, which is
     * why the callbacks write HomeFragment.this.page.
     */
    public void loadPosts(int page) {
        if (page == 1){
            // the first page comes from the cached home data
            loadTopMenu();
            try {
                // A fresh AppPrefs here shadows the field, so this path does not rely on the field
                // having been set.
                AppPrefs prefs = new AppPrefs(getActivity());
                JSONObject jsonObject = new JSONObject(prefs.getHomeJson());

                // If the cache is unreadable or has no "feed" array, the exception is swallowed
                // and no list or paginator is built, leaving whatever preview was shown.
                feed = jsonObject.getJSONArray("feed");
                initHomeList();
            }catch (Exception e){

            }
        }else {
            loading = true;
            StringRequest request = new StringRequest(Request.Method.POST,
                    General.getInstance().getApiUrl(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            loading = false;
                            try {
                                feed = new JSONArray(response);
                            } catch (JSONException e) {
                                // An unreadable page counts as not loaded, so it is asked for again.
                                e.printStackTrace();
                                HomeFragment.this.page--;
                                return;
                            }
                            try {
                                adapter.addAdverts(feed);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Ten items count as a full page: an answer of seven ends paging,
                            // while exactly ten lets the next scroll ask for another page, which
                            // may come back empty.
                            if (feed.length() < 10){
                                paginator.setHasMoreDataToLoad(false);
                                reachedEnd = true;
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("HomeFragment",error.toString());
                    // The failed page is asked for again on the next scroll to the end.
                    loading = false;
                    HomeFragment.this.page--;
                }
            }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", "getHomePosts");
                    params.put("page", "" + page);
                    params.put("city", prefs.getCityId());
                    return params;
                }

            };
            // Volley does not cache these responses, so each page is fetched fresh.
            request.setShouldCache(false);
            General.getInstance().addToRequestQueue(request);
        }
    }
    /**
     * Reloads `page` from the server and replaces the adapter's items. Without the list that
     * initHomeList builds, there is no adapter or paginator to update, and they are skipped.
     */
    void refreshPosts(int page){

        // Marking a load in progress and clearing reachedEnd first keeps the paginator from asking
        // for more while the refresh runs, and re-enables paging if an earlier answer had ended
        // it.
        loading = true;
        if (paginator != null) paginator.setHasMoreDataToLoad(true);
        reachedEnd = false;
        refreshLayout.setRefreshing(true);
        StringRequest request = new StringRequest(Request.Method.POST,
                General.getInstance().getApiUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading = false;
                        refreshLayout.setRefreshing(false);
                        try {
                            feed = new JSONArray(response);
                        } catch (JSONException e) {
                            // An unreadable answer leaves the list as it is.
                            e.printStackTrace();
                            return;
                        }
                        try {
                            // The host is told the refresh finished only when it is a
                            // MainActivity; other hosts are skipped.
                            if (getActivity() instanceof MainActivity) {
                                ((MainActivity) getActivity()).onHomeRefreshed(true);
                            }
                        }catch (Exception e){

                        }
                        try {
                            // Unlike paging, this replaces the adapter's items with the new page
                            // instead of appending.
                            if (adapter != null) adapter.updateAdverts(feed);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (feed.length() < 10){
                            if (paginator != null) paginator.setHasMoreDataToLoad(false);
                            reachedEnd = true;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("HomeFragment",error.toString());
                // The spinner is stopped and paging may go on. The current list stays as it is.
                loading = false;
                refreshLayout.setRefreshing(false);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action","getHomePosts");
                params.put("page",""+page);
                params.put("city",prefs.getCityId());
                return params;
            }

        };
        request.setShouldCache(false);
        General.getInstance().addToRequestQueue(request);
    }

    public HomeFragment() {

    }





    /**
     * Order matters: prefs is set before anything reads it, the cached preview is shown, the
     * refresh listener is set, and only then does loadPosts(page) replace the preview with the
     * pageable list built from the same cache.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prefs = new AppPrefs(getActivity());
        try {
            JSONObject jsonObject = new JSONObject(prefs.getHomeJson());
            JSONArray cachedFeed = jsonObject.getJSONArray("feed");

            List<BannerItem> banners = new ArrayList<>();
            try {
                JSONArray bannerArray = new JSONArray(prefs.getHomeBanners());
                for (int i = 0; i < bannerArray.length(); i++) {
                    JSONObject banner = bannerArray.getJSONObject(i);
                    String imageUrl = banner.get("image").toString();
                    if ( !imageUrl.equalsIgnoreCase("") && !imageUrl.equalsIgnoreCase("false"))
                        banners.add(new BannerItem(imageUrl, banner.get("link").toString()));
                }
            }catch (Exception e){

            }
            // A non-empty cache gets a plain preview adapter without home mode or paging; an empty
            // one hides the list and shows the empty view. A cache without a "feed" array skips
            // both branches.
            if (cachedFeed.length() > 0) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                AdvertiseAdapter previewAdapter = new AdvertiseAdapter(getActivity(), cachedFeed, banners);
                recyclerView.setAdapter(previewAdapter);
            } else{
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes the next scroll to the end request page 2.
                page = 1;
                refreshPosts(page);
            }
        });
        loadPosts(page);
        // The fixed search bar is shown only when the stored state is "on", compared without case.
        if (prefs.getFixedSearchState().equalsIgnoreCase("on")) {
            searchLayout.setVisibility(View.VISIBLE);
            // The parent takes focus before its children, so the search field is not focused when
            // the screen opens.
            parentLayout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            final EditText searchEdit = searchLayout.findViewById(R.id.search_edt);
            CardView searchButton = searchLayout.findViewById(R.id.goForSearch);
            // The stored primary color is a hex string without the leading #, which is added here.
            searchButton.setCardBackgroundColor(Color.parseColor("#" + prefs.getPrimaryColor()));
            searchLayout.findViewById(R.id.goForSearch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getContext(), SearchActivity.class);
                    i.putExtra("term", searchEdit.getText().toString());
                    i.putExtra("force","true");
                    startActivity(i);
                }
            });
            // The cast throws for a host that is not a MainActivity, and that exception is
            // ignored.
            try {
                ((MainActivity) getContext()).onFixedSearchShown();
            }catch (Exception e){

            }
            searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // The keyboard's search action reuses the button's click handler, so both
                    // start the same search.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        searchLayout.findViewById(R.id.goForSearch).callOnClick();
                        handled = true;
                    }
                    return handled;
                }
            });
        } else {
            searchLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        prefs = new AppPrefs(getActivity());
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Configuration config = getResources().getConfiguration();
        // Any default language other than "en" switches the resources to the fa locale and its
        // layout direction; "en" uses English. The configuration is updated before inflating, so
        // the layout is built with that direction.
        if (!getResources().getString(R.string.DEFULT_LANG).equalsIgnoreCase("en")) {
            config.setLayoutDirection(new Locale("fa"));
            config.setLocale(new Locale("fa"));
        } else {
            config.setLayoutDirection(Locale.ENGLISH);
            config.setLocale(Locale.ENGLISH);
        }
        getResources().updateConfiguration(config, dm);
        View v = inflater.inflate(R.layout.home_fragment, container, false);
        recyclerView = v.findViewById(R.id.recycler_main);
        searchLayout = v.findViewById(R.id.ll_fix_search);
        topRecycler = v.findViewById(R.id.top_home_recycler);
        refreshLayout = v.findViewById(R.id.swipeRefreshLayout);
        emptyView = v.findViewById(R.id.ll_no_item);
        parentLayout = v.findViewById(R.id.parent_layout);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }



}
