/*
 * Exercises the home tab of MainActivity: the cached feed with its header row (slider and story
 * strip), paging with a failed page, and pull to refresh. It also covers the search bar, the top
 * menu chips and banner links, the chip title modes and the order of seen stories. Clicks are
 * checked through Intents read back from the activity's shadow, and links are resolved through the
 * package manager. The fragment is found by its "home" tag, and its adapter, feed and story fields
 * are read directly.
 */
package com.tik4.app.charsoogh;

import static com.tik4.app.charsoogh.TestSupport.row;
import static com.tik4.app.charsoogh.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.activity.ActivityBlog;
import com.tik4.app.charsoogh.activity.ActivityCatArchive;
import com.tik4.app.charsoogh.activity.ActivityFullWidthMapWeb;
import com.tik4.app.charsoogh.activity.MainActivity;
import com.tik4.app.charsoogh.activity.PinchZoom;
import com.tik4.app.charsoogh.activity.SearchActivity;
import com.tik4.app.charsoogh.utils.AppPrefs;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.adapter.StoryListAdapter;
import app.adapter.TopNavAdapter;
import app.blog.ui.HomeFragment;

/**
 * Jobs 2 and 3: the home tab and its top menu chips.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    static HomeFragment home(MainActivity main) {
        return (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("home");
    }

    /** Pulls the home list down, as the refresh layout does. */
    static void refresh(HomeFragment home) throws Exception {
        // Calling the listener held in the private mListener field, read by reflection, runs the
        // same onRefresh a pull gesture triggers. This depends on that field's name in the
        // library.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(home.getView().findViewById(R.id.swipeRefreshLayout))).onRefresh();
    }

    @Test
    public void homeShowsTheCachedFeedWithItsHeaderThenPagesRefreshesAndSearches() throws Exception {
        MainActivity main = TestSupport.startMain("1").get();
        HomeFragment home = home(main);
        RecyclerView list = home.getView().findViewById(R.id.recycler_main);
        // The 11 rows are the header row at position 0 plus the 10 ads of the cached feed.
        assertEquals(11, home.adapter.getItemCount());
        View header = row(list, 0);
        assertEquals(View.VISIBLE, header.findViewById(R.id.slider).getVisibility());
        assertEquals(4, ((RecyclerView) header.findViewById(R.id.story_recycler)).getAdapter().getItemCount());
        assertEquals(5, ((RecyclerView) home.getView().findViewById(R.id.top_home_recycler)).getAdapter().getItemCount());
        assertEquals("Toyota Corolla 2015, clean", ((TextView) row(list, 1).findViewById(R.id.title_tv)).getText().toString());

        // page 2 of city 1 holds its last 4 ads: a short page ends paging, so no loading row stays;
        // a page that failed is asked for again at the next scroll to the end
        AtomicBoolean pageFailed = TestSupport.failNext("getHomePosts");
        list.scrollToPosition(10);
        waitFor(pageFailed::get);
        // row(list, 0) is called between the two scrolls so that the second scroll to row 10 is a
        // fresh move to the end.
        row(list, 0);
        list.scrollToPosition(10);
        // 15 is the header, page 1's 10 ads and page 2's 4. Both the fragment's adapter and the
        // one attached to the list are checked.
        waitFor(() -> home.adapter.getItemCount() == 15 && list.getAdapter().getItemCount() == 15);

        // a pull to refresh, at the top of the list, starts over from the server's page 1; after a
        // failed one the list still pages
        row(list, 0);
        refresh(home);
        waitFor(() -> home.adapter.getItemCount() == 11);
        AtomicBoolean refreshFailed = TestSupport.failNext("getHomePosts");
        // After this failed refresh, a scroll to the end must still load page 2 and reach 15 rows.
        refresh(home);
        waitFor(refreshFailed::get);
        list.scrollToPosition(10);
        waitFor(() -> home.adapter.getItemCount() == 15);

        // the fixed search bar replaces the main search button and searches the typed term at once
        assertEquals(View.GONE, main.findViewById(R.id.search_btn).getVisibility());
        ((EditText) home.getView().findViewById(R.id.search_edt)).setText("toyota");
        home.getView().findViewById(R.id.goForSearch).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("toyota", search.getStringExtra("term"));
        assertEquals("true", search.getStringExtra("force"));
    }

    /** Without a cached feed the list is not built, and a pull to refresh still reloads. */
    @Test
    public void aRefreshWithoutACachedFeedStillReloads() throws Exception {
        // The stored home settings are rewritten without their "feed" key before MainActivity is
        // built, so the fragment starts with no cached feed.
        AppPrefs prefs = TestSupport.loadSettings("1");
        JSONObject settings = new JSONObject(prefs.getHomeJson());
        settings.remove("feed");
        prefs.setHomeJson(settings.toString());
        HomeFragment home = home(Robolectric.buildActivity(MainActivity.class).setup().get());
        refresh(home);
        // Only the fragment's feed field is checked; the refresh fills it with page 1's 10 ads.
        waitFor(() -> home.feed != null && home.feed.length() == 10);
    }

    @Test
    public void chipsAndBannersOpenTheirScreensInTheAppAndTheCityChipOpensThePicker() throws Exception {
        // The selected city name is stored before the main screen starts, because the fourth
        // chip's title "City : Tehran" is built from it.
        new AppPrefs(RuntimeEnvironment.getApplication()).setSelectedCityName("Tehran");
        MainActivity main = TestSupport.startMain("1").get();
        RecyclerView chips = home(main).getView().findViewById(R.id.top_home_recycler);
        String[] titles = {"Cars", "Blog archive", main.getString(R.string.full_map), "City : Tehran"};
        // Only the first three chips open screens. The fourth, the city chip, opens the picker
        // dialog instead and is tried last.
        Class<?>[] screens = {ActivityCatArchive.class, ActivityBlog.class, ActivityFullWidthMapWeb.class};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) row(chips, i).findViewById(R.id.title_tv)).getText().toString());
        }
        for (int i = 0; i < screens.length; i++) {
            row(chips, i).performClick();
            Intent link = shadowOf(main).getNextStartedActivity();
            // Each chip link must stay in the app: its Intent is bound to the app's package and
            // resolves to the expected activity.
            assertEquals(main.getPackageName(), link.getPackage());
            assertEquals(screens[i].getName(), main.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        }
        // a banner's in-app link opens here too
        ViewGroup pager = (ViewGroup) ((ViewGroup) row(home(main).getView().findViewById(R.id.recycler_main), 0)
                .findViewById(R.id.slider)).getChildAt(0);
        // The slider's first child holds the banner pages, which fill in later, so the test waits
        // for at least one before clicking.
        waitFor(() -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        Intent banner = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityCatArchive.class.getName(), main.getPackageManager().resolveActivity(banner, 0).activityInfo.name);

        row(chips, 3).performClick();
        Dialog picker = waitFor(ShadowDialog::getLatestDialog);
        RecyclerView cities = picker.findViewById(R.id.recyclerCity);
        assertEquals(4, cities.getAdapter().getItemCount());
        assertEquals(main.getString(R.string.all_of), ((TextView) row(cities, 0).findViewById(R.id.title_tv)).getText().toString());
    }

    @Test
    public void chipTitlesFollowTheCategoryNameMode() throws Exception {
        MainActivity main = TestSupport.startMain("1").get();
        AppPrefs prefs = new AppPrefs(main);
        // An adapter with no items is enough, since only resolveTitle is called. The mode is read
        // from the stored home settings on each call, so changing those settings between calls
        // changes the result.
        TopNavAdapter chips = new TopNavAdapter(main, new java.util.ArrayList<>());
        String[] modes = {"single_name", "top_parent", "full_name"};
        String[] expected = {"BMW", "Cars-BMW", "Cars-Sedan-BMW"};
        for (int i = 0; i < modes.length; i++) {
            prefs.setHomeJson(new JSONObject(prefs.getHomeJson()).put("category_name_mode", modes[i]).toString());
            // Depending on the mode, Cars-Sedan-BMW becomes its last part, its first part joined
            // to the last, or the whole name.
            assertEquals(expected[i], chips.resolveTitle("Cars-Sedan-BMW", "chr_cat://101"));
        }
        assertEquals("Cars-Sedan-BMW", chips.resolveTitle("Cars-Sedan-BMW", "https://example.com"));
    }

    @Test
    public void aTappedStoryIsSeenSortedLastAndANewStoryListResetsTheSeenOnes() throws Exception {
        ActivityController<MainActivity> controller = TestSupport.startMain("1");
        MainActivity main = controller.get();
        HomeFragment home = home(main);
        AppPrefs prefs = new AppPrefs(main);
        RecyclerView strip = row(home.getView().findViewById(R.id.recycler_main), 0).findViewById(R.id.story_recycler);
        StoryListAdapter stories = (StoryListAdapter) strip.getAdapter();
        String first = stories.stories.get(0).id;
        // Tapping the first story opens PinchZoom and records the story's id in the seen-stories
        // JSON object kept in AppPrefs.
        row(strip, 0).performClick();
        assertEquals(PinchZoom.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new JSONObject(prefs.getSeenStories()).has(first));

        // coming back, the seen story moves after the unseen ones
        controller.pause().resume();
        assertEquals(first, stories.stories.get(stories.stories.size() - 1).id);
        // Rebinding the header row rebuilds the story strip, and its first story must then be an
        // unseen one.
        home.adapter.notifyItemChanged(0);
        waitFor(() -> !((StoryListAdapter) ((RecyclerView) row(home.getView().findViewById(R.id.recycler_main), 0)
                .findViewById(R.id.story_recycler)).getAdapter()).stories.get(0).seen);

        // the server's stories changed (another first id): the seen map starts over
        prefs.setSavedStories("[{\"id\":\"other\"},{},{},{}]");
        // The saved list's first id now differs, so rebinding the header must reset the seen map
        // to an empty JSON object.
        home.adapter.notifyItemChanged(0);
        waitFor(() -> prefs.getSeenStories().equals("{}"));
    }
}
