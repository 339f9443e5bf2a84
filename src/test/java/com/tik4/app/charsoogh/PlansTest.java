/*
 * Exercises the membership plans screen against the stub server with a freshly registered user.
 * The first test reads the three plans' prices and applies percentage, unknown and fixed coupons
 * in the buy dialog. It then confirms an order that opens a payment URL on the stub server and
 * finds that order marked not paid in the payment history. The second test installs a store
 * package so purchases take the store path. There a paid plan shows a notice while the store is
 * not logged in and answers unpaid once it is, while the free plan activates at once.
 */
package com.tik4.app.charsoogh;

import static com.tik4.app.charsoogh.TestSupport.row;
import static com.tik4.app.charsoogh.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.activity.PaymentHistoryActivity;
import com.tik4.app.charsoogh.activity.PlansActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import store.billing.StoreBilling;

/**
 * Job 20: membership plans, the buy dialog's coupons, a paid order, and the store path.
 */
@RunWith(RobolectricTestRunner.class)
public class PlansTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /**
     * Clicks the second plan, the 50,000 Toman one, types the coupon into the dialog that opens
     * and presses apply. The dialog is returned so the caller can await its final price, since the
     * coupon answer comes back asynchronously.
     */
    private static Dialog applyCoupon(RecyclerView list, String coupon) throws Exception {
        row(list, 1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.coupon_et)).setText(coupon);
        dialog.findViewById(R.id.card_apply).performClick();
        return dialog;
    }

    @Test
    public void plansWithCouponsAndAPaidOrderThatShowsAsNotPaid() throws Exception {
        TestSupport.loadSettings("1").setUserId(TestSupport.newUser());
        final PlansActivity plans = Robolectric.buildActivity(PlansActivity.class).setup().get();
        RecyclerView list = plans.findViewById(R.id.recycler_main);
        assertEquals("Free", text(row(list, 0).findViewById(R.id.price_tv)));
        assertEquals("50,000 Toman", text(row(list, 1).findViewById(R.id.price_tv)));
        assertEquals("120,000 Toman", text(row(list, 2).findViewById(R.id.price_tv)));
        assertEquals("You have no plan yet", text(plans.findViewById(R.id.text_tv)));

        // OFF10 takes 10% off 50,000, giving 45,000. MINUS20000 later takes a fixed 20,000 off,
        // giving 30,000. Each call opens a fresh dialog from the row.
        final Dialog percent = applyCoupon(list, "OFF10");
        waitFor(() -> text(percent.findViewById(R.id.final_price)).equals("45,000 Toman"));
        applyCoupon(list, "NOPE");
        waitFor(() -> "Invalid coupon".equals(ShadowToast.getTextOfLatestToast()));
        final Dialog fixed = applyCoupon(list, "MINUS20000");
        waitFor(() -> text(fixed.findViewById(R.id.final_price)).equals("30,000 Toman"));
        fixed.findViewById(R.id.yes).performClick();
        Intent pay = waitFor(() -> shadowOf(plans).getNextStartedActivity());
        // Confirming only starts an activity with the payment page URL, so the order is recorded
        // but stays not paid in the history below.
        assertTrue(pay.getDataString().startsWith("http://127.0.0.1:8765/pay?order="));

        PaymentHistoryActivity history = AccountScreensTest.historyFromSettings();
        RecyclerView orders = history.findViewById(R.id.recycler_main);
        assertEquals(history.getString(R.string.not_paid), text(row(orders, 0).findViewById(R.id.text_status)));
        assertTrue(text(row(orders, 0).findViewById(R.id.textView)).contains("30,000 Toman"));
    }

    @Test
    public void storePathAnswersUnpaidAndAFreePlanActivatesAtOnce() throws Exception {
        String userId = TestSupport.newUser();
        TestSupport.loadSettings("1").setUserId(userId);
        PackageInfo store = new PackageInfo();
        // Installing a package with this name in the shadow package manager is what sends plan
        // purchases down the store path in this test.
        store.packageName = "com.farsitel.bazaar";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);

        final PlansActivity plans = Robolectric.buildActivity(PlansActivity.class).setup().get();
        RecyclerView list = plans.findViewById(R.id.recycler_main);
        row(list, 1).performClick();
        assertEquals(plans.getString(R.string.please_register_to_bazar), ShadowToast.getTextOfLatestToast());
        row(list, 0).performClick();
        waitFor(() -> text(plans.findViewById(R.id.text_tv)).startsWith("Your plan: Free, until "));

        // The hook is reset in finally so that a failing assertion does not leave the store logged
        // in for the tests that follow in the same JVM.
        StoreBilling.setLoggedInForTest(true);
        try {
            PlansActivity loggedIn = Robolectric.buildActivity(PlansActivity.class).setup().get();
            row(loggedIn.findViewById(R.id.recycler_main), 2).performClick();
            assertEquals(plans.getString(R.string.purchase_unpaid), ShadowToast.getTextOfLatestToast());
        } finally {
            StoreBilling.setLoggedInForTest(false);
        }
        // Asks the server directly for the user's plan, showing that the unpaid store purchase
        // left the free plan in place.
        assertEquals("Free", new JSONObject(TestSupport.post("action", "getUserInfo", "userId", userId)).getString("plan"));
    }
}
