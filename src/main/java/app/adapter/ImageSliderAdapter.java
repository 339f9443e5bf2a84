/*
 * Supplies pages to an auto image slider in one of two modes, chosen by constructor. With banner
 * items, it shows each banner at half the screen width tall and opens the banner's link on tap.
 * With image URLs, it shows a gallery and opens PinchZoom on tap. Both getCount and binding pick
 * the mode by whether imageUrl is null, so each mode's fields must be set together.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.okmelk.app.android.R;
import com.smarteist.autoimageslider.SliderViewAdapter;
import com.tik4.app.charsoogh.activity.PinchZoom;
import com.tik4.app.charsoogh.utils.AppPrefs;
import app.classifieds.core.main.model.BannerItem;

import java.util.List;

import org.json.JSONArray;

public class ImageSliderAdapter extends SliderViewAdapter<ImageSliderAdapter.SliderViewHolder> {

    private Context context;
    List<BannerItem> sliderItems;
    List<String> imageUrls;
    String imageUrl;
    JSONArray gallery;

    /**
     * Banner mode: imageUrl stays null, and pages come from sliderItems.
     */
    public ImageSliderAdapter(Context context, List<BannerItem> sliderItems) {
        this.context = context;
        this.sliderItems = sliderItems;
    }

    /**
     * Gallery mode: a non-null imageUrl selects it, with one page per entry of imageUrls. An empty
     * imageUrl shows the default image on every page instead.
     */
    public ImageSliderAdapter(Context context, List<String> imageUrls, JSONArray gallery, String imageUrl) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.gallery = gallery;
        this.imageUrl = imageUrl;
    }


    @Override
    public SliderViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflated without a parent, so the root's layout params from XML are not applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_layout_item, null);
        return new SliderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SliderViewHolder viewHolder, int position) {
        if(imageUrl != null){
            if(imageUrl.equalsIgnoreCase("")){
                Glide.with(context).load(new AppPrefs(context).getDefaultImageUrl()).into(viewHolder.imageView);
            }
            else{
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                float width = metrics.widthPixels;
                // Gallery pages are 100 px taller than half the width; for example, 1080 px wide
                // gives 640 px.
                float height = (width/2 );
                String url = imageUrls.get(position);
                RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(url);
                requestBuilder.apply(new RequestOptions().override((int) width, (int) (height) + 100));
                requestBuilder.into(viewHolder.imageView);
                viewHolder.imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (((int) height)+100)));
                viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,PinchZoom.class);
                        // The tap sends imageUrl, the whole gallery as a JSON string, and the page
                        // index as a string.
                        intent.putExtra("image",imageUrl);
                        intent.putExtra("gallery",gallery.toString());
                        intent.putExtra("pos",position+"");
                        context.startActivity(intent);

                    }
                });


            }
        }
        else{

            // Url banner
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            final BannerItem sliderItem = sliderItems.get(position);
            float width = metrics.widthPixels;
            float height = (width/2 );
            viewHolder.imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) height));
            RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(sliderItem.imageUrl);
            requestBuilder.apply(new RequestOptions().override((int) width, (int) (height)));
            requestBuilder.into(viewHolder.imageView);


            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(sliderItem.url.length() > 7){
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Links not starting with http are limited to the package that R belongs
                        // to. If nothing there handles them, startActivity throws
                        // ActivityNotFoundException.
                        if(!sliderItem.url.startsWith("http")){
                            intent.setPackage("com.okmelk.app.android");
                        }
                        intent.setData(Uri.parse(sliderItem.url));
                        context.startActivity(intent);
                    }
                }
            });
            // Url banner

        }

    }

    @Override
    public int getCount() {
        // Uses the same mode test as onBindViewHolder, so the page count matches the list that
        // binding reads.
        if(imageUrl != null){
            return imageUrls.size();
        }
        return sliderItems.size();
    }

    class SliderViewHolder extends SliderViewAdapter.ViewHolder {
        View rootView;
        ImageView imageView;

        public SliderViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            this.rootView = itemView;
        }
    }
}
