package com.tik4.app.charsoogh.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.okmelk.app.android.R;
import com.smarteist.autoimageslider.SliderView;

import app.adapter.CommentAdapter;
import app.adapter.DetailAdapter;
import app.adapter.ImageSliderAdapter;
import app.adapter.RelativeItemAdapter;
import app.adapter.ReportAdapter;
import app.classifieds.core.main.model.RelativeItem;
import app.model.Comment;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The advert screen (extra "postId"): gallery, price, details, description, comments and related
 * ads from getSinglePost, with report, favourite and, for the ad's author, edit buttons.
 */
public class ActivitySingleAdvertise extends LoadingActivity {

    String postId;
    TextView favView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        postId = getIntent().getStringExtra("postId");
        favView = findViewById(R.id.fav_tv);
        findViewById(R.id.fav_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite();
            }
        });
        findViewById(R.id.report_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportDialog();
            }
        });
        // The favourite label needs only postId, so it is set from the saved ids before the ad
        // loads.
        showFavoriteState();
        reload();
    }

    @Override
    int layout() {
        return R.layout.activity_single_advertise;
    }

    /**
     * Posts getSinglePost; an answer that is not an ad (unknown post) shows the error view too.
     */
    @Override
    void reload() {
        load("getSinglePost", "postId", postId, "userId", prefs.getUserId());
    }

    /**
     * The ad is shown; a report's answer is toasted: the success text, or the server's message.
     */
    @Override
    void onAnswer(String action, String response) throws JSONException {
        // Both getSinglePost and reportPost answer here. Any action other than getSinglePost is
        // treated as a report.
        if (action.equals("getSinglePost")) {
            showPost(new JSONObject(response));
            return;
        }
        JSONObject answer = new JSONObject(response);
        // status is compared as text, so both JSON true and the string "true" count as success.
        if (answer.get("status").toString().equals("true")) {
            Toast.makeText(this, R.string.report_sent, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, answer.get("msg").toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds the ad to the views and hands its lists to their adapters.
     */
    void showPost(JSONObject post) throws JSONException {
        ((TextView) findViewById(R.id.title_tv)).setText(post.get("title").toString());
        ((TextView) findViewById(R.id.content_tv)).setText(
                HtmlCompat.fromHtml(post.get("content").toString(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        ((TextView) findViewById(R.id.price_tv)).setText(formatPrice(post.get("price").toString()));

        // without images the slider shows the default image once, with no tap action
        JSONArray gallery = post.getJSONArray("gallery");
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < gallery.length(); i++) {
            urls.add(gallery.get(i).toString());
        }
        String image = post.get("image").toString();
        if (urls.isEmpty()) {
            urls.add("");
            image = "";
        }
        ((SliderView) findViewById(R.id.slider)).setSliderAdapter(new ImageSliderAdapter(this, urls, gallery, image));

        List<String[]> details = new ArrayList<>();
        JSONArray rows = post.getJSONArray("details");
        for (int i = 0; i < rows.length(); i++) {
            JSONArray row = rows.getJSONArray(i);
            // Each detail row must be an array of at least three entries. A shorter row makes
            // showPost throw.
            details.add(new String[]{row.get(0).toString(), row.get(1).toString(), row.get(2).toString()});
        }
        showList(R.id.recycler_details, new DetailAdapter(this, details), RecyclerView.VERTICAL);

        List<Comment> comments = new ArrayList<>();
        JSONArray items = post.getJSONArray("comments");
        for (int i = 0; i < items.length(); i++) {
            JSONObject c = items.getJSONObject(i);
            comments.add(new Comment(c.get("author").toString(), c.get("date").toString(),
                    c.get("content").toString(), c.isNull("rating") ? null : c.get("rating").toString()));
        }
        showList(R.id.recycler_comments, new CommentAdapter(this, comments), RecyclerView.VERTICAL);

        List<RelativeItem> related = new ArrayList<>();
        items = post.getJSONArray("related");
        for (int i = 0; i < items.length(); i++) {
            JSONObject r = items.getJSONObject(i);
            related.add(new RelativeItem(r.get("id").toString(), r.get("title").toString(), r.get("image").toString()));
        }
        showList(R.id.recycler_related, new RelativeItemAdapter(this, related), RecyclerView.HORIZONTAL);

        // only the ad's author may edit it
        View edit = findViewById(R.id.edit_card);
        // author_id and the saved user id are compared as text. The click listener is set either
        // way, and only the visibility hides it.
        edit.setVisibility(post.get("author_id").toString().equals(prefs.getUserId()) ? View.VISIBLE : View.GONE);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivitySingleAdvertise.this, ActivityEditAdvertise.class);
                intent.putExtra("postId", postId);
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * Back from a saved edit, the ad is loaded again so the screen shows what was saved.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, so any OK result reloads. A cancelled edit keeps the ad as
        // shown.
        if (resultCode == RESULT_OK) {
            reload();
        }
    }

    void showList(int id, RecyclerView.Adapter<?> adapter, int orientation) {
        RecyclerView list = findViewById(id);
        list.setLayoutManager(new LinearLayoutManager(this, orientation, false));
        list.setAdapter(adapter);
    }

    /**
     * The price as AdvertiseAdapter writes it: digits grouped with the currency, or the site's
     * no-price text for "0", "" or "null".
     */
    String formatPrice(String price) {
        // equalsIgnoreCase makes "NULL" and "Null" count as no price as well.
        if (price.equalsIgnoreCase("0") || price.equalsIgnoreCase("") || price.equalsIgnoreCase("null")) {
            return prefs.getNoPriceText();
        }
        try {
            // Whole numbers are grouped by the default locale, e.g. 1500000 gives "1,500,000" plus
            // the currency where commas group. A price that is not a whole number or does not fit
            // a long is shown as given, with the currency.
            return String.format("%,d", BigInteger.valueOf(Long.parseLong(price))) + " " + prefs.getCurrency();
        } catch (Exception e) {
            return price + " " + prefs.getCurrency();
        }
    }

    /**
     * Adds the ad to the saved favourite ids (which the favourites screen lists), or removes it
     * when it is there already.
     */
    void toggleFavorite() {
        JSONArray ids = prefs.getFavoriteIds();
        int index = favoriteIndex(ids);
        // -1 means the ad is not saved yet, so its id is appended. Otherwise that one entry is
        // removed.
        if (index < 0) {
            ids.put(postId);
        } else {
            ids.remove(index);
        }
        // The whole array is written back, and the label is then read again from the saved ids.
        prefs.setFavoriteIds(ids);
        showFavoriteState();
    }

    int favoriteIndex(JSONArray ids) {
        for (int i = 0; i < ids.length(); i++) {
            // optString reads each entry as text, so an id saved as a number still matches postId.
            if (ids.optString(i).equals(postId)) {
                return i;
            }
        }
        return -1;
    }

    void showFavoriteState() {
        favView.setText(favoriteIndex(prefs.getFavoriteIds()) < 0 ? R.string.add_to_favorites : R.string.remove_from_favorites);
    }

    /**
     * The settings' report reasons in a dialog; ReportAdapter closes it and calls submitReport.
     */
    void showReportDialog() {
        List<String> reasons = new ArrayList<>();
        JSONArray array = prefs.getReportReasons();
        for (int i = 0; i < array.length(); i++) {
            reasons.add(array.optString(i));
        }
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_report);
        RecyclerView list = dialog.findViewById(R.id.recycler_report);
        list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter gets the dialog so that a chosen reason can close it before submitReport
        // runs.
        list.setAdapter(new ReportAdapter(dialog, this, reasons));
        dialog.show();
    }

    /**
     * Posts reportPost with the chosen reason; onAnswer toasts the answer.
     */
    public void submitReport(final String reason) {
        // This goes through load like getSinglePost, so its answer reaches onAnswer under the
        // reportPost action.
        load("reportPost", "postId", postId, "reason", reason, "userId", prefs.getUserId());
    }
}
