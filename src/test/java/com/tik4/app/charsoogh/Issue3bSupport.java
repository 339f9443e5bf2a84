package com.tik4.app.charsoogh;

import static com.tik4.app.charsoogh.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.activity.SplashActivity;
import com.tik4.app.charsoogh.utils.AppPrefs;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.adapter.AdvertiseAdapter;

/**
 * Issue 3b's helpers: the settings of a city loaded the way the app starts, and the ids an
 * advert list shows once its call has answered.
 */
final class Issue3bSupport {

    private Issue3bSupport() {
    }

    static AppPrefs startWithCity(String cityId) throws Exception {
        AppPrefs prefs = new AppPrefs(RuntimeEnvironment.getApplication());
        prefs.setSelectedCityId(cityId);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).getNextStartedActivity());
        return prefs;
    }

    static Set<String> listed(Activity screen) throws Exception {
        waitFor(() -> screen.findViewById(R.id.loading_ll).getVisibility() == View.GONE);
        RecyclerView list = screen.findViewById(R.id.recycler_main);
        JSONArray ads = ((AdvertiseAdapter) list.getAdapter()).adverts;
        Set<String> ids = new TreeSet<>();
        for (int i = 0; i < ads.length(); i++) {
            ids.add(ads.getJSONObject(i).getString("id"));
        }
        return ids;
    }

    static Set<String> ids(String... ids) {
        return new TreeSet<>(Arrays.asList(ids));
    }
}
