/*
 * Feeds a spinner from a plain list of strings. getView builds the closed spinner face from the
 * arrow row layout, and getDropDownView builds each row of the open list from the plain row
 * layout. Both inflate a new row on every call, ignore convertView, and label it with the string
 * at that position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.okmelk.app.android.R;

import java.util.List;

public class StringSpinnerAdapter extends ArrayAdapter<String> {

    Context context;
    List<String> items;

    public StringSpinnerAdapter(Context context, int resourceId,
                                List<String> objects) {
        super(context, resourceId, objects);
        this.context = context;
        this.items = objects;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        View rowView = LayoutInflater.from(context).inflate(R.layout.city_row, parent, false);
        TextView txtTitle = rowView.findViewById(R.id.title_tv);
        // The open list uses the plain row layout; the arrow appears only on the closed spinner
        // face built in getView.
        txtTitle.setText(items.get(position));
        return rowView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = LayoutInflater.from(context).inflate(R.layout.spinner_row_arrow, parent, false);
        TextView txtTitle = rowView.findViewById(R.id.title_tv);

            txtTitle.setText(items.get(position));

        return rowView;
    }

}
