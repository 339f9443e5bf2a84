/*
 * Drives the payment history, profile, site page and blog post screens under Robolectric against
 * the server TestSupport starts, checking what each screen shows once its data arrives. Each test
 * first loads the saved settings and sets the user id through TestSupport.loadSettings, before any
 * screen is built. Screens are reached in two ways: by clicking through MainActivity and
 * rebuilding the started activity from the intent the click recorded, or by building them
 * directly. Views filled by asynchronous server answers are read through waitFor instead of at
 * once.
 */
package com.tik4.app.charsoogh;

import static com.tik4.app.charsoogh.TestSupport.row;
import static com.tik4.app.charsoogh.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.activity.ActivityBlog;
import com.tik4.app.charsoogh.activity.ActivityPage;
import com.tik4.app.charsoogh.activity.ActivitySingleBlog;
import com.tik4.app.charsoogh.activity.MainActivity;
import com.tik4.app.charsoogh.activity.PaymentHistoryActivity;
import com.tik4.app.charsoogh.activity.ProfileActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 21-23: the payment history, the profile, the site pages and a blog post.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * Runs once before any test of the class, so every test below uses what
     * TestSupport.startServer sets up.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /**
     * Reads the text of the view with this id inside row. It throws ClassCastException if that
     * view is not a TextView, and NullPointerException if the id is not found.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The payment history, opened from its row on the settings tab, which shows for a user. */
    static PaymentHistoryActivity historyFromSettings() throws Exception {
        // setup() takes the activity through create, start and resume, so the tab views exist
        // before they are clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_settings).performClick();
        main.findViewById(R.id.payment_history_ll).performClick();
        // The click only records the intent in the shadow. getNextStartedActivity hands it back
        // and takes it off the queue, and the history screen is then built from that intent with
        // the same extras.
        return Robolectric.buildActivity(PaymentHistoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void paymentHistoryShowsTheOrdersWithTheirComments() throws Exception {
        // The user is set before the settings tab is opened, so the tab shows the payment history
        // row that historyFromSettings clicks.
        TestSupport.loadSettings("1").setUserId("1");
        PaymentHistoryActivity history = historyFromSettings();
        RecyclerView orders = history.findViewById(R.id.recycler_main);
        View newest = row(orders, 0);
        // User 1 has two orders, and row 0 is expected to be the newer one; its nested comments
        // list holds two entries.
        assertEquals(2, orders.getAdapter().getItemCount());
        assertEquals("Paid, processing", text(newest, R.id.text_status));
        RecyclerView comments = newest.findViewById(R.id.comments);
        assertEquals(2, comments.getAdapter().getItemCount());
        assertEquals("Waiting for the bank's confirmation.", text(row(comments, 0), R.id.title_tv));
        assertEquals("Completed", text(row(orders, 1), R.id.text_status));

        // a user without orders sees the empty view
        TestSupport.loadSettings("1").setUserId(TestSupport.newUser());
        final PaymentHistoryActivity none = historyFromSettings();
        // The empty view appears only after the server has answered, so it is polled rather than
        // checked at once.
        waitFor(() -> none.findViewById(R.id.ll_no_item).getVisibility() == View.VISIBLE);
    }

    @Test
    public void profileShowsTheUsersDetails() throws Exception {
        TestSupport.loadSettings("1").setUserId("1");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Phone number: 09120000001\nEmail: demo@example.com\n"
                + "Your plan: Silver, until 2027-01-10, 7 ads left", shownText(profile.findViewById(R.id.text_tv)));
    }

    /** The text view's text once the server's answer has filled it. */
    private static String shownText(final TextView view) throws Exception {
        // The lambda gives null until the view has any text, so waitFor returns the first
        // non-empty text the view shows.
        return waitFor(() -> view.length() > 0 ? view.getText().toString() : null);
    }

    /** Clicks a settings row: it opens ActivityPage with the row's title and page id, showing that page. */
    private static void openPage(MainActivity main, int rowId, int title, String pageId, String content) throws Exception {
        main.findViewById(rowId).performClick();
        // Checks that the click started ActivityPage and passed the row's title string and page id
        // as extras, then builds the page from that same intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityPage.class.getName(), intent.getComponent().getClassName());
        assertEquals(main.getString(title), intent.getStringExtra("title"));
        assertEquals(pageId, intent.getStringExtra("pageId"));
        ActivityPage page = Robolectric.buildActivity(ActivityPage.class, intent).setup().get();
        // The title is searched from android.R.id.content, the activity's content root, so text()
        // looks through the whole layout.
        assertEquals(main.getString(title), text(page.findViewById(android.R.id.content), R.id.title_tv));
        assertTrue(shownText(page.findViewById(R.id.text_tv)).contains(content));
    }

    @Test
    public void settingsRowsOpenTheirPagesAndABlogPostOpens() throws Exception {
        TestSupport.loadSettings("1").setUserId("");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_settings).performClick();
        // The rules and about-us rows are expected to carry page ids 5 and 6, and each loaded page
        // must contain the given phrase.
        openPage(main, R.id.rules_ll, R.string.rules_and_regulation, "5", "Post only real items.");
        openPage(main, R.id.about_us_ll, R.string.about_us, "6", "a small classifieds site");

        ActivityBlog blog = Robolectric.buildActivity(ActivityBlog.class).setup().get();
        // The first blog row's click records an intent, and its title extra is reused to check the
        // post body.
        row(blog.findViewById(R.id.recycler_main), 0).performClick();
        Intent intent = shadowOf(blog).getNextStartedActivity();
        ActivitySingleBlog post = Robolectric.buildActivity(ActivitySingleBlog.class, intent).setup().get();
        assertTrue(shownText(post.findViewById(R.id.text_tv))
                .contains("This is the text of the post " + intent.getStringExtra("title")));
        assertEquals(View.VISIBLE, post.findViewById(R.id.image_iv).getVisibility());

        // a page the site does not have shows the error view
        intent = new Intent(main, ActivityPage.class).putExtra("title", "?").putExtra("pageId", "404");
        // Page id 404 is one the server lacks. The page must switch to its error view instead of
        // showing text.
        final ActivityPage missing = Robolectric.buildActivity(ActivityPage.class, intent).setup().get();
        waitFor(() -> missing.findViewById(R.id.error_ll).getVisibility() == View.VISIBLE);
    }
}
