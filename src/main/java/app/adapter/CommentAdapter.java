/*
 * Binds a list of Comment objects to rows showing author, date, text and an optional rating. The
 * list is held by reference and never changed here, so whoever owns it must notify the adapter
 * after editing it.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Comment;

import com.okmelk.app.android.R;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {
    List<Comment> comments;
    Context context;

    public CommentAdapter(Context context, List<Comment> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        Comment comment = comments.get(position);
        holder.nameView.setText(comment.author);
        holder.dateView.setText(comment.date);
        holder.descView.setText(comment.content);
        // comments without a rating hide the star box
        if (comment.rating == null) {
            // Only null counts as no rating; an empty rating string still shows the box, with no
            // text in it.
            holder.ratingContainer.setVisibility(View.GONE);
        } else {
            // Visibility is set again on rated rows because a recycled holder may have been hidden
            // by an earlier unrated comment.
            holder.ratingContainer.setVisibility(View.VISIBLE);
            holder.ratingView.setText(comment.rating);
        }
    }

    @Override
    public CommentAdapter.CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context).inflate(R.layout.comment_row, parent, false);
        return new CommentViewHolder(layout);

    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView dateView;
        public TextView descView;
        public TextView ratingView;
        public FrameLayout ratingContainer;

        public CommentViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.user_name_tv);
            dateView = view.findViewById(R.id.date_tv);
            descView = view.findViewById(R.id.comment_desc_tv);
            ratingView = view.findViewById(R.id.star_tv);
            ratingContainer = view.findViewById(R.id.star_rl);
        }
    }
}
