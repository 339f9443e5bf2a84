/*
 * Feeds a RecyclerView of classified adverts held as a JSONArray, optionally preceded by one
 * header row that shows a horizontal story strip and an image banner slider. In home mode row 0 is
 * the header and row n shows adverts[n-1]; with home mode off, rows map straight onto adverts.
 * Story data and seen-state come from AppPrefs, and the header bind also rewrites them when the
 * story list looks new. Advert rows read display settings such as date mode, currency and current
 * city from AppPrefs on each bind. Tapping an advert opens ActivitySingleAdvertise with its id.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.okmelk.app.android.R;
import com.smarteist.autoimageslider.SliderView;
import com.tik4.app.charsoogh.activity.ActivitySingleAdvertise;
import com.tik4.app.charsoogh.activity.MainActivity;
import com.tik4.app.charsoogh.utils.AppPrefs;
import com.tik4.app.charsoogh.utils.General;
import com.tik4.app.charsoogh.utils.TextViewPlus;
import app.classifieds.core.main.model.BannerItem;
import app.classifieds.core.main.model.StoryItem;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every row, header included, uses one view holder type and one layout. The layout picked in
 * onCreateViewHolder must therefore carry both the header views and the advert card views; binding
 * toggles which set is visible.
 */
public class AdvertiseAdapter  extends RecyclerView.Adapter<AdvertiseAdapter.AdvertiseViewHolder> {
    public Context context;
    /**
     * addAdverts appends into this same array, while updateAdverts swaps in the caller's array.
     */
    public JSONArray adverts;
    public List<BannerItem> sliderItems;
    /**
     * Rebuilt on every header bind; the latest one is also handed to MainActivity when that is the
     * context.
     */
    public StoryListAdapter storyAdapter;
    /**
     * Off, the header row is left out and row 0 is the first advert (AdvertiseListAdapter).
     */
    boolean homeMode = true;

    /**
     * Home mode starts on, so a header row shows until setHomeMode(false) is called.
     */
    public AdvertiseAdapter(Context context,JSONArray adverts,List<BannerItem> sliderItems){
        this.adverts = adverts;
        this.context = context;
        this.sliderItems = sliderItems;
    }

    @Override
    public int getItemCount() {
        // Example: 10 adverts give 11 rows in home mode and 10 without.
        return adverts.length() + (homeMode ? 1 : 0);
    }

    public void setHomeMode(boolean homeMode) {
        this.homeMode = homeMode;
        // A full refresh is needed because toggling changes the count by one and shifts which
        // advert every row shows.
        notifyDataSetChanged();
    }

    public void addAdverts(JSONArray adverts) throws JSONException {

        // Copies element by element onto the end of the existing array, so adverts already shown
        // keep their row positions.
        for(int i=0; i<adverts.length();i++){
            this.adverts.put(adverts.get(i));
        }
        notifyDataSetChanged();
    }



    /**
     * Holds the views of both the header and the advert card. The featured badge views are looked
     * up only when the layout has featuredCard; otherwise they stay null, which the bind checks
     * before use.
     */
    public class AdvertiseViewHolder  extends RecyclerView.ViewHolder {

        public TextViewPlus priceView,categoryView,dateView,titleView;
        public ImageView imageView;
        public CardView priceCard,cardItem;
        public SliderView sliderView;
        public CardView sliderCard;
        public TextView districtView;
        LinearLayout dateLayout;
        RecyclerView storyRecycler;
        public TextViewPlus featuredTitle;
        public CardView featuredCard;

        public AdvertiseViewHolder(View view){
            super(view);
            priceView = view.findViewById(R.id.price_tv);
            categoryView = view.findViewById(R.id.cat_name);
            dateView = view.findViewById(R.id.tarikh_tv);
            titleView = view.findViewById(R.id.title_tv);
            imageView = view.findViewById(R.id.image_main);
            priceCard = view.findViewById(R.id.price_card);
            sliderView = view.findViewById(R.id.slider);
            cardItem = view.findViewById(R.id.card_item);
            sliderCard = view.findViewById(R.id.card_slider);
            districtView = view.findViewById(R.id.district_name_tv);
            dateLayout = view.findViewById(R.id.ll_tarikh);
            storyRecycler = view.findViewById(R.id.story_recycler);
            try {
                if (view.findViewById(R.id.featuredCard) != null) {
                    featuredCard = view.findViewById(R.id.featuredCard);
                    featuredTitle = view.findViewById(R.id.featured_title);
                }
            }
            catch(Exception e){

            }

        }
    }

