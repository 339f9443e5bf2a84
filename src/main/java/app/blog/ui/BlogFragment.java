/*
 * Shows a paged list of blog posts with a horizontal strip of blog categories, loading both from
 * the app's API with Volley POST requests. loadPosts asks for one page; its response either
 * rebuilds the whole screen through showContent when the page is 1, or appends to the current
 * adapter. The Paginate helper bound in showContent calls back into loadPosts as the user scrolls,
 * reading and writing the shared page, loading and reachedEnd fields. filterByCategory switches
 * catId and restarts from page 1, and responses for any other category are thrown away.
 */
package app.blog.ui;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.utils.AppPrefs;
import com.tik4.app.charsoogh.utils.General;

import app.adapter.BlogAdapter;
import app.adapter.CategoryAdapter;
import app.model.BlogCategory;
import com.paginate.Paginate;
import com.paginate.Paginate.Callbacks;
import com.paginate.recycler.RecyclerPaginate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogFragment extends Fragment {

    RecyclerView blogList;
    RecyclerView categoryList;
    LinearLayout errorLayout;
    LinearLayout loadingLayout;
    ProgressBar progressBar;
    TextView emptyText;
    AppPrefs settings;
    /**
     * Rebuilt by each showContent call; it stays bound to blogList until the next rebuild or an
     * empty first page.
     */
    private Paginate loadMoreHelper;
    /**
     * Number of the page last requested; starts at 1 and goes up by one for each onLoadMore.
     */
    private int page = 1;
    private boolean loading = false;
    /**
     * Set once a page comes back with fewer than 10 posts and cleared when page 1 is requested
     * again.
     */
    private boolean reachedEnd = false;
    /**
     * Holds only the posts of the most recent response, not every post loaded so far.
     */
    public JSONArray blogPosts;
    public JSONArray categories;
    public BlogAdapter blogAdapter;
    /**
     * Null means no category filter, so no catId parameter is sent.
     */
    public String catId = null;

    private void showContent() {

        // Loads the next page when the list is scrolled to its end
        Callbacks callbacks = new Callbacks() {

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

                // The page counter moves forward before the request is made, so the retry button
                // asks for this same page if the request fails.
                page++;
                loading = true;
                loadPosts(page,catId);
            }

        };

        // Detaching the old adapter and its endless-scroll helper first means a new category
        // starts with a fresh list instead of adding to the previous one.
        if (loadMoreHelper != null)
            loadMoreHelper.unbind();
        if (blogList.getAdapter() != null)
            blogList.setAdapter(null);

        if(blogPosts != null) {

            blogAdapter = new BlogAdapter(getActivity(),blogPosts);
            blogList.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity() , LinearLayoutManager.VERTICAL, false);
            blogList.setLayoutManager(mLayoutManager);
            blogList.setAdapter(blogAdapter);

            RecyclerPaginate.Builder builder = Paginate.with(blogList,callbacks);
            // Loading starts when the last visible item comes within one item of the end of the
            // list.
            builder.setLoadingTriggerThreshold(1);
            // Paginate adds a loading row at the bottom of the list while the next page is on its
            // way.
            builder.addLoadingListItem(true);

            loadMoreHelper = builder.build();

            if(blogPosts.length() == 0) {

                // An empty first page means there is nothing to page through, so the scroll helper
                // is detached and the empty message shows instead.
                loadMoreHelper.unbind();
                blogList.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }

        } else {

            blogList.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }

        // If categories is null or an entry has no id or name, the exception lands in the catch
        // below and the category strip is hidden.
        try {

            ArrayList<BlogCategory> blogCategories = new ArrayList<>();

            for(int i=0;i < categories.length();i++) {

                JSONObject jsonObject = categories.getJSONObject(i);

                BlogCategory cat = new BlogCategory(jsonObject.get("id").toString(),jsonObject.get("name").toString());

                blogCategories.add(cat);
            }

            if(blogCategories.size() == 0) {
                categoryList.setVisibility(View.GONE);
            }
            else {

                // The fragment is passed to the adapter, so a tap on a category can come back
                // through filterByCategory.
                CategoryAdapter categoryAdapter = new CategoryAdapter(getActivity(),blogCategories,this);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                categoryList.setLayoutManager(mLayoutManager);
                categoryList.setAdapter(categoryAdapter);
            }

        } catch (Exception e) {

            categoryList.setVisibility(View.GONE);
        }

    }


    /**
     * Swallows any exception, for example when the views are not yet inflated.
     */
    public void hideLoading() {

        try {

            errorLayout.setVisibility(View.GONE);

            loadingLayout.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    public void loadPosts(final int page, final String catId) {

        // Only a first page shows the full-screen loader; later pages use the loading row that
        // Paginate adds to the list.
        if (page == 1) {
            showLoading();
            reachedEnd = false;
        }

        // Set before the request is queued so Paginate does not ask for another page while this
        // one is pending.
        loading = true;

        StringRequest request = new StringRequest(Request.Method.POST, General.getInstance().getApiUrl(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        // A page of a category the user has since left is dropped.
                        if (!TextUtils.equals(catId, BlogFragment.this.catId)) return;

                        loading = false;

                        hideLoading();

                        try {

                            JSONObject result = new JSONObject(response);
                            blogPosts = result.getJSONArray("blog");

                            // For a first page the response also carries the category list, and
                            // the whole list is rebuilt with a new adapter.
                            if(page == 1) {

                                categories = result.getJSONArray("categories");

                                showContent();

                            } else {

                                try {

                                    // Later pages are appended to the existing adapter rather than
                                    // replacing it.
                                    blogAdapter.addItems(blogPosts);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // A page holding fewer than 10 posts is taken as the last one. For
                            // example, 7 posts stop further loading, while exactly 10 cause one
                            // more request, which may come back empty.
                            if(blogPosts.length() < 10) {

                                loadMoreHelper.setHasMoreDataToLoad(false);

                                reachedEnd = true;
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("BlogFragment",error.toString());
                        // The error view's retry asks for the failed page again.
                        loading = false;
                        errorLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                    }
                }

        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();

                params.put("action", "getBlogPosts");
                params.put("page", "" + page);
                // The page number is sent as a string form field, and catId is added only when a
                // category filter is set.
                if(catId != null) {

                    params.put("catId", catId);
                }

                return params;
            }
        };

        // Volley's response cache is turned off, so every page is fetched fresh from the server.
        request.setShouldCache(false);
        General.getInstance().addToRequestQueue(request);
    }

    public void filterByCategory(String catId,String title) {

        // catId is updated before the request goes out, so any late responses for the old category
        // fail the check in onResponse.
        this.catId = catId;
        // Resetting page to 1 means that, after this first page, scrolling asks for page 2 of the
        // new category.
        this.page = 1;
        loadPosts(1,catId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Created before the first load because showLoading reads the primary color from it.
        settings = new AppPrefs(getActivity());

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        blogList.setLayoutManager(mLayoutManager);

        // This vertical manager is replaced by a horizontal one when showContent fills the
        // category strip.
        RecyclerView.LayoutManager mLayoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        categoryList.setLayoutManager(mLayoutManager2);

        // The views are already set because onCreateView runs before onActivityCreated.
        loadPosts(1,catId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The resource configuration is forced to English, or else to Persian ("fa"), before
        // inflating, so the layout direction matches the app's default language.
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

        View rootView = inflater.inflate(R.layout.blog_fragment, container, false);

        blogList = rootView.findViewById(R.id.recycler_main);
        categoryList = rootView.findViewById(R.id.recyclerCat);
        errorLayout = rootView.findViewById(R.id.error_ll);
        loadingLayout = rootView.findViewById(R.id.loading_ll);
        progressBar = rootView.findViewById(R.id.progressBar);
        CardView retry = rootView.findViewById(R.id.retry);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries with the current page and category, which is the page that failed.
                loadPosts(page, catId);
            }
        });
        emptyText = rootView.findViewById(R.id.ll_no_item);

        return rootView;
    }

    public void showLoading() {

        try {

            errorLayout.setVisibility(View.GONE);

            loadingLayout.setVisibility(View.VISIBLE);

            // Progress tint lists are only available from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                // The stored color is used with a "#" prefix. If it does not parse,
                // Color.parseColor throws, the catch skips the tint, and the loader stays visible.
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor("#" + settings.getPrimaryColor())));
                progressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#" + settings.getPrimaryColor())));
            }

        } catch (Exception e) {
        }
    }

}
