/*
 * Exercises the single advert screen under Robolectric against the server TestSupport starts. It
 * covers the screen's title, price, gallery, details, comments and related ads, the details only
 * logged-in users see, the edit button shown to the ad's author, reporting, and the favourites
 * list. The static helpers open an advert by post id and wait until its loading view is gone,
 * reach the ViewPager inside the gallery slider, and take the next started activity while checking
 * its class. AdvertiseFormTest reuses open and text.
 */
package com.tik4.app.charsoogh;

import static com.tik4.app.charsoogh.TestSupport.row;
import static com.tik4.app.charsoogh.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.okmelk.app.android.R;
import com.smarteist.autoimageslider.SliderView;
import com.tik4.app.charsoogh.activity.ActivityEditAdvertise;
import com.tik4.app.charsoogh.activity.ActivityFavorite;
import com.tik4.app.charsoogh.activity.ActivitySingleAdvertise;
import com.tik4.app.charsoogh.utils.AppPrefs;

import java.util.Arrays;

import app.adapter.DetailAdapter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 15: the advert screen, and the rules it rests on (login-only values, the author's edit
 * button, reporting, favourites).
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertScreenTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Before
    public void settings() throws Exception {
        // Runs before each test, so every test starts from freshly loaded settings rather than the
        // settings another test left behind.
        TestSupport.loadSettings("1");
    }

    /** The advert screen as a row starts it, once its ad is shown. */
    static ActivitySingleAdvertise open(Intent intent) throws Exception {
        ActivitySingleAdvertise screen = Robolectric.buildActivity(ActivitySingleAdvertise.class, intent).setup().get();
        // The screen loads its ad asynchronously, and waiting for loading_ll to become GONE means
        // the views are filled before the assertions run. It also returns for an unknown ad, which
        // the error-view check relies on.
        waitFor(() -> screen.findViewById(R.id.loading_ll).getVisibility() == View.GONE);
        return screen;
    }

    static ActivitySingleAdvertise open(String postId) throws Exception {
        // Builds the intent a list row would send, carrying only the postId extra, on the
        // application context.
        return open(new Intent(RuntimeEnvironment.getApplication(), ActivitySingleAdvertise.class).putExtra("postId", postId));
    }

    /** The pager inside the advert's gallery slider. */
    static ViewPager gallery(Activity screen) {
        // Takes the slider's first child to be its ViewPager. The cast fails if the slider lays
        // out its children differently.
        return (ViewPager) ((SliderView) screen.findViewById(R.id.slider)).getChildAt(0);
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    static Intent started(Activity activity, Class<?> screen) throws Exception {
        // Polls until an activity start is recorded, since some starts follow a server answer. The
        // queue is consumed, so a second call waits for the next intent.
        Intent next = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void advertShowsGalleryDetailsCommentsAndRelatedAds() throws Exception {
        ActivitySingleAdvertise screen = open("1");
        assertEquals("Toyota Corolla 2015, clean", text(screen.findViewById(R.id.title_tv)));
        // The price is shown grouped by thousands, with the currency word appended.
        assertEquals("850,000,000 Toman", text(screen.findViewById(R.id.price_tv)));
        assertEquals("One owner, serviced on time, no accidents.", text(screen.findViewById(R.id.content_tv)));
        assertEquals(2, gallery(screen).getAdapter().getCount());

        RecyclerView details = screen.findViewById(R.id.recycler_details);
        // The ad has five detail rows. Row 4 holds the login-only value checked in the next test.
        assertEquals(5, details.getAdapter().getItemCount());
        assertEquals("2015", text(row(details, 0).findViewById(R.id.value_tv)));

        RecyclerView comments = screen.findViewById(R.id.recycler_comments);
        assertEquals(2, comments.getAdapter().getItemCount());
        // The first comment has no rating, so its star view is hidden, while the second comment
        // shows 5.
        assertEquals(View.GONE, row(comments, 0).findViewById(R.id.star_rl).getVisibility());
        assertEquals("5", text(row(comments, 1).findViewById(R.id.star_tv)));

        RecyclerView related = screen.findViewById(R.id.recycler_related);
        assertEquals(4, related.getAdapter().getItemCount());
        row(related, 0).performClick();
        // The related ad in row 0 must open a different post, not the one already on screen.
        assertFalse(started(screen, ActivitySingleAdvertise.class).getStringExtra("postId").equals("1"));
    }

    @Test
    public void loginOnlyValuesAndTheEditButtonFollowTheUser() throws Exception {
        ActivitySingleAdvertise guest = open("1");
        RecyclerView details = guest.findViewById(R.id.recycler_details);
        // For a guest, the login-only value is replaced by the just_for_users text, and the edit
        // card stays hidden.
        assertEquals(guest.getString(R.string.just_for_users), text(row(details, 4).findViewById(R.id.value_tv)));
        assertEquals(View.GONE, guest.findViewById(R.id.edit_card).getVisibility());

        // After the user id is written to the prefs, only newly opened screens are checked, so the
        // guest screen never has to refresh.
        new AppPrefs(guest).setUserId("1");
        ActivitySingleAdvertise author = open("1");
        assertEquals("09120000001", text(row(author.findViewById(R.id.recycler_details), 4).findViewById(R.id.value_tv)));
        author.findViewById(R.id.edit_card).performClick();
        // The edit card hands the same post id on to the edit screen.
        assertEquals("1", started(author, ActivityEditAdvertise.class).getStringExtra("postId"));
        // ad 12 is another user's (and has no images: its slider shows the default image once)
        ActivitySingleAdvertise other = open("12");
        assertEquals(View.GONE, other.findViewById(R.id.edit_card).getVisibility());
        assertEquals(1, gallery(other).getAdapter().getCount());
    }

    @Test
    public void reportWithAReasonReachesTheStubAndSaysSo() throws Exception {
        ActivitySingleAdvertise screen = open("1");
        screen.findViewById(R.id.report_card).performClick();
        // The report card opens a dialog listing reasons. Row 1 is itself the TextView, so it is
        // cast directly.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View reason = row(dialog.findViewById(R.id.recycler_report), 1);
        assertEquals("Wrong category", text((TextView) reason));
        reason.performClick();
        // Picking a reason closes the dialog at once, before the server answers. The confirmation
        // arrives later as a toast, so it is polled for.
        assertFalse(dialog.isShowing());
        waitFor(() -> screen.getString(R.string.report_sent).equals(ShadowToast.getTextOfLatestToast()));

        // an unknown ad shows the error view, and the server's message comes back as the toast
        ActivitySingleAdvertise unknown = open("999");
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.error_ll).getVisibility());
        // submitReport is called directly with a reason, without the dialog. The server's error
        // message is shown unchanged as the toast.
        unknown.submitReport("Fraud or scam");
        waitFor(() -> "Post not found".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void savedAdIsListedInFavoritesUntilRemoved() throws Exception {
        ActivitySingleAdvertise screen = open("2");
        AppPrefs prefs = new AppPrefs(screen);
        screen.findViewById(R.id.fav_card).performClick();
        // Favourites are kept as a JSON array of post id strings, compared here through its
        // toString.
        assertEquals("[\"2\"]", prefs.getFavoriteIds().toString());
        assertEquals(screen.getString(R.string.remove_from_favorites), text(screen.findViewById(R.id.fav_tv)));

        ActivityController<ActivityFavorite> favorites = Robolectric.buildActivity(ActivityFavorite.class).setup();
        // The favourites screen lists the one saved ad, post 2, in row 0.
        View saved = row(favorites.get().findViewById(R.id.recycler_main), 0);
        assertEquals("Peugeot 206 type 2", text(saved.findViewById(R.id.title_tv)));
        saved.performClick();
        ActivitySingleAdvertise again = open(started(favorites.get(), ActivitySingleAdvertise.class));
        again.findViewById(R.id.fav_card).performClick();
        // Removing the favourite from the reopened advert screen empties the same prefs array.
        assertEquals(0, prefs.getFavoriteIds().length());

        // Pausing and resuming the favourites screen is expected to reload its list, which now
        // shows only the empty view.
        favorites.pause().resume();
        assertEquals(View.VISIBLE, favorites.get().findViewById(R.id.ll_no_item).getVisibility());
    }

    /** A detail row reused for a plain value no longer opens the link of the row it showed before. */
    @Test
    public void aReusedDetailRowOpensOnlyItsOwnLink() throws Exception {
        ActivitySingleAdvertise screen = open("1");
        // A separate adapter with two three-string rows, a link value and a plain year value. Only
        // the first is expected to open anything.
        DetailAdapter adapter = new DetailAdapter(screen, Arrays.asList(new String[]{"Site", "www.example.com", "no"},
                new String[]{"Year", "2015", "no"}));
        // TestSupport.bound binds position 0 into a holder laid out within the screen's details
        // list.
        DetailAdapter.DetailHolder holder = TestSupport.bound(adapter, screen.findViewById(R.id.recycler_details), 0);
        holder.itemView.findViewById(R.id.value_tv).performClick();
        assertEquals("http://www.example.com", shadowOf(screen).getNextStartedActivity().getDataString());
        // Rebinding the same holder to the plain row stands for recycling. The click must then
        // start nothing, so the link listener from the earlier bind must no longer act.
        adapter.onBindViewHolder(holder, 1);
        holder.itemView.findViewById(R.id.value_tv).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
