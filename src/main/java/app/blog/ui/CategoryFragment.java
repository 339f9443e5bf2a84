/*
 * Shows the category tree stored in the cached home JSON and lets the user go down into
 * subcategories and back up. categoryItems keeps the top-level list as a reference, and navigateUp
 * compares the adapter's current items with it to tell whether the user is at the root.
 * setShowAllTarget points the "show all" row at the category being viewed and shows the back card
 * only below the root.
 */
package app.blog.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.activity.ActivityCatArchive;
import com.tik4.app.charsoogh.utils.AppPrefs;

import app.adapter.CategoryTreeAdapter;
import app.model.Category;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryFragment extends Fragment {

    RecyclerView categoryList;
    NestedScrollView scrollView;

    JSONArray categoriesJson;
    /**
     * The top-level categories, parsed once and used only as the reference for the root check.
     */
    List<Category> categoryItems;

    ConstraintLayout showAllLayout;
    ImageView showAllIcon;
    TextView showAllText;
    CardView backCard;

    /**
     * An entry missing a field ends the loop and the exception is swallowed, so the list keeps
     * only the entries parsed before it.
     */
    private void parseCategories() {

        categoryItems = new ArrayList<Category>();

        try {

            for(int i=0;i < categoriesJson.length();i++) {

                JSONObject jsonObject = categoriesJson.getJSONObject(i);
                Category item = new Category(jsonObject.get("title").toString(),jsonObject.get("id").toString(),jsonObject.get("image").toString(),jsonObject.getJSONArray("children"),jsonObject.get("count").toString());
                categoryItems.add(item);
            }

        } catch (Exception e) {}

    }

    /**
     * Compares by id only, ignoring case and position by position. For example, ids [3, 7] and [3,
     * 7] match, [3, 7] and [7, 3] do not, and lists of different sizes do not match.
     */
    boolean sameCategories(List<Category> list1,List<Category> list2) {

        if(list1.size() != list2.size())
            return false;

        boolean isSame = true;

        for(int i=0;i < list1.size();i++) {

            Category cat1 = list1.get(i);
            Category cat2 = list2.get(i);

            if(!cat1.id.equalsIgnoreCase(cat2.id)) {
                isSame = false;
            }
        }

        return isSame;
    }

    public void loadCategories() {

        AppPrefs settings = new AppPrefs(getActivity());

        // The category tree comes from the stored home JSON, not from a network request.
        String data  = settings.getHomeJson();

        List<Category> items = new ArrayList<>();

        try {

            JSONObject object = new JSONObject(data);
            categoriesJson  = object.getJSONArray("categories");

            // The top-level reference is parsed only once, even when the tree is reloaded.
            if(categoryItems == null)
                parseCategories();

            // A separate list is built for the adapter, so categoryItems stays as the top-level
            // reference used by navigateUp.
            for(int i=0;i < categoriesJson .length();i++) {

                JSONObject jsonObject = categoriesJson.getJSONObject(i);

                Category item = new Category(jsonObject.get("title").toString(),jsonObject.get("id").toString(),jsonObject.get("image").toString(),jsonObject.getJSONArray("children"),jsonObject.get("count").toString());
                items.add(item);
            }

            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            categoryList.setLayoutManager(mLayoutManager);

            CategoryTreeAdapter categoryTreeAdapter = new CategoryTreeAdapter(getActivity(),items,this);
            // The adapter receives the scroll view and the fragment.
            categoryTreeAdapter.setScrollView(scrollView);

            categoryList.setAdapter(categoryTreeAdapter);

        } catch (Exception e) {
        }
    }

    /**
     * Returns false when there is nothing to go back to, so the caller can handle back itself, and
     * true when a level was left.
     */
    public boolean navigateUp() {

        if(categoryList.getAdapter() == null || sameCategories(((CategoryTreeAdapter)categoryList.getAdapter()).items,categoryItems))
            return false;

        if(categoryList.getAdapter() != null) {

            // When the adapter cannot go back further, the root tree is reloaded and the show-all
            // target is reset to all categories.
            if(!((CategoryTreeAdapter)categoryList.getAdapter()).goBack()) {

                //Home
                loadCategories();

                setShowAllTarget("-1",getString(R.string.show_all_ads_of_cat));
            } else {

                List<Category> history = ((CategoryTreeAdapter)categoryList.getAdapter()).history;

                // The last history entry is the category now on screen, and it becomes the
                // show-all target.
                Category target = history.get(history.size() - 1);

                setShowAllTarget(target.id, target.title);
            }
        }

        return true;
    }

    public void setShowAllTarget(final String catId,final  String title) {

        // "-1" stands for the root, that is, all categories.
        if(catId.equalsIgnoreCase("-1")) {

            showAllText.setText(getString(R.string.show_all_ads_of_cat));
            // INVISIBLE rather than GONE keeps the back card's space in the layout, and its click
            // listener is removed.
            backCard.setVisibility(View.INVISIBLE);

            backCard.setOnClickListener(null);
        }
        else {

            showAllText.setText(getString(R.string.show_all_ads_custom_cat) + " " + title);
            backCard.setVisibility(View.VISIBLE);
           backCard.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {

                   navigateUp();
               }
           });
        }

        showAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent it = new Intent(getActivity(), ActivityCatArchive.class);
                // The id and title are passed on as extras, including "-1" for the root.
                it.putExtra("catId",catId);

                it.putExtra("title",title);
                startActivity(it);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Loads the tree first, then points the show-all row at the root.
        loadCategories();

        setShowAllTarget("-1",getString(R.string.show_all_ads_of_cat));

        // setPadding takes raw pixels, so this is 8 px on every side.
        showAllIcon.setPadding(8,8,8,8);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Forces English or Persian ("fa") resources and layout direction before inflating, as the
        // other blog screens do.
        if(getResources().getString(R.string.DEFULT_LANG).equalsIgnoreCase("en")) {

            Configuration config = getResources().getConfiguration();

            config.setLayoutDirection(Locale.ENGLISH);
            config.setLocale(Locale.ENGLISH);
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        else {

            Configuration config = getResources().getConfiguration();

            config.setLayoutDirection(new Locale("fa"));
            config.setLocale(new Locale("fa"));

            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }

        View rootView = inflater.inflate(R.layout.fragment_category, container, false);

        showAllLayout = rootView.findViewById(R.id.show_all_cl);
        showAllIcon = rootView.findViewById(R.id.show_all_iv);
        showAllText = rootView.findViewById(R.id.show_all_tv);
        backCard = rootView.findViewById(R.id.card_back);

        categoryList = rootView.findViewById(R.id.recycler_category);
        scrollView = rootView.findViewById(R.id.nested);

        return rootView;
    }

}
