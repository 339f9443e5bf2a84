/*
 * Displays a read-only list of name and value pairs as rows with alternating shading. Each row is
 * a String array: index 0 is the label, index 1 is the value, and index 2 is a flag that, when
 * "yes", hides the value from users who are not logged in. Values that look like web addresses
 * become tappable and open through an ACTION_VIEW intent.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.utils.AppPrefs;

import java.util.List;

public class DetailAdapter extends RecyclerView.Adapter<DetailAdapter.DetailHolder> {
    Context context;
    List<String[]> items;

    public DetailAdapter(Context context, List<String[]> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public DetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.fields_row, parent, false);

        return new DetailHolder(convertView);
    }

    @Override
    public void onBindViewHolder(final DetailHolder holder, int position) {
        final AppPrefs prefs = AppPrefs.getInstance(context);
        final String[] data = items.get(position);
        // Odd positions get the light grey background and even positions get white. The colour
        // depends only on position and is set again on every bind.
        if (position % 2 == 1) {
            holder.rowLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
        } else {
            holder.rowLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        holder.nameView.setText(data[0]);
        // A reused holder may still carry the link listener of the row it showed before.
        holder.valueView.setOnClickListener(null);
        if (data[1].length() > 0) {
            final String value = data[1];
            // A value of "[]", in any case, counts as empty and is shown as a dash, just like an
            // empty string.
            if (value.equalsIgnoreCase("[]")) {
                holder.valueView.setText("-");
            } else {
                holder.valueView.setText(value);
                holder.valueView.setTextColor(Color.parseColor("#" + prefs.getPrimaryColor()));
                if (value.contains("http") || value.contains("www.")) {
                    holder.valueView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(Intent.ACTION_VIEW);

                            i.setData(Uri.parse(!value.startsWith("http") ? "http://" + value : value));
                            context.startActivity(i);
                        }
                    });
                }
            }
        } else {
            holder.valueView.setText("-");
        }
        // This check runs after the value is set, so for a logged-out user it overwrites the text
        // and removes any link listener. A null flag leaves the value visible.
        if (data[2] != null && data[2].equalsIgnoreCase("yes")) {
            if (!prefs.isLoggedIn()) {
                holder.valueView.setText(context.getString(R.string.just_for_users));
                holder.valueView.setTextColor(Color.parseColor("#" + prefs.getPrimaryColor()));
                holder.valueView.setOnClickListener(null);

            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class DetailHolder extends RecyclerView.ViewHolder {
        TextView nameView, valueView;
        RelativeLayout rowLayout;

        public DetailHolder(View convertView) {
            super(convertView);
            nameView = convertView.findViewById(R.id.name_tv);
            valueView = convertView.findViewById(R.id.value_tv);
            rowLayout = convertView.findViewById(R.id.main_row_LL);
        }

    }
}
