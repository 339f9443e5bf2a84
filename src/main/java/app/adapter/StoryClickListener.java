package app.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.tik4.app.charsoogh.activity.PinchZoom;
import com.tik4.app.charsoogh.utils.AppPrefs;

import app.classifieds.core.main.model.StoryItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tap on a story: marks it seen in the saved seen map (keyed by story id, the map
 * AdvertiseAdapter reads), turns its ring grey and shows its image full screen.
 */
public class StoryClickListener implements View.OnClickListener {

    /**
     * The id is the key and true the value, so a repeated tap rewrites the same entry and the map
     * never grows for one story.
     */
    StoryListAdapter adapter;
    StoryItem item;
    StoryListAdapter.StoryViewHolder holder;
    AppPrefs prefs;
    int position;

    public StoryClickListener(StoryListAdapter adapter, StoryItem item, StoryListAdapter.StoryViewHolder holder, AppPrefs prefs, int position) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
        this.prefs = prefs;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // An unreadable seen map starts over as an empty one.
        JSONObject seen = new JSONObject();
        try {
            seen = new JSONObject(prefs.getSeenStories());
        } catch (JSONException e) {
        }
        try {
            seen.put(item.id, true);
        } catch (JSONException e) {
        }
        // The map is written back before the viewer opens. item.seen updates the row already
        // loaded, and the saved map is what later loads read.
        prefs.setSeenStories(seen.toString());
        item.seen = true;
        holder.ringView.setImageDrawable(new ColorDrawable(Color.GRAY));

        Intent intent = new Intent(adapter.context, PinchZoom.class);
        intent.putExtra("image", item.image);
        // The viewer gets a gallery of this one image, so "0" is its only valid position.
        intent.putExtra("gallery", new JSONArray().put(item.image).toString());
        intent.putExtra("pos", "0");
        adapter.context.startActivity(intent);
    }
}
