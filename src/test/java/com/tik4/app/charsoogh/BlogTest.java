/*
 * Drives the blog screen end to end under Robolectric. The settings tab's blog entry yields the
 * Intent that builds ActivityBlog. A forced failure of the first getBlogPosts request must show
 * the error view, and the retry must fill both the post list and the category strip. Scrolling to
 * the tenth row pulls in the last two posts, and a category tap narrows the list to four. Tapping
 * the first post must then start ActivitySingleBlog with that post's title and id.
 */
package com.tik4.app.charsoogh;

import static com.tik4.app.charsoogh.TestSupport.row;
import static com.tik4.app.charsoogh.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.activity.ActivityBlog;
import com.tik4.app.charsoogh.activity.ActivitySingleBlog;
import com.tik4.app.charsoogh.activity.MainActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 10: the blog lists its posts page by page under a category strip, filters by category and
 * opens a post.
 */
@RunWith(RobolectricTestRunner.class)
public class BlogTest {

    @Test
    public void postsPageFilterByCategoryAndOpen() throws Exception {
        MainActivity main = TestSupport.startMain("1").get();
        main.findViewById(R.id.tab_settings).performClick();
        main.findViewById(R.id.blog_ll).performClick();
        // The click launches nothing here, so the started Intent is read back from the activity's
        // shadow and used to build ActivityBlog by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // a first page that fails shows the error view, whose retry loads it
        AtomicBoolean failed = TestSupport.failNext("getBlogPosts");
        ActivityBlog blog = Robolectric.buildActivity(ActivityBlog.class, intent).setup().get();
        waitFor(failed::get);
        assertEquals(View.VISIBLE + "|" + View.GONE, blog.findViewById(R.id.error_ll).getVisibility() + "|"
                + blog.findViewById(R.id.loading_ll).getVisibility());
        blog.findViewById(R.id.retry).performClick();
        RecyclerView posts = blog.findViewById(R.id.recycler_main);
        RecyclerView categories = blog.findViewById(R.id.recyclerCat);
        waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getItemCount() > 0);
        assertEquals(View.GONE, blog.findViewById(R.id.error_ll).getVisibility());
        assertEquals(2, categories.getAdapter().getItemCount());
        // the first page holds 10 of the 12 posts; the end of the list loads the short last page
        row(posts, 9);
        waitFor(() -> posts.getAdapter().getItemCount() == 12);

        row(categories, 1).performClick();
        assertEquals("Guides", ((TextView) blog.findViewById(R.id.title_tv)).getText().toString());
        waitFor(() -> posts.getAdapter().getItemCount() == 4);

        View first = row(posts, 0);
        String title = ((TextView) first.findViewById(R.id.title_tv)).getText().toString();
        first.performClick();
        Intent post = shadowOf(blog).getNextStartedActivity();
        assertEquals(ActivitySingleBlog.class.getName(), post.getComponent().getClassName());
        assertEquals(title, post.getStringExtra("title"));
        assertEquals("11", post.getStringExtra("postId"));
    }
}
