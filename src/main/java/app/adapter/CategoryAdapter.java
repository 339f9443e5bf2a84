/*
 * Lists blog categories as tappable cards tinted with the stored primary color. A tap is routed by
 * host: inside ActivityBlog it calls showCategory, otherwise it calls filterByCategory on the
 * BlogFragment given to the three-argument constructor, passing the category id and title in both
 * cases.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.model.BlogCategory;
import app.blog.ui.BlogFragment;

import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.activity.ActivityBlog;
import com.tik4.app.charsoogh.utils.AppPrefs;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryRowViewHolder> {
    public List<BlogCategory> categories;
    public Context context;
    /**
     * Set only by the three-argument constructor. The two-argument constructor leaves it null, so
     * only the ActivityBlog branch of a tap can use that form.
     */
    BlogFragment listener;

    public CategoryAdapter(Context context, List<BlogCategory> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(CategoryRowViewHolder holder, int position) {
        holder.titleView.setText(categories.get(position).title);
        // A '#' is prefixed here, so the stored primary color must be bare hex such as "FF5722" or
        // "AAFF5722". Color.parseColor throws IllegalArgumentException for anything else.
        holder.cardView.setCardBackgroundColor(Color.parseColor("#" + AppPrefs.getInstance(context).getPrimaryColor()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position captured at bind time is used to look up both the id and the title
                // of the tapped category.
                if(context instanceof ActivityBlog){
                    ((ActivityBlog)context).showCategory(categories.get(position).id,categories.get(position).title);
                }else{
                    listener.filterByCategory(categories.get(position).id,categories.get(position).title);
                }
            }
        });
    }

    @Override
    public CategoryAdapter.CategoryRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context).inflate(R.layout.category_row, parent, false);
        return new CategoryRowViewHolder(layout);

    }

    public class CategoryRowViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public CardView cardView;

        public CategoryRowViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.card_cat);
            titleView = view.findViewById(R.id.category_row_tv);
        }
    }

    public CategoryAdapter(Context context, List<BlogCategory> categories, BlogFragment listener) {
        this.context = context;
        this.categories = categories;
        this.listener = listener;
    }

}
