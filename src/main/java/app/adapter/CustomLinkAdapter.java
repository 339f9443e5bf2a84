/*
 * Lists custom links as rows of icon and title; each item is an array of image URL, title and
 * link. Icons with an http address are loaded by Glide, and others fall back to a bundled external
 * icon. A tap fires an ACTION_VIEW intent for the link. Errors in binding or launching are
 * swallowed, so a bad item leaves its row partly bound and a failed launch does nothing.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.okmelk.app.android.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class CustomLinkAdapter extends RecyclerView.Adapter<CustomLinkAdapter.CustomLinkViewHolder> {
    Context context;
    /**
     * Each entry is {imageUrl, title, link}. An array with fewer than three elements stops binding
     * at the missing index.
     */
    List<String[]> items;

    public CustomLinkAdapter(Context context, List<String[]> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(CustomLinkViewHolder holder, int position) {
        try {
            final String[] item = items.get(position);
            String imageUrl = item[0];
            String title = item[1];
            final String link = item[2];
            // startsWith("http") accepts both http and https addresses.
            if (imageUrl.length() > 0 && imageUrl.startsWith("http")) {
                RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(imageUrl);
                // override(64) asks Glide for a 64 by 64 pixel image.
                requestBuilder.apply(new RequestOptions().override(64));
                requestBuilder.into(holder.imageView);
            } else {
                holder.imageView.setImageResource(R.drawable.external_ic);
            }
            holder.titleView.setText(title);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // non-web links are opened by this app itself
                        if (!link.startsWith("http")) {
                            // With the package set, only this app's activities can match the link.
                            // If none does, startActivity throws and the catch drops the tap.
                            intent.setPackage("com.okmelk.app.android");
                        }
                        intent.setData(Uri.parse(link));
                        context.startActivity(intent);
                    }catch (Exception e){

                    }
                }
            });
        } catch (Exception e) {

        }

    }

    @Override
    public CustomLinkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context).inflate(R.layout.settings_custom_link_row, parent, false);
        return new CustomLinkViewHolder(layout);
    }

    public class CustomLinkViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView imageView;

        public CustomLinkViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.title_tv);
            imageView = view.findViewById(R.id.image_iv);
        }
    }
}
