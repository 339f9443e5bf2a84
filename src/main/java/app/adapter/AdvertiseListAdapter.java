package app.adapter;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The advert rows of AdvertiseAdapter without its header row, for the plain advert lists.
 */
public class AdvertiseListAdapter extends AdvertiseAdapter {

    public AdvertiseListAdapter(Context context, JSONArray adverts) {
        super(context, adverts, new ArrayList<>());
        setHomeMode(false);
    }

    public void appendItems(JSONArray adverts) throws JSONException {
        // Adds these adverts after the ones already held. A JSONException is passed to the caller.
        addAdverts(adverts);
    }
}
