/*
 * Binds a horizontal story strip in which each item shows a circular image, a title, and a ring
 * coloured by seen state. Clicks go to StoryClickListener, which gets this adapter, the item, its
 * holder, prefs and the position. The list is used as the caller passed it.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.utils.AppPrefs;
import app.classifieds.core.main.model.StoryItem;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StoryListAdapter extends RecyclerView.Adapter<StoryListAdapter.StoryViewHolder> {

    public List<StoryItem> stories;
    public Context context;

    public StoryListAdapter(Context context, List<StoryItem> stories){
        this.context = context;
        this.stories = stories;
    }

    @Override
    public int getItemCount() {
        return stories.size();
    }



    @Override
    public void onBindViewHolder(StoryViewHolder holder, final int pos) {
        // Prefs are created on each bind for the theme colour and are also passed on to the click
        // listener.
        final AppPrefs prefs = new AppPrefs(context);
        final StoryItem item = stories.get(pos);
        holder.titleView.setText(item.title);
        // An empty image shows plain light grey; otherwise a #eeeeee fill stands in while loading
        // and on failure.
        if(!item.image.equalsIgnoreCase("")){
            RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(item.image);
            requestBuilder.apply(new RequestOptions()
                    .placeholder(new ColorDrawable(Color.parseColor("#eeeeee")))
                    .error(new ColorDrawable(Color.parseColor("#eeeeee")))
            );
            requestBuilder.into(holder.imageView);
        }
        else{
            holder.imageView.setImageDrawable(new ColorDrawable(Color.LTGRAY));
        }

        // Unseen stories get a ring in the theme colour and seen ones get grey. A theme value that
        // is not valid hex makes parseColor throw.
        if(!item.seen) {

            holder.ringView.setImageDrawable(new ColorDrawable(Color.parseColor("#" + prefs.getThemeColor())));

        }
        else{
            holder.ringView.setImageDrawable(new ColorDrawable(Color.GRAY));
        }

        holder.itemView.setOnClickListener(new StoryClickListener(this,item,holder,prefs,pos));
    }

    @Override
    public StoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's layout params from XML are dropped.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.story_layout,null);
        return new StoryViewHolder(v);
    }


    /**
     * Orders stories the same way as AdvertiseAdapter.sortUnseenFirst: unseen first, stable
     * within each group.
     */
    public List<StoryItem> sortStories(List<StoryItem> storyItems){
        Collections.sort(storyItems, new Comparator<StoryItem>() {
            @Override
            public int compare(StoryItem s1, StoryItem s2) {
                return (s1.seen ? 1 : 0) - (s2.seen ? 1 : 0);
            }
        });
        return storyItems;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position reports its own view type, so RecyclerView never reuses a holder from one
        // position at another.
        return position;
    }

    public class StoryViewHolder extends RecyclerView.ViewHolder {

        CircleImageView imageView,ringView;
        TextView titleView;

        public StoryViewHolder(View v){
            super(v);
            imageView = v.findViewById(R.id.storyImage);
            ringView = v.findViewById(R.id.storyRing);
            titleView = v.findViewById(R.id.storyTitle);
        }
    }


}
