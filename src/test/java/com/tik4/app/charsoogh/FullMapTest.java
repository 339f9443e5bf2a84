/*
 * Checks the full-map screen reached through the chr_full_map link. Its WebView URL carries the
 * city and location ids as query parameters, and the city and location pickers reload it. The page
 * served by the local test server must list only the ads of the picked place. Choosing a new city
 * clears the location, both in the URL and in the location label.
 */
package com.tik4.app.charsoogh;

import static com.tik4.app.charsoogh.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.okmelk.app.android.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Job 24: the full-map chip opens the map page of the selected city; the pickers change it.
 */
@RunWith(RobolectricTestRunner.class)
public class FullMapTest {

    /**
     * The base of every map URL the screen loads. The tests compare the WebView's last loaded URL
     * with this prefix followed by the city and location parameters.
     */
    static final String MAP = "http://127.0.0.1:8765/map?";

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /** Tehran selected and its settings stored, then the screen the chip's link resolves to. */
    private static Activity openFromChip() throws Exception {
        TestSupport.loadSettings("1").setSelectedCityName("Tehran");
        // the Intent TopNavAdapter sends for the chip
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.okmelk.app.android");
        intent.setData(Uri.parse("chr_full_map://chr_internal"));
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // The activity class comes from the package manager's resolution of the link. The test
        // therefore checks that the link itself reaches a screen holding the map WebView, without
        // naming that screen.
        Class<? extends Activity> screen = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Opens the picker behind the given button and taps the row at position in the dialog's city
     * list. The latest dialog is the one that click just showed.
     */
    private static void pick(Activity screen, int button, int position) throws Exception {
        screen.findViewById(button).performClick();
        row((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recyclerCity), position).performClick();
    }

    private static String url(Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void chipOpensTheCityMapAndThePickersLoadTheirPage() throws Exception {
        Activity screen = openFromChip();
        // No location has been picked yet, so the location parameter is empty.
        assertEquals(MAP + "city=1&location=", url(screen));

        pick(screen, R.id.city_btn, 2); // All cities, Tehran, Shiraz
        pick(screen, R.id.location_btn, 1); // Eram, Zand
        assertEquals(MAP + "city=2&location=22", url(screen));
        assertEquals("Shiraz", ((TextView) screen.findViewById(R.id.city_tv)).getText().toString());
        assertEquals("Zand", ((TextView) screen.findViewById(R.id.location_tv)).getText().toString());

        // Fetches the map page itself from the test server to check which ads it lists for Shiraz
        // and Zand.
        HttpURLConnection connection = (HttpURLConnection) new URL(url(screen)).openConnection();
        // The \A delimiter makes next() return the whole response body as one token.
        String page = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page.contains("Xiaomi Redmi Note 10") && page.contains("Yamaha scooter")
                && page.contains("Garden land in Zand"));
        // Shiraz's other location, and Tehran
        assertFalse(page.contains("Toyota Camry hybrid") || page.contains("Toyota Corolla"));
    }

    @Test
    public void aNewCityDropsThePickedLocation() throws Exception {
        Activity screen = openFromChip();
        pick(screen, R.id.location_btn, 1); // Tajrish
        assertEquals(MAP + "city=1&location=12", url(screen));

        pick(screen, R.id.city_btn, 3); // Tabriz
        assertEquals(MAP + "city=3&location=", url(screen));
        assertEquals(screen.getString(R.string.all_locations),
                ((TextView) screen.findViewById(R.id.location_tv)).getText().toString());
    }
}
