package com.tik4.app.charsoogh;

import static com.tik4.app.charsoogh.TestSupport.ids;
import static com.tik4.app.charsoogh.TestSupport.listed;
import static com.tik4.app.charsoogh.TestSupport.row;
import static com.tik4.app.charsoogh.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.activity.SearchActivity;
import com.tik4.app.charsoogh.activity.SortActivity;

import app.adapter.FilterFieldsAdapter;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

/**
 * Job 14: the search filter narrows a search by a category's field value and a location.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    /**
     * One server per class; every test here shares its data.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /**
     * Opens the filter from the search screen, picks the category at catPosition and waits for
     * its rowCount field rows.
     */
    static SortActivity openFilter(SearchActivity search, int catPosition, final int rowCount) throws Exception {
        search.findViewById(R.id.filter_btn).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(search).getNextStartedActivityForResult();
        // Built from the intent started for result, so it gets the extras the search screen sends.
        SortActivity sort = Robolectric.buildActivity(SortActivity.class, opened.intent).setup().get();
        ((Spinner) sort.findViewById(R.id.cat_spinner)).setSelection(catPosition);
        // Picking a category loads its field rows later, hence the wait for rowCount rows.
        RecyclerView fields = sort.findViewById(R.id.recycler_main);
        waitFor(() -> fields.getAdapter() != null && fields.getAdapter().getItemCount() == rowCount);
        return sort;
    }

    /**
     * Picks the city's location at position, applies the filter and hands its result to the
     * search screen, as the framework does; the fields sent.
     */
    static JSONObject apply(SearchActivity search, SortActivity sort, int location) throws Exception {
        sort.findViewById(R.id.location_btn).performClick();
        // The location picker is a dialog; the latest dialog is the one location_btn just opened.
        row(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerCity), location).performClick();
        sort.findViewById(R.id.apply_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(sort).getResultCode());
        Intent result = shadowOf(sort).getResultIntent();
        // The request intent is passed as the sort screen's own intent so the search screen
        // matches the result to its request.
        shadowOf(search).receiveResult(sort.getIntent(), Activity.RESULT_OK, result);
        return new JSONObject(result.getStringExtra("fields"));
    }

    @Test
    public void checkboxOptionAndLocationNarrowTheSearchAndNoneAnswersAreLeftOut() throws Exception {
        TestSupport.loadSettings("1");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search.findViewById(R.id.search_btn).performClick();
        // An empty search, with no filter, lists all 14 ads.
        assertEquals(14, listed(search).size());

        // all categories, Vehicles, Cars: fields year, gearbox, brand, options
        SortActivity sort = openFilter(search, 2, 4);
        // Row 3 is the options field; its children are not all checkboxes, so they are matched by
        // type and label.
        ViewGroup options = (ViewGroup) row(sort.findViewById(R.id.recycler_main), 3);
        for (int i = 0; i < options.getChildCount(); i++) {
            View box = options.getChildAt(i);
            if (box instanceof CheckBox && ((CheckBox) box).getText().toString().equals("Airbag")) {
                box.performClick();
            }
        }
        JSONObject sent = apply(search, sort, 0);
        // After the result the location button shows the picked location's name.
        assertEquals("Vanak", ((TextView) sort.findViewById(R.id.location_btn)).getText().toString());
        // the gearbox radio and the brand dropdown stay at "none": not sent
        assertEquals("{\"options\":\"Airbag\"}", sent.toString());
        assertEquals(ids("13"), listed(search));
    }

    @Test
    public void aTypedYearIsSentGroupedAndMatchesTheAdOfThatYearOnly() throws Exception {
        TestSupport.loadSettings("1");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Vehicles: fields year and gearbox; Narmak
        SortActivity sort = openFilter(search, 1, 2);
        ((EditText) row(sort.findViewById(R.id.recycler_main), 0).findViewById(1024)).setText("2017");
        // The typed 2017 is sent as "2,017", with digit grouping, and still matches ad 9.
        assertEquals("{\"year\":\"2,017\"}", apply(search, sort, 2).toString());
        assertEquals(ids("9"), listed(search));

        // Each opening builds a new SortActivity, so the second search is set up again from the
        // start.
        sort = openFilter(search, 1, 2);
        ((EditText) row(sort.findViewById(R.id.recycler_main), 0).findViewById(1024)).setText("1990");
        apply(search, sort, 2);
        // No ad has 1990 as its year, so the list is empty rather than unfiltered.
        assertEquals(ids(), listed(search));
    }

    /** A row's views that a scrolled list reuses for another row show and keep only that row's answer. */
    @Test
    public void reusedRowViewsShowAndKeepOnlyTheirNewRow() throws Exception {
        // The adapter is tested alone on a plain Activity; its values are handed to the check.
        FilterFieldsAdapter adapter = new FilterFieldsAdapter(Robolectric.buildActivity(Activity.class).setup().get(), TestSupport.reusedRows());
        TestSupport.checkReusedRows(adapter, adapter.getValues(), 1);
    }
}
