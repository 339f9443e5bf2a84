/*
 * Renders navigation chips from items of title and link. resolveTitle adjusts the shown text from
 * stored preferences. A tap either opens the city picker on MainActivity for the select_city_app
 * link or fires an ACTION_VIEW intent for any other link. Failures during a tap, such as
 * unreadable cities JSON or no matching activity, are swallowed.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.activity.MainActivity;
import com.tik4.app.charsoogh.utils.AppPrefs;

import java.util.List;

import org.json.JSONArray;

public class TopNavAdapter extends RecyclerView.Adapter<TopNavAdapter.TopNavViewHolder> {
    Context context;
    List<String[]> items;

    public TopNavAdapter(Context context, List<String[]> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // category links shorten their "parent-child" title according to the configured mode
    public String resolveTitle(String title,String link){
        AppPrefs appPrefs = new AppPrefs(context);
        if(link.startsWith("chr_cat://")){
            if (appPrefs.getCategoryNameMode().equalsIgnoreCase("full_name")) {

            } else if (appPrefs.getCategoryNameMode().equalsIgnoreCase("single_name")) {
                String[] titles = title.split("-");
                title = titles[titles.length - 1];
            } else if (appPrefs.getCategoryNameMode().equalsIgnoreCase("top_parent")) {
                String[] titles = title.split("-");
                if (titles.length > 1) {
                    title = titles[0] + "-" + titles[titles.length - 1];
                }
            }
        }else if(link.equalsIgnoreCase("select_city_app")){
            // The city chip joins the stored label and the saved city name with " : ". Because
            // this runs on bind, it shows a new city only after the row is bound again.
            title = appPrefs.getSelectCityTitle() + " : " + appPrefs.getSelectedCityName();
        }

        return title;
    }

    @Override
    public void onBindViewHolder(TopNavViewHolder holder, int position) {
        final String[] item = items.get(position);
        String title = resolveTitle(item[0],item[1]);
        holder.titleView.setText(title);
        // The listener is attached to the card view, not to itemView, so only taps on the card
        // react.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if(item[1].equalsIgnoreCase("select_city_app")){
                        AppPrefs appPrefs = new AppPrefs(context);
                        // The stored cities JSON is parsed on each tap, and the host is cast to
                        // MainActivity. If the text is not a JSON array, the exception is caught
                        // and the tap does nothing.
                        String data = appPrefs.getCitiesJson();
                        ((MainActivity) context).showCityDialog(new JSONArray(data), true, "select_city");
                    }else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // non-web links are opened by this app itself
                        if(!item[1].startsWith("http")){
                            // If no activity in this app matches the link, startActivity throws
                            // and the catch ignores the tap.
                            intent.setPackage("com.okmelk.app.android");
                        }
                        intent.setData(Uri.parse(item[1]));
                        context.startActivity(intent);
                    }
                }catch (Exception e){

                }
            }
        });
    }

    @Override
    public TopNavAdapter.TopNavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context).inflate(R.layout.top_nav_item, parent, false);
        return new TopNavViewHolder(layout);
    }

    public class TopNavViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        CardView cardView;

        public TopNavViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.card_item);
            titleView = view.findViewById(R.id.title_tv);
        }
    }
}
