/*
 * Lists languages inside a dialog. Tapping one saves its code through AppPrefs and dismisses the
 * dialog. Then the current activity is either recreated or, when a redirect target was given,
 * replaced by SplashActivity. The context must be an Activity, because both paths cast it to one.
 */
package app.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.activity.SplashActivity;
import com.tik4.app.charsoogh.utils.AppPrefs;

import java.util.List;

/**
 * Lists languages to choose from. Each item is a {language code, native name} pair.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageHolder> {


    Context context;
    List<String[]> items;
    Dialog dialog;
    /**
     * Only whether this is null is checked; its text is never read.
     */
    String redirectTarget = null;

    public LanguageAdapter(Context context, List<String[]> items, Dialog dialog) {
        this.context = context;
        this.items = items;
        this.dialog = dialog;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public LanguageAdapter.LanguageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the city_row layout, which needs a title_tv view.
        return new LanguageHolder(LayoutInflater.from(context).inflate(R.layout.city_row, parent, false));
    }

    /**
     * Each item needs at least two entries: index 0 is the language code saved to preferences,
     * and index 1 is the name shown.
     */
    @Override
    public void onBindViewHolder(LanguageHolder holder, int position) {

        final String[] item = items.get(position);

        holder.title.setText(item[1]);

        final String code = item[0];

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppPrefs appPrefs = AppPrefs.getInstance(context);
                appPrefs.setSelectedCode(code);

                if (redirectTarget == null){

                    // The dialog is dismissed first, before the activity is recreated or finished.
                    dialog.dismiss();
                    ((Activity) context).recreate();
                }else{

                    Intent intent = new Intent(context, SplashActivity.class);

                    dialog.dismiss();

                    context.startActivity(intent);

                    ((Activity) context).finish();
                }
            }
        });
    }


    /**
     * Any non-null redirectTarget sends the choice through SplashActivity instead of recreating
     * the activity.
     */
    public LanguageAdapter(Context context, List<String[]> items, Dialog dialog, String redirectTarget) {
        this.context = context;
        this.items = items;
        this.dialog = dialog;
        this.redirectTarget = redirectTarget;
    }


    public class LanguageHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public LanguageHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title_tv);
        }
    }
}
