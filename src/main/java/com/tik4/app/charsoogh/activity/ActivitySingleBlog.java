package com.tik4.app.charsoogh.activity;

/**
 * A blog post (extras title, postId): shown as a page is, with the post's image.
 */
public class ActivitySingleBlog extends ActivityPage {

    @Override
    void reload() {
        // Fields go as name, value pairs: here the single pair postId and its value.
        load("getSingleBlog", "postId", getIntent().getStringExtra("postId"));
    }
}
