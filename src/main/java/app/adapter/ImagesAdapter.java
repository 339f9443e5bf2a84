/*
 * Shows a list of bitmaps as image rows, each with a delete button. Three lists, bitmaps, paths
 * and labels, are kept aligned by index. Each add, insert or remove changes all three lists at the
 * same index and then refreshes the whole list with notifyDataSetChanged. Glide loads each bitmap
 * into its row, showing a placeholder until the load is done.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.okmelk.app.android.R;

import java.util.ArrayList;
import java.util.List;

public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ImageHolder> {

    /**
     * The caller's list itself, not a copy, so adds and removes here change it too.
     */
    List<Bitmap> bitmaps;

    Context context;


    /**
     * The add and insert methods fill paths. Bitmaps passed to the constructor get an empty path
     * entry each, so the lists stay aligned.
     */
    public List<String> paths = new ArrayList<>();
    /**
     * The constructor replaces this empty list with the caller's list and does not pad it. That
     * list must already hold one label per bitmap for index-based inserts and removes to stay
     * aligned.
     */
    public List<String> labels = new ArrayList<>();

    public ImagesAdapter(Context context, List<Bitmap> items, List<String> labels) {
        this.context = context;
        this.bitmaps = items;
        this.labels = labels;
        for (int i = 0; i < items.size(); i++) {
            paths.add("");
        }
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ImageHolder(LayoutInflater.from(context).inflate(R.layout.images_row, parent, false));
    }

    @Override
    public int getItemCount() {
        return bitmaps.size();
    }

    public void addImage(Bitmap item, String path, String label) {

        bitmaps.add(item);
        paths.add(path);
        labels.add(label);

        notifyDataSetChanged();
    }

    public void addImageFirst(Bitmap item, String path, String label) {

        bitmaps.add(0, item);
        paths.add(0, path);
        labels.add(0, label);

        notifyDataSetChanged();
    }

    /**
     * position must lie between 0 and the current size.
     */
    public void insertImage(int position, Bitmap item, String path, String label) {

        bitmaps.add(position, item);
        paths.add(position, path);
        labels.add(position, label);

        notifyDataSetChanged();
    }

    public void removeImage(int position) {

        bitmaps.remove(position);
        // remove(int) drops the entry by index, not by value, in both string lists.
        paths.remove(position);
        labels.remove(position);

        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(final ImageHolder holder, final int position) {

        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(bitmaps.get(position));

        requestBuilder.apply(new RequestOptions().placeholder(R.drawable.ic_preloader));

        requestBuilder.into(holder.imageView);


        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the position captured at bind time. Every change to the lists calls
                // notifyDataSetChanged, which rebinds the rows with their new positions.
                removeImage(position);
            }
        });
    }


    public class ImageHolder extends RecyclerView.ViewHolder {

        public ImageView imageView, deleteView;

        public ImageHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.image_main);
            deleteView = itemView.findViewById(R.id.delete_ic);
        }
    }
}
