/*
 * Shows the gallery's urls as full-screen pages that swipe left and right. The intent's JSON text
 * becomes the array the pager adapter reads for its page count and for each page's url. Each
 * page's touch listener records the touched image before passing the event to the one shared scale
 * detector. The detector's callback then resizes whichever image is recorded, so the touched field
 * is the only state that pages and detector share.
 */
package com.tik4.app.charsoogh.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.utils.General;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Full-screen images (extras "gallery", the urls as JSON text, and "pos", the first one shown as
 * a string index), paged by swiping; two fingers zoom the touched image.
 */
public class PinchZoom extends FragmentActivity {

    JSONArray gallery;
    View touched;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Forced before super.onCreate and setContentView, so the layout inflates with the forced
        // language and layout direction.
        General.forceLocale(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinch_zoom);
        try {
            gallery = new JSONArray(getIntent().getStringExtra("gallery"));
        } catch (JSONException e) {
            // Text that is not a JSON array falls back to an empty gallery, which gives a pager
            // with no pages.
            gallery = new JSONArray();
        }
        // the gesture scales the image last touched, between its own size and four times that
        final ScaleGestureDetector detector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Clamped to [1, 4]. For example, at scale 3.5 a factor of 1.5 gives 5.25, which
                // becomes 4, and at scale 1 a factor of 0.8 gives 0.8, which becomes 1. X and Y
                // are always set together, so scaleX stands for both.
                float scale = Math.max(1f, Math.min(4f, touched.getScaleX() * d.getScaleFactor()));
                touched.setScaleX(scale);
                touched.setScaleY(scale);
                // True tells the detector the factor was used, so the next factor is measured from
                // this span.
                return true;
            }
        });
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return gallery.length();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its own ImageView, returned by instantiateItem.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(PinchZoom.this);
                Glide.with(PinchZoom.this).load(gallery.optString(position)).into(image);
                image.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Set before the detector sees the event, so onScale resizes the image
                        // under these fingers and not one touched earlier.
                        touched = v;
                        return detector.onTouchEvent(event);
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // A page removed here is built again by instantiateItem, and its image is reloaded
                // through Glide.
                container.removeView((View) object);
            }
        });
        // "pos" is a string index: "2" opens the third image.
        pager.setCurrentItem(Integer.parseInt(getIntent().getStringExtra("pos")));
    }
}
