/*
 * Shows a searchable list of cities inside a dialog; each item is an array of id and name. What a
 * tap does depends on action. With none, it stores the city and resumes the splash launch. With
 * "FullMap", it hands the full list and the id to the map screen. With "myads", it filters the
 * user's ads. With "newad" or "select_city", it stores the city and the action and restarts from
 * the splash screen. filter and resetFilter swap the shown list, while allItems keeps the list
 * given at construction.
 */
package app.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.activity.ActivityFullWidthMapWeb;
import com.tik4.app.charsoogh.activity.MyAdsActivity;
import com.tik4.app.charsoogh.activity.SplashActivity;
import com.tik4.app.charsoogh.utils.AppPrefs;
import com.tik4.app.charsoogh.utils.General;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder> {
    Context context;
    /**
     * Each entry is {id, name}. item[0] is passed on as the id, and item[1] is shown and matched
     * by filter.
     */
    List<String[]> items;
    /**
     * This is the same list object as items at construction. filter replaces items with new lists
     * but never alters this one, so resetFilter can return to it.
     */
    List<String[]> allItems;
    Dialog dialog;
    String action = null;

    public CityAdapter(Context context, List<String[]> items, Dialog dialog, String action) {
        this.context = context;
        this.items = items;
        this.dialog = dialog;
        this.allItems = items;
        this.action = action;
    }

    public CityAdapter(Context context, List<String[]> items, Dialog dialog) {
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
    public void onBindViewHolder(CityViewHolder holder, int position) {
        final String[] item = items.get(position);
        holder.titleView.setText(item[1]);
        final String id = item[0];
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // without an action the dialog was opened from the splash screen
                if (action == null) {
                    // Only this branch casts the host to SplashActivity, so the no-action form
                    // must be built from that screen. The city is saved before the dialog closes
                    // and the launch continues.
                    AppPrefs appPrefs = new AppPrefs(context);
                    appPrefs.setSelectedCityId(id);
                    appPrefs.setSelectedCityName(item[1]);
                    dialog.dismiss();
                    ((SplashActivity) context).continueLaunch();
                } else {
                    if (action.equalsIgnoreCase("FullMap")) {
                        // Passes allItems rather than the filtered list, so the map screen
                        // receives every city whatever the search currently shows.
                        if(context instanceof ActivityFullWidthMapWeb){
                            ((ActivityFullWidthMapWeb)context).onCitySelected(allItems,id);
                        }
                    } else {
                        AppPrefs appPrefs = new AppPrefs(context);
                        if (action.equalsIgnoreCase("myads")) {
                            ((MyAdsActivity) context).setCityFilter(id, item[1]);
                            ((MyAdsActivity) context).loadAds(id);
                        } else if (action.equalsIgnoreCase("newad") || action.equalsIgnoreCase("select_city")) {
                            // The action, id and name are saved before relaunching. NEW_TASK
                            // combined with CLEAR_TASK clears the current task and starts
                            // SplashActivity in a fresh one.
                            appPrefs.setCitySelectAction(action);
                            appPrefs.setSelectedCityId(id);
                            appPrefs.setSelectedCityName(item[1]);
                            Intent intent = new Intent(context, SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);
                            ((Activity) context).finish();
                        }
                    }
                    // An action string other than those handled above changes nothing, but the
                    // dialog still closes.
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context).inflate(R.layout.city_row, parent, false);
        return new CityViewHolder(layout);
    }

    public void resetFilter() {
        items = allItems;
        notifyDataSetChanged();
    }

    /**
     * Filters the currently shown list rather than allItems, so a second call narrows the previous
     * result until resetFilter restores the full list. Names at index 1 are matched with
     * General.matchesSearch.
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

    public class CityViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public CityViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.title_tv);
        }
    }
}
