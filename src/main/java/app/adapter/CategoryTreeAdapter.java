/*
 * Lets the user walk a category tree one level at a time in a single list. Each Category carries
 * its children as a JSONArray. Tapping a parent turns those children into the new item list and
 * pushes the parent onto history, while tapping a leaf opens either the new-ad screen or the
 * category archive, depending on action. goBack pops history and rebuilds the list from the new
 * top entry's children, so history and items must change together. The host hears of level changes
 * through CategoryFragment or ActivitySelectCategory.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Category;
import app.blog.ui.CategoryFragment;

import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.activity.ActivityCatArchive;
import com.tik4.app.charsoogh.activity.ActivityNewAdvertise;
import com.tik4.app.charsoogh.activity.ActivitySelectCategory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryTreeAdapter extends RecyclerView.Adapter<CategoryTreeAdapter.CategoryTreeViewHolder> {
    public Context context;
    public List<Category> items;
    /**
     * Stack of the parents of the shown level. Index 0 is a root placeholder with id "0" and no
     * children, so the size is 1 at the top level and grows by one for each level entered.
     */
    public List<Category> history;
    /**
     * Set only by the first constructor; the action constructor leaves it null.
     */
    public CategoryFragment listener;
    /**
     * Set only by the second constructor. The value "new", in any case, makes leaves open the
     * new-ad screen and finish the host.
     */
    public String action;
    NestedScrollView scrollView;

    public CategoryTreeAdapter(Context context, List<Category> items, CategoryFragment listener) {
        this.items = items;
        this.context = context;
        this.history = new ArrayList<>();
        this.history.add(new Category(null,"0",null,null,null));
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(CategoryTreeViewHolder holder, int position) {
        final Category category = items.get(position);
        holder.titleView.setText(category.title);
        // A missing icon is stored as the text "false" or as empty text; both show a padded,
        // black-tinted default icon. Padding and color filter are set in both branches because
        // holders are reused and would otherwise keep the other branch's settings.
        if (category.image.equalsIgnoreCase("false") || category.image.length() == 0) {
            holder.iconView.setImageResource(R.drawable.ic_cat_main);
            holder.iconView.setColorFilter(ContextCompat.getColor(context, R.color.black));
            holder.iconView.setPadding(8, 8, 8, 8);
        } else {
            holder.iconView.setPadding(0, 0, 0, 0);
            holder.iconView.clearColorFilter();
            RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(category.image);
            // Icons are requested at 150 by 150 pixels.
            requestBuilder.apply(new RequestOptions().override(150, 150));
            requestBuilder.into(holder.iconView);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // a category with children opens the next level, a leaf opens its ads
                if (category.children != null && category.children.length() > 0) {
                    // Each child must hold title, id, image, count and a children array, even an
                    // empty one. A child lacking any of these is logged and left out, so the new
                    // level can be shorter than the JSON array.
                    List<Category> sections = new ArrayList<>();
                    for (int i = 0; i < category.children.length(); i++) {
                        try {
                            JSONObject json = category.children.getJSONObject(i);
                            sections.add(new Category(json.get("title").toString(), json.get("id").toString(),
                                    json.get("image").toString(), json.getJSONArray("children"), json.get("count").toString()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The parent is pushed before items are replaced so that history stays one
                    // step ahead of the shown level, which goBack relies on to rebuild the level
                    // above.
                    history.add(category);
                    items = sections;
                    notifyDataSetChanged();
                    if (listener != null) {
                        // A fragment host is given the entered parent as its show-all target.
                        // Without a fragment, an ActivitySelectCategory host is notified with 0.
                        listener.setShowAllTarget(category.id, category.title);
                    } else {
                        if (context instanceof ActivitySelectCategory) {
                            ((ActivitySelectCategory) context).onCategoryLevelChanged(0);
                        }
                    }
                    // Scrolls the enclosing view back to the top so the new level starts from its
                    // first row. Nothing happens if setScrollView was never called.
                    if (scrollView != null) {
                        scrollView.setScrollX(0);
                        scrollView.setScrollY(0);
                    }
                } else {
                    // This path casts the context to Activity to finish it, so the adapter must be
                    // hosted by an activity when action is "new".
                    if (action != null && action.equalsIgnoreCase("new")) {
                        Intent intent = new Intent(context, ActivityNewAdvertise.class);
                        intent.putExtra("catId", category.id);
                        intent.putExtra("title", category.title);
                        context.startActivity(intent);
                        ((Activity) context).finish();
                    } else {
                        Intent intent = new Intent(context, ActivityCatArchive.class);
                        intent.putExtra("catId", category.id);
                        intent.putExtra("title", category.title);
                        context.startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public CategoryTreeAdapter.CategoryTreeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context).inflate(R.layout.recycler_category_row, parent, false);
        return new CategoryTreeViewHolder(layout);
    }

    public class CategoryTreeViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;

        public CategoryTreeViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.title_cat);
            iconView = view.findViewById(R.id.iv_cat);
        }
    }

    // returns false when there is no parent level left to show
    public boolean goBack() {
        // Pops the current parent first. If only the root placeholder remains (size 1), the method
        // returns false and leaves items unchanged. Example: at depth two history is [root, A, B].
        // One goBack leaves [root, A] and shows A's children; a second call leaves [root] and
        // returns false.
        int lastIndex = history.size() - 1;
        history.remove(lastIndex);
        if (history.size() != 1 && history.size() != 0) {
            Category c = history.get(history.size() - 1);
            List<Category> sections = new ArrayList<>();
            // The level is rebuilt from the parent's JSON children rather than from a saved list,
            // so the same skip-on-error rule as in the click handler applies.
            for (int i = 0; i < c.children.length(); i++) {
                try {
                    JSONObject json = c.children.getJSONObject(i);
                    sections.add(new Category(json.get("title").toString(), json.get("id").toString(),
                            json.get("image").toString(), json.getJSONArray("children"), json.get("count").toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            items = sections;
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /**
     * Optional. When set, entering a child level scrolls it back to the top.
     */
    public void setScrollView(NestedScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public CategoryTreeAdapter(Context context, List<Category> items, String action) {
        this.items = items;
        this.context = context;
        this.action = action;
        this.history = new ArrayList<>();
        this.history.add(new Category(null,"0",null,null,null));
    }
}
