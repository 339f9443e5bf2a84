/*
 * Checks the favourites screen reached from the settings tab. With no saved ids it shows its empty
 * view. After an id is stored in AppPrefs, a pause and resume makes the list show that single ad
 * and hide the empty view.
 */
package com.tik4.app.charsoogh;

import static com.tik4.app.charsoogh.TestSupport.row;
import static com.tik4.app.charsoogh.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.activity.ActivityFavorite;
import com.tik4.app.charsoogh.activity.MainActivity;
import com.tik4.app.charsoogh.utils.AppPrefs;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 11: the favourites screen lists the saved ads from their ids, or its empty view.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /**
     * Clicks through the settings tab to the favourites entry and asserts that the Intent targets
     * ActivityFavorite. It returns the controller rather than the activity so the caller can drive
     * pause and resume.
     */
    static ActivityController<ActivityFavorite> openFavorites(MainActivity main) {
        main.findViewById(R.id.tab_settings).performClick();
        main.findViewById(R.id.favorite_ll).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityFavorite.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityFavorite.class, intent).setup();
    }

    @Test
    public void savedIdsAreListedAndNoIdsShowTheEmptyView() throws Exception {
        MainActivity main = TestSupport.startMain("1").get();
        ActivityController<ActivityFavorite> favorites = openFavorites(main);
        View empty = favorites.get().findViewById(R.id.ll_no_item);
        assertEquals(View.VISIBLE, empty.getVisibility());

        // an ad saved meanwhile is listed when the screen comes back
        new AppPrefs(main).setFavoriteIds(new JSONArray().put("15"));
        // The id was written after the screen was created, so it is this pause and resume cycle
        // that has to pick it up.
        favorites.pause().resume();
        RecyclerView list = favorites.get().findViewById(R.id.recycler_main);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE + "|" + View.GONE, list.getVisibility() + "|" + empty.getVisibility());
        assertEquals("Toyota Camry hybrid", ((TextView) row(list, 0).findViewById(R.id.title_tv)).getText().toString());
    }
}
