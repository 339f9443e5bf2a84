package com.tik4.app.charsoogh;

import static com.tik4.app.charsoogh.TestSupport.ids;
import static com.tik4.app.charsoogh.TestSupport.listed;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.activity.ActivityCatArchive;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 12: the category archive, opened by a chr_cat link (top menu chip, banner, custom link).
 */
@RunWith(RobolectricTestRunner.class)
public class CatArchiveTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /**
     * The link is first resolved through the package manager, so a chr_cat intent filter that no
     * longer matches fails here instead of going unnoticed.
     */
    private ActivityCatArchive openLink(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage("com.okmelk.app.android");
        assertEquals(ActivityCatArchive.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(ActivityCatArchive.class, intent).setup().get();
    }

    @Test
    public void parentCategoryLinkListsItsSubCategoriesAdsAndMinusOneListsAll() throws Exception {
        // Tehran's ads (the ad form tests post theirs in Tabriz)
        TestSupport.loadSettings("1");
        // A parent category also lists the ads of its sub-categories.
        ActivityCatArchive vehicles = openLink("chr_cat://10");
        assertEquals(ids("1", "2", "3", "9", "13"), listed(vehicles));
        assertEquals("Vehicles", ((TextView) vehicles.findViewById(R.id.title_tv)).getText().toString());

        // "-1" is no category of the tree: all ads, under the app's name
        ActivityCatArchive all = openLink("chr_cat://-1");
        // 14 is every ad of the loaded settings, the same count an empty search lists in
        // FilterTest.
        assertEquals(14, listed(all).size());
        assertEquals("Classifieds", ((TextView) all.findViewById(R.id.title_tv)).getText().toString());
    }
}
