/*
 * Runs the first start from SplashActivity against the local test server. A city picker dialog
 * appears, and picking its second row stores city id 2 and starts MainActivity. The settings
 * stored afterwards hold a feed fetched for that city.
 */
package com.tik4.app.charsoogh;

import static com.tik4.app.charsoogh.TestSupport.row;
import static com.tik4.app.charsoogh.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.activity.MainActivity;
import com.tik4.app.charsoogh.activity.SplashActivity;
import com.tik4.app.charsoogh.utils.AppPrefs;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 1: the first start loads the settings, asks for a city, then opens the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void firstStartAsksForACityThenOpensTheMainScreen() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = waitFor(ShadowDialog::getLatestDialog);
        RecyclerView cities = dialog.findViewById(R.id.recyclerCity);
        row(cities, 1).performClick();

        // MainActivity is started only after the city pick and the settings reload, which finish
        // later, so the test polls until a started Intent appears.
        Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        AppPrefs prefs = new AppPrefs(splash);
        assertEquals("2", prefs.getCityId());
        // the settings were loaded again for the picked city: its feed holds only that city's ads
        JSONObject first = new JSONObject(prefs.getHomeJson()).getJSONArray("feed").getJSONObject(0);
        // The first feed ad's first city category carries term_id 2, which shows the feed was
        // fetched for the picked city.
        assertEquals("2", first.getJSONArray("city_categories").getJSONObject(0).getString("term_id"));
    }
}
