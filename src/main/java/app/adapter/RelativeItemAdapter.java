/*
 * Shows related adverts as title and thumbnail rows; tapping one opens ActivitySingleAdvertise
 * with that item's id.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.activity.ActivitySingleAdvertise;
import com.tik4.app.charsoogh.utils.AppPrefs;
import app.classifieds.core.main.model.RelativeItem;

import java.util.List;

public class RelativeItemAdapter extends RecyclerView.Adapter<RelativeItemAdapter.RelativeItemViewHolder> {

    List<RelativeItem> items;
    Context context;

    /**
     * Keeps the caller's list reference, so changes to it need a notify call from the caller to
     * show.
     */
    public RelativeItemAdapter(Context context,List<RelativeItem> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class RelativeItemViewHolder extends RecyclerView.ViewHolder{

        TextView titleView;
        ImageView imageView;

        public RelativeItemViewHolder(View view){
            super(view);
            titleView = view.findViewById(R.id.title_tv);
            imageView = view.findViewById(R.id.image_iv);
        }
    }



    @Override
    public void onBindViewHolder(RelativeItemViewHolder holder, int position) {
        final RelativeItem item = items.get(position);

        holder.titleView.setText(item.title);
        // An empty image falls back to the default image URL. Both paths decode at 200 px through
        // override(200), which sets the same width and height.
        if(item.image.length()>0){
            RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                    .load(item.image);
            requestBuilder.apply(new RequestOptions().override(200));
            requestBuilder.into(holder.imageView);
        }
        else{
            RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                    .load(new AppPrefs(context).getDefaultImageUrl());
            requestBuilder.apply(new RequestOptions().override(200));
            requestBuilder.into(holder.imageView);
        }

        // item is captured on each bind, so a recycled row opens the advert it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,ActivitySingleAdvertise.class);
                intent.putExtra("postId",item.id);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public RelativeItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RelativeItemViewHolder(LayoutInflater.from(context).inflate(R.layout.relative_item,parent,false));
    }
}
