/*
 * Tests word search against the stub server. A term typed in the home tab's search bar is passed
 * to a started SearchActivity, which lists the two matching ads. A keyboard search with no match
 * shows the empty view. With native graphics, the featured badge beside a long price and the five
 * bottom tab labels must each fit on one line.
 */
package com.tik4.app.charsoogh;

import static com.tik4.app.charsoogh.TestSupport.ids;
import static com.tik4.app.charsoogh.TestSupport.listed;
import static com.tik4.app.charsoogh.TestSupport.row;
import static com.tik4.app.charsoogh.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.activity.MainActivity;
import com.tik4.app.charsoogh.activity.SearchActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 13: search by words, from the home tab's fixed search bar or the main search button.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void homeSearchBarTermListsTheTwoToyotaAds() throws Exception {
        TestSupport.loadSettings("-1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.search_edt)).setText("toyota");
        main.findViewById(R.id.goForSearch).performClick();

        // The home search bar only starts SearchActivity; building it from the started intent
        // carries the typed term into the search.
        Intent opened = shadowOf(main).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, opened).setup().get();
        assertEquals(ids("1", "15"), listed(search));
    }

    @Test
    public void keyboardSearchWithoutMatchShowsTheEmptyView() throws Exception {
        TestSupport.loadSettings("1");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText box = search.findViewById(R.id.search_edt);
        box.setText("no such words");
        // Calling onEditorAction with IME_ACTION_SEARCH acts as a press of the keyboard's search
        // key.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        waitFor(() -> search.findViewById(R.id.ll_no_item).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.findViewById(R.id.recycler_main).getVisibility());
    }

    /**
     * At the default screen (320 dp wide) the "Featured" badge beside a long price, and the tab
     * labels, each stay on one line.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void featuredBadgeAndTabLabelsStayOnOneLine() throws Exception {
        // The NATIVE graphics mode set on this test measures text with real fonts, so getLineCount
        // reports the actual wrapping of each label.
        TestSupport.loadSettings("1");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_edt)).setText("Apartment");
        search.findViewById(R.id.search_btn).performClick();
        assertEquals(ids("4"), listed(search));
        View ad = row(search.findViewById(R.id.recycler_main), 0);
        assertEquals("12,000,000,000 Toman", ((TextView) ad.findViewById(R.id.price_tv)).getText().toString());
        // A line count of 1 means the badge still fits beside "12,000,000,000 Toman" without
        // wrapping.
        assertEquals(1, ((TextView) ad.findViewById(R.id.featured_title)).getLineCount());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] tabs = {R.id.tab_home, R.id.tab_category, R.id.new_ad_btn, R.id.tab_premium, R.id.tab_settings};
        for (int id : tabs) {
            assertEquals(1, ((TextView) main.findViewById(id)).getLineCount());
        }
    }
}
