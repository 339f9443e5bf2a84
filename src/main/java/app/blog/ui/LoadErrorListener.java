package app.blog.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A failed premium page shows the fragment's error view, whose retry asks for that page again.
 */
public class LoadErrorListener implements Response.ErrorListener {

    PremiumFragment fragment;
    int page;

    public LoadErrorListener(PremiumFragment fragment, int page) {
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The retry keeps this listener's page, so a later page that failed is asked for again,
        // not the first.
        fragment.showError(new Runnable() {
            @Override
            public void run() {
                fragment.loadPosts(page);
            }
        });
    }
}
