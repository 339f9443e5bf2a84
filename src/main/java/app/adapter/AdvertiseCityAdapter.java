/*
 * Shows a list of cities in a dialog and hands the picked one back to the screen that opened it.
 * Each row is a String array: index 0 is the value passed on and index 1 is the name shown.
 * Tapping a row calls onCitySelected on the hosting new-advertise or edit-advertise activity, then
 * dismisses the dialog. filter narrows the visible list by name, and reset brings back the list
 * given to the constructor.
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
import com.tik4.app.charsoogh.activity.ActivityEditAdvertise;
import com.tik4.app.charsoogh.activity.ActivityNewAdvertise;
import com.tik4.app.charsoogh.utils.General;

import java.util.ArrayList;
import java.util.List;

public class AdvertiseCityAdapter extends RecyclerView.Adapter<AdvertiseCityAdapter.CityHolder> {
    /**
     * items is the list on screen. allItems keeps the constructor's list, which filter leaves
     * unchanged because it assigns a new list to items instead of editing the old one.
     */
    List<String[]> items, allItems;
    Context context;
    Dialog dialog;

    public AdvertiseCityAdapter(Context context, List<String[]> items, Dialog dialog) {
        this.context = context;
        this.items = items;
        this.dialog = dialog;
        allItems = items;
    }

    @Override
    public CityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.city_row, parent, false);

        return new CityHolder(convertView);
    }

    @Override
    public void onBindViewHolder(final CityHolder holder, int position) {
        final String[] row = items.get(position);
        holder.titleView.setText(row[1]);
        final String value = row[0];
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both activity types are checked. With any other context the dialog is still
                // dismissed, but no choice is reported.
                if (context instanceof ActivityNewAdvertise) {
                    ((ActivityNewAdvertise) context).onCitySelected(value, row[1]);
                }
                if (context instanceof ActivityEditAdvertise) {
                    ((ActivityEditAdvertise) context).onCitySelected(value, row[1]);
                }
                dialog.dismiss();
            }
        });


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void reset() {
        items = allItems;
        notifyDataSetChanged();
    }

    public void filter(String text) {
        List<String[]> filtered = new ArrayList<>();
        // The search runs over the current items, not allItems, so a second call only searches the
        // previous result. Call reset first to search the whole list again.
        for (int i = 0; i < items.size(); i++) {
            if (General.getInstance().matchesSearch(items.get(i)[1], text)) {
                filtered.add(items.get(i));
            }
        }
        items = filtered;
        notifyDataSetChanged();
    }

    public class CityHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public CityHolder(View convertView) {
            super(convertView);
            titleView = convertView.findViewById(R.id.title_tv);
        }

    }
}
