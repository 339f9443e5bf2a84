/*
 * Covers posting a new ad, from MainActivity's button through the category picker, and editing
 * one's own ad. Each case is checked both on the form and in what the server then stores, along
 * with how FieldsAdapter keeps field values as boxes are clicked. The fields helper waits for the
 * form's adapter and lays out its last row, so rows can be read by index. Stored ads are read back
 * with TestSupport.post calls to the getMyAds and getSinglePost actions. Photos are supplied as
 * PNG bytes from png(), either through a recorded picker result or base64-encoded in a seeded ad.
 */
package com.tik4.app.charsoogh;

import static com.tik4.app.charsoogh.TestSupport.row;
import static com.tik4.app.charsoogh.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.activity.ActivityEditAdvertise;
import com.tik4.app.charsoogh.activity.ActivityNewAdvertise;
import com.tik4.app.charsoogh.activity.ActivitySelectCategory;
import com.tik4.app.charsoogh.activity.ActivitySingleAdvertise;
import com.tik4.app.charsoogh.activity.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.List;

import app.adapter.FieldsAdapter;
import app.model.FormField;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 17 (post an ad) and 18 (edit one's own ad), and the field rules the form rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertiseFormTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /**
     * Draws a 200 by 100 ARGB bitmap and compresses it to PNG. The quality argument of 100 has no
     * effect on PNG.
     */
    static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Set anew before each test by loggedIn, and used to post and read back this user's ads.
     */
    String userId;

    /** A new user (so the seeded users' ads stay as they are) with the settings loaded. */
    @Before
    public void loggedIn() throws Exception {
        userId = TestSupport.newUser();
        TestSupport.loadSettings("3").setUserId(userId);
    }

    /** The form's field list, its rows laid out (so bound); a row's input has the id 1024 + row. */
    static RecyclerView fields(Activity form) throws Exception {
        RecyclerView list = form.findViewById(R.id.recycler_fields);
        // The adapter is attached only after the category's fields arrive, so the list is polled
        // until it has one.
        waitFor(() -> list.getAdapter() != null);
        // Fetching the last row makes it laid out, so every row has been bound before callers read
        // views or values. The returned view is discarded.
        row(list, list.getAdapter().getItemCount() - 1);
        return list;
    }

    @Test
    public void postsAnAdFromTheNewAdButton() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.new_ad_btn).performClick();
        ActivitySelectCategory select = Robolectric.buildActivity(ActivitySelectCategory.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView tree = select.findViewById(R.id.recycler_category);
        View back = select.findViewById(R.id.back_tv);
        // Opening the first top category shows its two children. Back returns to the three top
        // categories and hides itself, and two more clicks on row 0 pick a leaf, which finishes
        // the picker.
        row(tree, 0).performClick();
        assertEquals(2, tree.getAdapter().getItemCount());
        back.performClick();
        assertEquals(3, tree.getAdapter().getItemCount());
        assertEquals(View.GONE, back.getVisibility());
        row(tree, 0).performClick();
        row(tree, 0).performClick();
        assertTrue(select.isFinishing());

        // Cars: Vehicles' year and gearbox rows, then its own brand and options
        ActivityNewAdvertise form = Robolectric.buildActivity(ActivityNewAdvertise.class,
                shadowOf(select).getNextStartedActivity()).setup().get();
        RecyclerView fields = fields(form);
        // Row order used below: 0 is the year number input, 1 the gearbox radio, 2 the brand
        // spinner and 3 the options checkboxes.
        assertEquals(4, fields.getAdapter().getItemCount());
        String title = "Test car " + System.nanoTime();
        ((EditText) form.findViewById(R.id.title_et)).setText(title);
        ((EditText) form.findViewById(R.id.price_et)).setText("900");
        ((RadioGroup) row(fields, 1).findViewById(R.id.radioGroup)).getChildAt(1).performClick();
        ((ViewGroup) row(fields, 3)).getChildAt(2).performClick();
        // Sending while the required year is still empty must colour that row's title red and
        // never show the loading view.
        form.findViewById(R.id.send_btn).performClick();
        assertEquals(Color.RED, ((TextView) row(fields, 0).findViewById(R.id.title_tv)).getCurrentTextColor());
        assertEquals(View.GONE, form.findViewById(R.id.loading_ll).getVisibility());

        ((EditText) row(fields, 0).findViewById(1024)).setText("2015");
        ((Spinner) row(fields, 2).findViewById(1026)).setSelection(2);
        // The city dialog filters by the typed text. The first match is chosen and then shown in
        // city_tv.
        form.findViewById(R.id.city_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText_dialog)).setText("tab");
        row(dialog.findViewById(R.id.recyclerCity), 0).performClick();
        assertEquals("Tabriz", ((TextView) form.findViewById(R.id.city_tv)).getText().toString());
        ((Spinner) form.findViewById(R.id.location_spinner)).setSelection(1);
        // two photos picked, the first removed again
        for (int i = 0; i < 2; i++) {
            // Each click starts a GET_CONTENT picker for a result. The test registers PNG bytes
            // under a content URI and returns that URI as a picker would.
            form.findViewById(R.id.add_image_btn).performClick();
            Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            Uri uri = Uri.parse("content://photos/" + i);
            shadowOf(form.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png()));
            shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        }
        RecyclerView images = form.findViewById(R.id.recycler_images);
        // Deleting the first picked image leaves one, which is why the stored gallery below has
        // length 1.
        row(images, 0).findViewById(R.id.delete_ic).performClick();
        assertEquals(1, images.getAdapter().getItemCount());

        form.findViewById(R.id.send_btn).performClick();
        // Sending is asynchronous. The form finishes once the ad is saved, and the ad_saved toast
        // is then checked.
        waitFor(form::isFinishing);
        assertEquals(form.getString(R.string.ad_saved), ShadowToast.getTextOfLatestToast());
        // Finds the new ad among this user's ads by its nanoTime title, which no other ad shares.
        JSONArray mine = new JSONArray(TestSupport.post("action", "getMyAds", "userId", userId, "city", "-1"));
        String id = null;
        for (int i = 0; i < mine.length(); i++) {
            if (mine.getJSONObject(i).getString("title").equals(title)) {
                id = mine.getJSONObject(i).getString("id");
            }
        }
        JSONObject ad = new JSONObject(TestSupport.post("action", "getSinglePost", "postId", id, "userId", userId));
        // Expects category 101, city 3, location 32, price 900 and one image, joined with bars so
        // a single assertion shows every part.
        assertEquals("101|3|32|900|1", ad.getString("cat_id") + "|" + ad.getString("city_id") + "|"
                + ad.getString("location_id") + "|" + ad.getString("price") + "|" + ad.getJSONArray("gallery").length());
        // The year typed as 2015 is stored as 2,015, so the number field is grouped by thousands
        // before it is sent. The brand comes from spinner entry 2 and the options from checkbox
        // child 2.
        assertEquals("{\"year\":\"2,015\",\"gearbox\":\"Automatic\",\"brand\":\"Kia\",\"options\":\"ABS\"}",
                ad.getJSONObject("fields").toString());
    }

    @Test
    public void editsItsOwnAdFromItsValues() throws Exception {
        // Seeds an ad directly through the newAdvertise action with one base64 PNG and known field
        // values, so the edit form's prefilled values can be checked.
        String photo = Base64.getEncoder().encodeToString(png());
        String id = new JSONObject(TestSupport.post("action", "newAdvertise", "userId", userId, "catId", "101", "title", "Old title",
                "content", "text", "price", "5", "city", "3", "location", "32",
                "fields", "{\"year\":\"2010\",\"gearbox\":\"Manual\",\"brand\":\"Kia\",\"options\":\"ABS,Alarm\"}",
                "images", "[\"" + photo + "\"]")).getString("postId");
        ActivitySingleAdvertise screen = AdvertScreenTest.open(id);
        screen.findViewById(R.id.edit_card).performClick();
        // The edit screen is started for a result. The request is kept so its result can later be
        // handed back to the advert screen.
        ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
        ActivityEditAdvertise form = Robolectric.buildActivity(ActivityEditAdvertise.class, opened.intent).setup().get();
        RecyclerView fields = fields(form);
        assertEquals("Tabriz", ((TextView) form.findViewById(R.id.city_tv)).getText().toString());
        // The location spinner's items are string arrays whose first element is the location id.
        assertEquals("32", ((String[]) ((Spinner) form.findViewById(R.id.location_spinner)).getSelectedItem())[0]);
        ViewGroup options = (ViewGroup) row(fields, 3);
        // Checkbox children 2 and 5 are expected to be the two options from the stored comma list.
        assertTrue(((CheckBox) options.getChildAt(2)).isChecked() && ((CheckBox) options.getChildAt(5)).isChecked());
        RecyclerView images = form.findViewById(R.id.recycler_images);
        // The stored image reaches the images list asynchronously, so its count is polled.
        waitFor(() -> images.getAdapter().getItemCount() == 1);

        ((EditText) form.findViewById(R.id.title_et)).setText("New title");
        ((EditText) row(fields, 0).findViewById(1024)).setText("2012");
        form.findViewById(R.id.send_btn).performClick();
        waitFor(form::isFinishing);
        // the advert screen it returns to shows the saved ad
        shadowOf(screen).receiveResult(opened.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // Handing the form's result back makes the advert screen show the saved ad. The new title
        // appearing confirms this, and the year detail then shows the grouped 2,012.
        waitFor(() -> "New title".equals(AdvertScreenTest.text(screen.findViewById(R.id.title_tv))));
        RecyclerView details = screen.findViewById(R.id.recycler_details);
        assertEquals("2,012", AdvertScreenTest.text(row(details, 0).findViewById(R.id.value_tv)));
        JSONObject ad = new JSONObject(TestSupport.post("action", "getSinglePost", "postId", id, "userId", userId));
        // Only the year changed. Gearbox, brand and options keep their stored values.
        assertEquals("{\"year\":\"2,012\",\"gearbox\":\"Manual\",\"brand\":\"Kia\",\"options\":\"ABS,Alarm\"}",
                ad.getJSONObject("fields").toString());
    }

    /**
     * Checkboxes keep a comma list of the checked labels (the server's default checked first), a
     * radio without a preset is empty until picked, and only required rows count as missing.
     */
    @Test
    public void fieldValuesFollowTheBoxes() throws Exception {
        // Built directly with only a catId extra, without going through the category picker.
        ActivityNewAdvertise apartments = Robolectric.buildActivity(ActivityNewAdvertise.class,
                new Intent().putExtra("catId", "201")).setup().get();
        RecyclerView fields = fields(apartments);
        // getFieldValues gives the adapter's live list, so these entries reflect later clicks
        // without being fetched again.
        List<FormField> values = ((FieldsAdapter) fields.getAdapter()).getFieldValues();
        // The server's default-checked box starts the comma list.
        assertEquals("Elevator", values.get(2).value);
        ViewGroup amenities = (ViewGroup) row(fields, 2);
        amenities.getChildAt(3).performClick();
        assertEquals("Elevator,Parking", values.get(2).value);
        // Unchecking the default removes it from the list, leaving only the other label.
        amenities.getChildAt(2).performClick();
        assertEquals("Parking", values.get(2).value);

        ActivityNewAdvertise land = Robolectric.buildActivity(ActivityNewAdvertise.class,
                new Intent().putExtra("catId", "202")).setup().get();
        fields = fields(land);
        FieldsAdapter adapter = (FieldsAdapter) fields.getAdapter();
        // The radio without a preset holds an empty string. findFirstEmptyRequired gives 0 for the
        // empty number row and -1 once that row is filled, while the radio is still empty, so the
        // radio is not counted as required.
        assertEquals("", adapter.getFieldValues().get(1).value);
        assertEquals(0, adapter.findFirstEmptyRequired());
        ((EditText) row(fields, 0).findViewById(1024)).setText("120");
        assertEquals(-1, adapter.findFirstEmptyRequired());
        ((RadioGroup) row(fields, 1).findViewById(R.id.radioGroup)).getChildAt(1).performClick();
        assertEquals("Informal", adapter.getFieldValues().get(1).value);
    }

    /** A row's views that a scrolled list reuses for another row show and store only that row. */
    @Test
    public void reusedRowViewsShowAndStoreOnlyTheirNewRow() throws Exception {
        // The adapter gets a bare Activity and TestSupport's reused-row data. checkReusedRows
        // drives the binding and asserts against the adapter's own value list, starting at index
        // 0.
        FieldsAdapter adapter = new FieldsAdapter(Robolectric.buildActivity(Activity.class).setup().get(), TestSupport.reusedRows());
        TestSupport.checkReusedRows(adapter, adapter.getFieldValues(), 0);
    }
}
