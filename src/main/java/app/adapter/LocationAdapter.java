/*
 * Shows a searchable dialog list of locations, each an array of id and name, and reports the
 * chosen id to the host screen. A tap calls selectLocation on SortActivity or onLocationSelected
 * on ActivityFullWidthMapWeb, passing the full list, then closes the dialog. filter and
 * resetFilter change only what is shown.
 */
package app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.activity.ActivityFullWidthMapWeb;
import com.tik4.app.charsoogh.activity.SortActivity;
import com.tik4.app.charsoogh.utils.General;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocationViewHolder> {
    Context context;
    List<String[]> items;
    /**
     * This is the same list object as items at construction and is never replaced, so callbacks
     * and resetFilter always see every location.
     */
    List<String[]> allItems;
    Dialog dialog;

    public LocationAdapter(Context context, List<String[]> items, Dialog dialog) {
        this.context = context;
        this.items = items;
        this.dialog = dialog;
        this.allItems = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(LocationViewHolder holder, int position) {
        final String[] item = items.get(position);
        holder.titleView.setText(item[1]);
        final String id = item[0];
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two type checks are independent. A host of neither type gets no callback,
                // but the dialog still closes.
                if(context instanceof SortActivity){
                    ((SortActivity)context).selectLocation(allItems,id);
                }
                if(context instanceof ActivityFullWidthMapWeb){
                    ((ActivityFullWidthMapWeb)context).onLocationSelected(allItems,id);
                }
                dialog.dismiss();
            }
        });
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context).inflate(R.layout.city_row, parent, false);
        return new LocationViewHolder(layout);
    }

    public void resetFilter() {
        items = allItems;
        notifyDataSetChanged();
    }

    /**
     * Works on the current items, so repeated calls narrow further until resetFilter. Names at
     * index 1 are matched with General.matchesSearch.
     */
    public void filter(String text) {
        List<String[]> filtered = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (General.getInstance().matchesSearch(items.get(i)[1], text)) {
                filtered.add(items.get(i));
            }
        }
        items = filtered;
        notifyDataSetChanged();
    }

    public class LocationViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public LocationViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.title_tv);
        }
    }
}
