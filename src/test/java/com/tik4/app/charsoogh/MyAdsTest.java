/*
 * Checks the my-ads screen against the stub server. With user "1" logged in it lists that user's
 * five ads, and picking a city in the city dialog narrows them. A city holding none of them shows
 * the empty view instead of the list.
 */
package com.tik4.app.charsoogh;

import static com.tik4.app.charsoogh.TestSupport.ids;
import static com.tik4.app.charsoogh.TestSupport.listed;
import static com.tik4.app.charsoogh.TestSupport.row;
import static com.tik4.app.charsoogh.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.activity.MyAdsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 19: my ads lists only the logged-in user's ads and narrows them by city.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAdsTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /**
     * Opens the city dialog from the city button and clicks the dialog's row at the given
     * position; row() scrolls to that row and waits until it is laid out.
     */
    private void pickCity(MyAdsActivity myAds, int row) throws Exception {
        myAds.findViewById(R.id.city_btn).performClick();
        row(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerCity), row).performClick();
    }

    @Test
    public void listsTheUsersAdsAndNarrowsThemByCity() throws Exception {
        TestSupport.loadSettings("1").setUserId("1");
        MyAdsActivity myAds = Robolectric.buildActivity(MyAdsActivity.class).setup().get();
        assertEquals(ids("1", "4", "10", "15", "20"), listed(myAds));

        // Row 2 of the dialog is Shiraz, which the button then shows, and only ads 15 and 20
        // remain.
        pickCity(myAds, 2);
        assertEquals("Shiraz", ((TextView) myAds.findViewById(R.id.city_btn)).getText().toString());
        assertEquals(ids("15", "20"), listed(myAds));

        // no ad of the user in Tabriz: the empty view
        pickCity(myAds, 3);
        // The empty view is awaited rather than checked at once because the narrowed list only
        // arrives with the answer delivered on the main looper.
        waitFor(() -> myAds.findViewById(R.id.ll_no_item).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, myAds.findViewById(R.id.recycler_main).getVisibility());
    }
}
