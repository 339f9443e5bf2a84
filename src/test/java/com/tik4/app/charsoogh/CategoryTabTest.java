/*
 * Walks the categories tab of the main screen. The top level shows three rows, and tapping the
 * first descends into Vehicles. From there "show all" and a leaf each start ActivityCatArchive
 * with a catId and a title. Back presses climb to the top level and then finish the activity.
 * assertArchive reads each started Intent from the shadow's queue, so each click has to be checked
 * before the next one launches something.
 */
package com.tik4.app.charsoogh;

import static com.tik4.app.charsoogh.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.activity.ActivityCatArchive;
import com.tik4.app.charsoogh.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 4: the categories tab drills down the tree, steps back, and "show all" opens the archive of
 * the level shown.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryTabTest {

    /**
     * Takes the next unread started Intent, so a call must follow the click it checks. It asserts
     * the archive screen, the category id extra and the title extra.
     */
    static void assertArchive(MainActivity main, String catId, String title) {
        Intent archive = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityCatArchive.class.getName(), archive.getComponent().getClassName());
        assertEquals(catId, archive.getStringExtra("catId"));
        assertEquals(title, archive.getStringExtra("title"));
    }

    @Test
    public void treeDrillsDownStepsBackAndShowsAllOfTheLevelShown() throws Exception {
        MainActivity main = TestSupport.startMain("1").get();
        main.findViewById(R.id.tab_category).performClick();
        View tab = main.getSupportFragmentManager().findFragmentByTag("category").getView();
        RecyclerView tree = tab.findViewById(R.id.recycler_category);
        assertEquals(3, tree.getAdapter().getItemCount());

        row(tree, 0).performClick();
        assertEquals("Cars", ((TextView) row(tree, 0).findViewById(R.id.title_cat)).getText().toString());
        assertEquals(main.getString(R.string.show_all_ads_custom_cat) + " Vehicles",
                ((TextView) tab.findViewById(R.id.show_all_tv)).getText().toString());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.card_back).getVisibility());
        tab.findViewById(R.id.show_all_cl).performClick();
        assertArchive(main, "10", "Vehicles");
        // a leaf opens its own archive
        row(tree, 0).performClick();
        assertArchive(main, "101", "Cars");

        // back steps up to the top level, then leaves the screen
        main.onBackPressed();
        assertEquals(3, tree.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.card_back).getVisibility());
        tab.findViewById(R.id.show_all_cl).performClick();
        // At the top level no category is shown, so "show all" sends the id -1 with the generic
        // show-all string as its title.
        assertArchive(main, "-1", main.getString(R.string.show_all_ads_of_cat));
        // The first back press only left Vehicles; this second one, made at the top level, must
        // finish MainActivity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
