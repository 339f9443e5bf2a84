/*
 * Shows a list of comment strings in a RecyclerView, one row per string, reusing the single-line
 * row layout. onCreateViewHolder inflates a row and CommentHolder looks up its text and divider
 * views once; onBindViewHolder then fills them for each position, reading each string as HTML
 * markup.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.okmelk.app.android.R;

import java.util.List;

public class CommentListAdapter extends RecyclerView.Adapter<CommentListAdapter.CommentHolder> {

    List<String> comments;
    Context context;

    public CommentListAdapter(Context context, List<String> list) {
        this.context = context;
        this.comments = list;
    }


    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public void onBindViewHolder(final CommentHolder holder, final int position) {

        // Tags in the text are rendered rather than shown literally, e.g. "<b>ok</b>" appears as a
        // bold "ok".
        holder.title.setText(Html.fromHtml(comments.get(position)));
        holder.divider.setBackgroundColor(Color.DKGRAY);

    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView adds the row itself, but the parent is still
        // passed so the row's layout params are resolved against it.
        View rowView = layoutInflater.inflate(R.layout.city_row, parent, false);

        return new CommentHolder(rowView);
    }

    class CommentHolder extends RecyclerView.ViewHolder {

        TextView title;
        View divider;


        /**
         * Views are looked up once per inflated row, so binding does no view searches.
         */
        public CommentHolder(View view) {
            super(view);
            this.title = view.findViewById(R.id.title_tv);
            this.divider = view.findViewById(R.id.view);

        }

    }
}
