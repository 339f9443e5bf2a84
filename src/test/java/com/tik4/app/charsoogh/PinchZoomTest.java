/*
 * Follows a gallery tap on the advert screen into the full-screen image viewer and pinches there.
 * A tap on the gallery's second page must start the viewer with the position and image URL as
 * extras. The viewer opens its pager on that page. Two pointers spreading apart must then scale
 * the shown image past 1.5. shownPage lays a pager out and finds its visible child, and touch
 * builds the multi-pointer events the test dispatches.
 */
package com.tik4.app.charsoogh;

import static com.tik4.app.charsoogh.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.activity.ActivitySingleAdvertise;
import com.tik4.app.charsoogh.activity.PinchZoom;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 16: a gallery tap opens the image full screen, where two fingers zoom it.
 */
@RunWith(RobolectricTestRunner.class)
public class PinchZoomTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /** The page a pager shows, after laying it out. */
    static View shownPage(ViewPager pager) throws Exception {
        // Measures and lays out the pager at 1080 by 1080 on every poll so its children have
        // positions. The shown page is the child whose left edge equals the scroll offset; for
        // example, page 1 sits at left 1080 when scrollX is 1080. Returning null keeps waitFor
        // polling.
        return waitFor(() -> {
            int size = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
            pager.measure(size, size);
            pager.layout(0, 0, 1080, 1080);
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    return pager.getChildAt(i);
                }
            }
            return null;
        });
    }

    /** A touch of one finger per x, all at the same height. */
    static MotionEvent touch(int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 500;
        }
        // One event holds a pointer per x, with pointer ids 0, 1 and so on, all at y 500; the down
        // and event times are 0.
        return MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void galleryTapOpensTheImageAtItsPositionAndTwoFingersZoomIt() throws Exception {
        TestSupport.loadSettings("1");
        ActivitySingleAdvertise screen = AdvertScreenTest.open("1");
        ViewPager gallery = AdvertScreenTest.gallery(screen);
        gallery.setCurrentItem(1, false);
        shownPage(gallery).performClick();
        Intent intent = AdvertScreenTest.started(screen, PinchZoom.class);
        assertEquals("1", intent.getStringExtra("pos"));
        assertTrue(intent.getStringExtra("image").endsWith("/img/ad_1.jpg"));

        PinchZoom zoom = Robolectric.buildActivity(PinchZoom.class, intent).setup().get();
        ViewPager pager = zoom.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, pager.getAdapter().getCount());
        View image = shownPage(pager);
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 400));
        // The second finger goes down as pointer index 1, which is encoded into the action by
        // shifting the index by ACTION_POINTER_INDEX_SHIFT.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400, 700));
        // Six moves widen the gap by 100 px each. The fingers start 300 px apart at 400 and 700
        // and end 900 px apart at 100 and 1000, so the span triples.
        for (int spread = 50; spread <= 300; spread += 50) {
            image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 400 - spread, 700 + spread));
        }
        assertTrue(image.getScaleX() > 1.5f);
    }
}
