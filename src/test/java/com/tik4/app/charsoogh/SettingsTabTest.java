/*
 * Checks what the settings tab of the main screen shows and starts, for a guest and for a
 * logged-in user, using settings the splash screen loads for city 1. openSettings stores a user
 * id, a phone and a city name in AppPrefs before the main screen starts, and the tab shows them
 * when it opens. shown and startedBy read a row's visibility and the class of the activity its
 * click starts. Two further tests cover the city picker and the language picker. In the city
 * picker, search filters names regardless of case, and a pick saves the city and restarts from the
 * splash screen in a cleared task. In the language picker, a pick saves the code and reloads the
 * settings in that language.
 */
package com.tik4.app.charsoogh;

import static com.tik4.app.charsoogh.TestSupport.row;
import static com.tik4.app.charsoogh.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.activity.ActivityBlog;
import com.tik4.app.charsoogh.activity.ActivityFavorite;
import com.tik4.app.charsoogh.activity.LoginActivity;
import com.tik4.app.charsoogh.activity.MainActivity;
import com.tik4.app.charsoogh.activity.MyAdsActivity;
import com.tik4.app.charsoogh.activity.PaymentHistoryActivity;
import com.tik4.app.charsoogh.activity.PlansActivity;
import com.tik4.app.charsoogh.activity.ProfileActivity;
import com.tik4.app.charsoogh.activity.SplashActivity;
import com.tik4.app.charsoogh.utils.AppPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 6, 7 and 8: the settings tab's rows as the settings and the login allow, the city picker
 * and the language picker.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    /**
     * startMain sets the city id to 1 itself. The user id, phone and city name written here are
     * what the tab then shows, such as "Tehran" and the phone in the welcome text.
     */
    static MainActivity openSettings(String userId) throws Exception {
        AppPrefs prefs = new AppPrefs(RuntimeEnvironment.getApplication());
        prefs.setUserId(userId);
        prefs.setUserPhone("09120000001");
        prefs.setSelectedCityName("Tehran");
        MainActivity main = TestSupport.startMain("1").get();
        main.findViewById(R.id.tab_settings).performClick();
        return main;
    }

    static int shown(MainActivity main, int id) {
        return main.findViewById(id).getVisibility();
    }

    static String startedBy(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // getNextStartedActivity consumes the started intent, so each call reads only what this
        // click started. A click that starts nothing yields null and fails the test with a
        // NullPointerException.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aGuestSeesTheLoginRowAndTheSiteRowsTheSettingsAllow() throws Exception {
        // An empty user id is the guest case.
        MainActivity main = openSettings("");
        assertEquals(main.getString(R.string.still_doesnt_register), ((TextView) main.findViewById(R.id.text_welcome)).getText().toString());
        assertEquals("Tehran", ((TextView) main.findViewById(R.id.city_name)).getText().toString());
        assertEquals(View.VISIBLE, shown(main, R.id.loginLL));
        int[] hidden = {R.id.profile_ll, R.id.membership_plans_ll, R.id.logout_ll, R.id.payment_history_ll, R.id.facebook_iv};
        for (int id : hidden) {
            assertEquals(View.GONE, shown(main, id));
        }
        int[] visible = {R.id.blog_ll, R.id.globeLL, R.id.twitter_iv, R.id.advertiseBoxLL};
        for (int id : visible) {
            assertEquals(View.VISIBLE, shown(main, id));
        }
        assertEquals("Blog", ((TextView) main.findViewById(R.id.blog_text)).getText().toString());
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.recycler_custom_links)).getAdapter().getItemCount());
        // For a guest the my-ads row starts the login screen instead of my ads.
        assertEquals(LoginActivity.class.getName(), startedBy(main, R.id.myAds));

        // a banner link that no app on the device opens does nothing
        AppPrefs prefs = new AppPrefs(main);
        // Adds an advertise banner to the stored home JSON whose link no activity is registered
        // for; the main screen built next reads it.
        prefs.setHomeJson(new JSONObject(prefs.getHomeJson()).put("advertise",
                new JSONObject().put("img", "advert.png").put("link", "https://example.com/promo")).toString());
        // checkActivities(true) makes starting an intent that nothing resolves throw. The banner
        // click returning normally therefore shows that the screen handles a link no app opens.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MainActivity banner = Robolectric.buildActivity(MainActivity.class).setup().get();
        banner.findViewById(R.id.tab_settings).performClick();
        banner.findViewById(R.id.advIv).performClick();

        main.findViewById(R.id.support_ll).performClick();
        Dialog support = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) support.findViewById(R.id.desc_tv)).getText().toString().startsWith("Need help?"));
        assertEquals("Call support", ((TextView) support.findViewById(R.id.text_custom)).getText().toString());
    }

    @Test
    public void aUserSeesTheAccountRowsOpensThemAndLogsOut() throws Exception {
        MainActivity main = openSettings("1");
        assertTrue(((TextView) main.findViewById(R.id.text_welcome)).getText().toString().contains("09120000001"));
        assertEquals(View.GONE, shown(main, R.id.loginLL));
        // The rows and screens arrays pair by index: each row must be visible and its click must
        // start the screen at the same index.
        int[] rows = {R.id.myAds, R.id.favorite_ll, R.id.membership_plans_ll, R.id.blog_ll, R.id.profile_ll, R.id.payment_history_ll};
        Class<?>[] screens = {MyAdsActivity.class, ActivityFavorite.class, PlansActivity.class, ActivityBlog.class, ProfileActivity.class,
                PaymentHistoryActivity.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(View.VISIBLE, shown(main, rows[i]));
            assertEquals(screens[i].getName(), startedBy(main, rows[i]));
        }

        // the gateway "none" hides the payment history even for a user
        AppPrefs prefs = new AppPrefs(main);
        // A newly built main screen reads the home JSON with the gateway set to none; the payment
        // history row must be gone there even though a user is logged in.
        prefs.setHomeJson(new JSONObject(prefs.getHomeJson()).put("payment_gateway", "none").toString());
        MainActivity noGateway = Robolectric.buildActivity(MainActivity.class).setup().get();
        noGateway.findViewById(R.id.tab_settings).performClick();
        assertEquals(View.GONE, shown(noGateway, R.id.payment_history_ll));

        main.findViewById(R.id.logout_ll).performClick();
        // Logout asks in a dialog. Confirming with its yes button clears the user id, starts the
        // splash screen and finishes the main screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertEquals("", new AppPrefs(main).getUserId());
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void theCityPickerFiltersByNameThenSavesThePickAndRestarts() throws Exception {
        MainActivity main = openSettings("");
        main.findViewById(R.id.city_ll).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView cities = picker.findViewById(R.id.recyclerCity);
        // The picker holds four cities. "SHI" narrows them to one, and clearing the search
        // restores all four. Lowercase "shi" then leaves Shiraz at row 0, whose id is saved as
        // "2".
        assertEquals(4, cities.getAdapter().getItemCount());
        EditText search = picker.findViewById(R.id.editText_dialog);
        search.setText("SHI");
        assertEquals(1, cities.getAdapter().getItemCount());
        search.setText("");
        assertEquals(4, cities.getAdapter().getItemCount());
        search.setText("shi");
        row(cities, 0).performClick();

        AppPrefs prefs = new AppPrefs(main);
        assertEquals("2", prefs.getCityId());
        assertEquals("Shiraz", prefs.getSelectedCityName());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The restart replaces the whole task: exactly NEW_TASK and CLEAR_TASK are set, with no
        // other flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertTrue(main.isFinishing());
    }

    @Test
    public void theLanguagePickerRestartsWithTheSettingsInThatLanguage() throws Exception {
        MainActivity main = openSettings("");
        main.findViewById(R.id.globeLL).performClick();
        RecyclerView languages = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerLang);
        assertEquals(2, languages.getAdapter().getItemCount());
        // The Persian row is found by its title rather than assumed to be at a fixed position
        // among the two languages.
        int fa = "فارسی".equals(((TextView) row(languages, 0).findViewById(R.id.title_tv)).getText().toString()) ? 0 : 1;
        row(languages, fa).performClick();
        assertEquals("fa", new AppPrefs(main).getSelectedCode());

        final Application app = RuntimeEnvironment.getApplication();
        Intent splash = shadowOf(main).getNextStartedActivity();
        // Running the splash screen from the restart intent loads the settings in the chosen
        // language. Waiting for the activity it starts means that load has finished, so the stored
        // blog title is then the Persian one.
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals("وبلاگ", new AppPrefs(app).getBlogTitle());
    }
}