    @Override
    public void onBindViewHolder(final AdvertiseViewHolder holder, int position) {
        // Without the header row, list position 0 shows adverts[0].
        if (!homeMode) position++;

        // Header row: builds the story strip first, then the banner slider, and hides the advert
        // card.
        if(position== 0){

            AppPrefs prefs = AppPrefs.getInstance(context);
            String homeJson = prefs.getHomeJson();
            try{
                // If the home JSON is unreadable or has no "stories" key, the outer catch hides
                // the strip.
                JSONArray stories = new JSONObject(homeJson).getJSONArray("stories");
                if(stories.length()>0){
                    final String newStories = stories.toString();
                    // A missing or unreadable saved list leaves oldJson empty, which then counts
                    // as a change in the check below.
                    String oldStories = prefs.getSavedStories();
                    JSONArray oldJson = new JSONArray();
                    try{
                        oldJson = new JSONArray(oldStories);
                    }
                    catch (Exception e){

                    }
                    try{
                        // The seen set resets to an empty object whenever the story list looks
                        // new: a different count, or the same count with a different first id.
                        // Example: 3 stored and 4 received resets it; 4 and 4 with the same first
                        // id keeps it, even if later entries differ.
                        if (stories.length()!=oldJson.length()) {

                            prefs.setSavedStories(newStories);
                            prefs.setSeenStories(new JSONObject().toString());
                        }
                        else if(stories.length()>0 && oldJson.length()>0){
                            if(!stories.getJSONObject(0).get("id").toString().equalsIgnoreCase(oldJson.getJSONObject(0).get("id").toString())){
                                prefs.setSavedStories(newStories);
                                prefs.setSeenStories(new JSONObject().toString());
                            }
                        }
                    }
                    catch(Exception e){

                    }


                    List<StoryItem> storyItems = new ArrayList<>();
                    JSONObject seenStories = new JSONObject();
                    try {
                        // Keys of this object are story ids; a story counts as seen when its id is
                        // present with a non-null value.
                        seenStories = new JSONObject(prefs.getSeenStories());
                    }
                    catch(Exception e){

                    }
                    for(int i=0; i<stories.length();i++){

                        // A story lacking id, image or title is skipped on its own, and the rest
                        // of the strip still builds.
                        try{
                            JSONObject single = stories.getJSONObject(i);
                            boolean seen = !seenStories.isNull(single.get("id").toString());

                            StoryItem item =
                                    new StoryItem(
                                            single.get("image").toString(),
                                            single.get("title").toString(),
                                            seen,
                                            single.get("id").toString()
                                    );
                            storyItems.add(item);
                        }
                        catch (Exception e){

                        }

                    }
                    if(storyItems.size()>0){

                        // Unseen stories move to the front; order within each group is kept
                        // because Collections.sort is stable.
                        storyItems = sortUnseenFirst(storyItems);
                        storyAdapter = new StoryListAdapter(context,storyItems);
                        holder.storyRecycler.setVisibility(View.VISIBLE);
                        holder.storyRecycler.setAdapter(storyAdapter);

                        try{
                            // MainActivity is given the current strip adapter; other hosts skip
                            // this.
                            if(context instanceof MainActivity){
                                ((MainActivity)context).setStoryAdapter(storyAdapter);
                            }
                        }
                        catch (Exception e){

                        }

                        // A new horizontal layout manager is set on every header bind.
                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
                        holder.storyRecycler.setLayoutManager(layoutManager);
                    }
                    else{
                        holder.storyRecycler.setVisibility(View.GONE);
                    }

                }
                else{
                    holder.storyRecycler.setVisibility(View.GONE);
                }
            }
            catch(Exception e){
                holder.storyRecycler.setVisibility(View.GONE);
            }


            // These calls have no null guard, so each of the three item layouts must contain the
            // slider card and the slider.
            holder.sliderCard.setVisibility(View.VISIBLE);
            holder.sliderView.setVisibility(View.VISIBLE);
            holder.cardItem.setVisibility(View.GONE);

            final ImageSliderAdapter imageAdapter = new ImageSliderAdapter(context,sliderItems);
            if(sliderItems.size()>0){

                // Add margin to the card
                final int margin = General.dpToPx(context,5);

                // A 5 dp margin goes on every side. The card gets LinearLayout params, so its
                // parent is expected to be a LinearLayout.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                lp.setMargins(margin,margin,margin,margin);
                holder.sliderCard.setLayoutParams(new LinearLayout.LayoutParams(lp));
                holder.sliderView.setVisibility(View.VISIBLE);
                holder.sliderView.setSliderAdapter(imageAdapter);
                holder.sliderView.startAutoCycle();
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                float width = metrics.widthPixels;
                // The slider is half the screen width tall; for example, 1080 px wide gives 540
                // px. FrameLayout params are used for it.
                float height = width / 2;
                holder.sliderView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) height));
            }
            else{
                holder.sliderView.setVisibility(View.GONE);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                // With no banners, the slider is gone and the card keeps only a 1 px top margin.
                lp.setMargins(0,1,0,0);
                holder.sliderCard.setLayoutParams(new LinearLayout.LayoutParams(lp));
            }




        }
        else{
            // Advert row: hides the header views that the shared layout also contains.
            holder.storyRecycler.setVisibility(View.GONE);
            holder.sliderCard.setVisibility(View.GONE);
            holder.cardItem.setVisibility(View.VISIBLE);



            try{

                final AppPrefs prefs = new AppPrefs(context);

                // Row n shows adverts[n-1]. A missing id throws to the outer catch, which skips
                // the rest of this bind, the click listener included.
                JSONObject json = adverts.getJSONObject(position-1);
                final String  postId = json.get("id").toString();

                try{
                    String title = json.get("title").toString();
                    // Decodes HTML entities in titles; for example, "A &amp; B" becomes "A & B".
                    title = StringEscapeUtils.unescapeHtml4(title);
                    holder.titleView.setText(title);
                }
                catch(Exception e){

                }




                try{
                    String img = json.get("image").toString();

                    // An empty image falls back to the default image URL, decoded at 400×300; real
                    // images load with no size override.
                    if(img.equalsIgnoreCase("")){
                        RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                                .load(new AppPrefs(context).getDefaultImageUrl());
                        requestBuilder.apply(new RequestOptions().override(
                                 400, 300
                        ));
                        requestBuilder.into(holder.imageView);
                    }
                    else{
                        RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                                .load(img);
                        requestBuilder.apply(new RequestOptions());
                        requestBuilder.into(holder.imageView);
                    }


                }
                catch(Exception e){

                }

                // is featured or not
                try{
                    // The badge shows when "featured" reads "true" in any case; a missing key hides
                    // it. The colour is the theme hex with "#" added. A bad hex throws, and the
                    // catch leaves the badge as it is.
                    if(holder.featuredCard != null){
                        String featured = json.optString("featured");
                        if(featured.equalsIgnoreCase("true")){
                            holder.featuredCard.setVisibility(View.VISIBLE);
                            holder.featuredTitle.setText(prefs.getFeaturedText());
                            holder.featuredCard.setCardBackgroundColor(Color.parseColor("#"+prefs.getThemeColor()));

                        }
                        else{
                            holder.featuredCard.setVisibility(View.GONE);
                        }
                    }
                }
                catch (Exception e){

                }

                try{

                    holder.categoryView.setText(json.get("cat").toString());
                }
                catch(Exception e){

                }

                try{

                    // Date mode "normal" shows the raw date field; any other mode shows
                    // human_diff.
                    if(prefs.getDateMode().equalsIgnoreCase("normal")){
                        holder.dateView.setText(json.get("date").toString());
                    }
                    else{
                        holder.dateView.setText(json.get("human_diff").toString());
                    }
                }
                catch(Exception e){

                }

                try{

                    String hideDate = prefs.getHideDate();
                    if(hideDate.equalsIgnoreCase("on")){
                        holder.dateLayout.setVisibility(View.GONE);
                    }
                }
                catch(Exception e){

                }

                try {

                    if(holder.districtView != null) {
                        String districts = "";
                        // Joins the names of the advert's city categories with " ، ", skipping the
                        // one whose term_id equals the current city id. Example: terms 5 (A), 7
                        // (B) and 9 (C) with city id 5 give "B ، C". If only the current city is
                        // listed, the view is gone.
                        JSONArray cityCategories = json.getJSONArray("city_categories");
                        for (int i = 0; i < cityCategories.length(); i++) {
                            JSONObject cityCategory = cityCategories.getJSONObject(i);

                            if(!cityCategory.get("term_id").toString().equalsIgnoreCase(prefs.getCityId())) {
                                if (districts.length() == 0) {
                                    districts = districts + cityCategory.get("name").toString();
                                } else {
                                    districts = districts + " ، " + cityCategory.get("name").toString();
                                }
                            }
                        }
                        if (districts.length() > 0) {
                            holder.districtView.setVisibility(View.VISIBLE);
                            holder.districtView.setText(districts);
                        } else {
                            holder.districtView.setVisibility(View.GONE);
                        }
                    }
                }
                catch (Exception e){
                    // A missing city_categories array or a bad entry hides the district line.
                    if(holder.districtView != null) {
                        holder.districtView.setVisibility(View.GONE);
                    }
                }

                try{
                    String price = json.get("price").toString();

                    // "0", an empty string and "null" all count as no price and show the
                    // configured text instead.
                    if(price.equalsIgnoreCase("0") || price.equalsIgnoreCase("") || price.equalsIgnoreCase("null")){

                        holder.priceView.setText(prefs.getNoPriceText());

                    }
                    else{

                        try {
                            // Whole numbers that fit a long get grouping separators from the
                            // default locale; for example, "1500000" becomes "1,500,000" in an
                            // English locale. Anything Long.parseLong rejects, such as "12.5", is
                            // shown unchanged. The currency is appended in both cases.
                            String str = String.format("%,d", BigInteger.valueOf(Long.parseLong(price)));
                            holder.priceView.setText(str + " " + prefs.getCurrency());
                        }
                        catch(Exception e){
                            holder.priceView.setText(price+ " " + prefs.getCurrency());
                        }
                    }

                }
                catch(Exception e){

                }

                try {

                    String id = json.get("cat_id").toString();

                    if (General.isNoPriceCategory(context, id)) {
                        // INVISIBLE, not GONE, so the card keeps its space in the layout.
                        holder.priceCard.setVisibility(View.INVISIBLE);
                    } else {

                        holder.priceCard.setVisibility(View.VISIBLE);

                    }

                }
                catch (Exception e){

                }

                // postId is captured on each bind, so a recycled holder opens the advert it
                // currently shows.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,ActivitySingleAdvertise.class);
                        intent.putExtra("postId",postId);
                        context.startActivity(intent);
                    }
                });

            }
            catch (Exception e){

            }


        }

    }

    @Override
    public AdvertiseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // The list style chooses the row layout: "small", "pro", or the main layout for anything
        // else. viewType is ignored since the adapter has a single view type.
        String type = AppPrefs.getInstance(context).getListStyle();

        if(type.equalsIgnoreCase("small")){
            return new AdvertiseViewHolder(LayoutInflater.from(context).inflate(R.layout.recycler_item_small,parent,false));
        }
        else if(type.equalsIgnoreCase("pro")){
            return new AdvertiseViewHolder(LayoutInflater.from(context).inflate(R.layout.recycler_item_pro,parent,false));
        }

        return new AdvertiseViewHolder(LayoutInflater.from(context).inflate(R.layout.recycler_item_main,parent,false));
    }


    /**
     * Sorts the given list in place and returns that same list. Unseen stories (key 0) come before
     * seen ones (key 1), and order within each group is kept.
     */
    List<StoryItem> sortUnseenFirst(List<StoryItem> storyItems){
        Collections.sort(storyItems, new Comparator<StoryItem>() {
            @Override
            public int compare(StoryItem s1, StoryItem s2) {
                return (s1.seen ? 1 : 0) - (s2.seen ? 1 : 0);
            }
        });
        return storyItems;
    }
    public void updateAdverts(JSONArray array){
        // Keeps the caller's array rather than a copy, so later addAdverts calls append into that
        // array.
        this.adverts = array;
        notifyDataSetChanged();
    }

}
