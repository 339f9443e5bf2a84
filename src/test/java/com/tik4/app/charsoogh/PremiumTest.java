package com.tik4.app.charsoogh;

import static com.tik4.app.charsoogh.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.blog.ui.LoadErrorListener;
import app.blog.ui.PremiumFragment;

/**
 * Job 5: the premium tab lists the featured ads page by page; a failed page shows the error view
 * whose retry loads it again.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    @Test
    public void featuredAdsShowAndAShortPageEndsPagingAndRetryReloadsAFailedPage() throws Exception {
        MainActivity main = TestSupport.startMain("1").get();
        main.findViewById(R.id.tab_premium).performClick();
        final PremiumFragment premium = (PremiumFragment) main.getSupportFragmentManager().findFragmentByTag("premium");
        final RecyclerView list = premium.getView().findViewById(R.id.recycler_main);
        // city 1 has 4 featured ads: one short page, so no loading row is left for a next page
        waitFor(() -> premium.adapter != null && premium.adapter.getItemCount() == 4);
        // This waits on the list's adapter too, not only the fragment's field, before the error
        // step.
        waitFor(() -> list.getAdapter().getItemCount() == 4);

        // A failure of page 1 is fed straight to the error listener, as a lost connection would
        // deliver it.
        new LoadErrorListener(premium, 1).onErrorResponse(new VolleyError());
        View error = premium.getView().findViewById(R.id.error_ll);
        assertEquals(View.VISIBLE, error.getVisibility());
        premium.getView().findViewById(R.id.retry).performClick();
        // Retry hides the error view and reloads page 1. The count is 4 again, not 8, so the old
        // rows are not kept alongside the new ones.
        waitFor(() -> error.getVisibility() == View.GONE && premium.adapter.getItemCount() == 4);
    }
}
