/*
 * Shows blog posts held in a JSON array. Each row gets the post title with HTML entities unescaped
 * and an image loaded by Glide. Tapping a row opens ActivitySingleBlog with the post's title and
 * id. Rows are read straight from the shared JSONArray, which addItems extends in place before
 * redrawing the whole list.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.activity.ActivitySingleBlog;
import com.tik4.app.charsoogh.utils.AppPrefs;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogAdapter extends RecyclerView.Adapter<BlogAdapter.BlogViewHolder> {
    Context context;
    /**
     * Each element is read as a JSONObject with title, image and id keys. The field holds the
     * array passed to the constructor, not a copy, so addItems also changes that caller's array.
     */
    JSONArray blogs;

    public BlogAdapter(Context context, JSONArray blogs) {
        this.context = context;
        this.blogs = blogs;
    }

    @Override
    public int getItemCount() {
        return blogs.length();
    }

    /**
     * Appends each element of the given array after the current ones, so existing rows keep their
     * positions. An empty array adds nothing but still triggers a full redraw.
     */
    public void addItems(JSONArray blogs) throws JSONException {
        for (int i = 0; i < blogs.length(); i++) {
            this.blogs.put(blogs.get(i));
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(BlogAdapter.BlogViewHolder holder, int position) {
        // A missing key or a non-object element stops binding at that step, and the exception is
        // dropped, so the remaining fields of the row are not updated on this bind.
        try {
            JSONObject blog = blogs.getJSONObject(position);
            holder.titleView.setText(StringEscapeUtils.unescapeHtml4(blog.get("title").toString()));
            // posts without their own image show the default image
            if (blog.get("image").toString().length() == 0) {
                RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(new AppPrefs(context).getDefaultImageUrl());
                // override(200, 200) asks Glide for a 200 by 200 pixel image in both branches.
                requestBuilder.apply(new RequestOptions().override(200, 200));
                requestBuilder.into(holder.imageView);
            } else {
                RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(blog.get("image").toString());
                requestBuilder.apply(new RequestOptions().override(200, 200));
                requestBuilder.into(holder.imageView);
            }

            // The listener reads title and id from the captured JSONObject at click time. If
            // either is missing, the exception is caught and the tap does nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(context, ActivitySingleBlog.class);
                        intent.putExtra("title", StringEscapeUtils.unescapeHtml4(blog.get("title").toString()));
                        intent.putExtra("postId", blog.get("id").toString());
                        context.startActivity(intent);
                    } catch (Exception e) {

                    }
                }
            });

        } catch (Exception e) {

        }
    }

    @Override
    public BlogAdapter.BlogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context).inflate(R.layout.blog_item, parent, false);
        return new BlogViewHolder(layout);
    }

    public class BlogViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView imageView;

        public BlogViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.title_tv);
            imageView = view.findViewById(R.id.iv_blog);
        }
    }
}
