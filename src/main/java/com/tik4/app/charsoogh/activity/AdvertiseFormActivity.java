/*
 * Collects an ad's title, description, price, category fields, city, location and photos, and
 * posts them to the API as a new ad or as an edit of postId. A subclass implements load() to fetch
 * what the form starts with, and sets catId before loadFields asks getFields for that category.
 * loadFields builds fieldsAdapter, which send needs to read back and check the values. The city
 * dialog's adapter calls onCitySelected, which sets cityId and fills the location spinner that
 * send reads. Picked photos go into bitmaps, the list ImagesAdapter was built with, and send
 * encodes that list.
 */
package com.tik4.app.charsoogh.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.utils.AppPrefs;
import com.tik4.app.charsoogh.utils.General;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.AdvertiseCityAdapter;
import app.adapter.FieldsAdapter;
import app.adapter.ImagesAdapter;
import app.adapter.PairSpinnerAdapter;
import app.model.FormField;

/**
 * The ad form that ActivityNewAdvertise and ActivityEditAdvertise share: title, description and
 * price, the category's fields, city and location, photos, and sending. Neither screen extends
 * the other, because AdvertiseCityAdapter tells each of them the city pick by its own class.
 */
public abstract class AdvertiseFormActivity extends FragmentActivity {

    /**
     * Request code for the image picker; onActivityResult ignores any result that carries another
     * code.
     */
    static final int PICK_IMAGE = 1;

    EditText titleEdit, contentEdit, priceEdit;
    TextView cityView;
    Spinner locationSpinner;
    RecyclerView fieldsList;
    NestedScrollView scrollView;
    View loadingLayout, errorLayout;
    FieldsAdapter fieldsAdapter;
    ImagesAdapter imagesAdapter;
    /**
     * The field definitions from the last getFields answer, kept so send can rebuild the adapter
     * with an error row marked.
     */
    List<JSONObject> rows = new ArrayList<>();
    /**
     * The picked photos in the order they were added; send encodes each of them.
     */
    List<Bitmap> bitmaps = new ArrayList<>();
    /** postId is null for a new ad; locationId is the location to preselect for a picked city. */
    String catId, postId, cityId = "", locationId = "";

    /**
     * A failed load shows the error view, whose retry calls load again.
     */
    final Response.ErrorListener showError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Only the error view is shown; the form's contents stay as they were.
            loadingLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Loads what the form shows first.
     */
    abstract void load();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        General.forceLocale(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertise_form);
        titleEdit = findViewById(R.id.title_et);
        contentEdit = findViewById(R.id.content_et);
        priceEdit = findViewById(R.id.price_et);
        cityView = findViewById(R.id.city_tv);
        locationSpinner = findViewById(R.id.location_spinner);
        scrollView = findViewById(R.id.nested);
        loadingLayout = findViewById(R.id.loading_ll);
        errorLayout = findViewById(R.id.error_ll);
        fieldsList = findViewById(R.id.recycler_fields);
        fieldsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        RecyclerView imagesList = findViewById(R.id.recycler_images);
        imagesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The bitmaps list is passed in, so what the adapter shows and what send encodes come from
        // the same list.
        imagesAdapter = new ImagesAdapter(this, bitmaps, new ArrayList<String>());
        imagesList.setAdapter(imagesAdapter);

        findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry runs the subclass's load again, not the request that failed.
                load();
            }
        });
        findViewById(R.id.city_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCityDialog();
            }
        });
        findViewById(R.id.add_image_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });
        findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    /**
     * Posts params to the API with the loading view over the form.
     */
    void post(final Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // post only shows the loading view, so each listener has to hide it again itself.
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        StringRequest request = new StringRequest(Request.Method.POST, General.getInstance().getApiUrl(),
                listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The map was built before the call and is returned as it is whenever Volley
                // builds the request body.
                return params;
            }
        };
        // With caching off, every send or load goes to the server rather than being served from
        // Volley's cache.
        request.setShouldCache(false);
        General.getInstance().addToRequestQueue(request);
    }

    /**
     * Loads the category's fields into the form. values (meta_key to value, from the edited ad)
     * fill the rows through FieldsAdapter's values constructor; null leaves the server defaults.
     */
    void loadFields(final JSONObject values) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "getFields");
        // catId must already be set, or the server is asked for the fields of a null category.
        params.put("catId", catId);
        post(params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingLayout.setVisibility(View.GONE);
                try {
                    JSONArray answer = new JSONArray(response);
                    // A fresh list each time, so a repeated load replaces the old definitions
                    // instead of adding to them.
                    rows = new ArrayList<>();
                    List<FormField> fields = new ArrayList<>();
                    for (int i = 0; i < answer.length(); i++) {
                        rows.add(answer.getJSONObject(i));
                        FormField field = new FormField();
                        if (values != null) {
                            // A row whose meta_key is "rooms" takes values' "rooms" entry, e.g.
                            // "3"; optString gives "" when the ad has no such key. A row with no
                            // meta_key throws and shows the error view.
                            field.value = values.optString(answer.getJSONObject(i).get("meta_key").toString());
                        }
                        fields.add(field);
                    }
                    // With -2 the checkboxes would show the category's default instead of the
                    // ad's values; -1 (checked, nothing empty) rebuilds them from the values.
                    fieldsAdapter = values == null ? new FieldsAdapter(AdvertiseFormActivity.this, rows)
                            : new FieldsAdapter(AdvertiseFormActivity.this, rows, fields, -1);
                    fieldsList.setAdapter(fieldsAdapter);
                } catch (JSONException e) {
                    // An answer that is not a JSON array shows the error view; the loading view
                    // was already hidden.
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }
        }, showError);
    }

    /**
     * The cities cached with the settings, each {"id","name","locations"}.
     */
    JSONArray cities() {
        try {
            // Settings that cannot be parsed give an empty list, so the city dialog opens with no
            // cities instead of failing.
            return new JSONArray(AppPrefs.getInstance(this).getCitiesJson());
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * The searchable city list; AdvertiseCityAdapter hands the pick to onCitySelected.
     */
    void showCityDialog() {
        List<String[]> items = new ArrayList<>();
        JSONArray cities = cities();
        for (int i = 0; i < cities.length(); i++) {
            JSONObject city = cities.optJSONObject(i);
            // Only each city's id and name go to the dialog; onCitySelected looks up the locations
            // later by that id.
            items.add(new String[]{city.optString("id"), city.optString("name")});
        }
        Dialog dialog = new Dialog(this);
        final AdvertiseCityAdapter adapter = new AdvertiseCityAdapter(this, items, dialog);
        // The text watcher is attached to what showPicker returns, the field the user types the
        // search into.
        General.showPicker(dialog, adapter).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // filter narrows the list shown, so the full list comes back first
                adapter.reset();
                // With empty text, reset alone has already brought back the whole list.
                if (s.length() > 0) {
                    adapter.filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Keeps and shows the picked city and fills the location spinner with its locations,
     * selecting locationId when it is one of them.
     */
    public void onCitySelected(String value, String title) {
        // cityId is what send posts as "city"; it stays "" until a city is picked.
        cityId = value;
        cityView.setText(title);
        List<String[]> locations = General.cityLocations(this, value);
        // With locations [["7","A"],["9","B"]] and locationId "9", selected becomes 1; when no id
        // matches, the first location stays selected.
        int selected = 0;
        for (int i = 0; i < locations.size(); i++) {
            if (locations.get(i)[0].equals(locationId)) {
                selected = i;
            }
        }
        // A new adapter each time replaces the previous city's locations.
        locationSpinner.setAdapter(new PairSpinnerAdapter(this, R.layout.city_row, locations));
        locationSpinner.setSelection(selected);
    }

    /**
     * A picked photo is decoded at most 1024 pixels on its longer side and added to the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without a URI changes nothing.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            // A 4000x3000 photo gives scale 1024/4000 = 0.256, so 1024x768; an 800x600 photo gives
            // 1024/800 > 1, so min keeps the scale at 1 and the size stays the same.
            float scale = Math.min(1f, 1024f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            // The photo's URI goes with the bitmap, and the last argument is passed as an empty
            // string.
            imagesAdapter.addImage(bitmap, data.getData().toString(), "");
        } catch (Exception e) {
        }
    }

    /**
     * An empty required field turns its row's title red and the form scrolls to it; otherwise the
     * form is posted (newAdvertise, or editAdvertise with postId) with the field values keyed by
     * meta_key and the photos as base64 JPEG, and a saved ad closes the screen with RESULT_OK.
     */
    void send() {
        // A negative index means every required field has a value.
        int errorIndex = fieldsAdapter.findFirstEmptyRequired();
        if (errorIndex >= 0) {
            // The row's view is taken from the current layout, before the adapter is replaced.
            View row = fieldsList.getLayoutManager().findViewByPosition(errorIndex);
            // The new adapter keeps the values typed so far and marks errorIndex, so nothing
            // entered is lost.
            fieldsAdapter = new FieldsAdapter(this, rows, fieldsAdapter.getFieldValues(), errorIndex);
            fieldsList.setAdapter(fieldsAdapter);
            // The row's top is measured inside the list, so adding the list's top gives its
            // position in the scroll content.
            scrollView.smoothScrollTo(0, fieldsList.getTop() + row.getTop());
            return;
        }
        JSONObject fields = new JSONObject();
        try {
            for (FormField field : fieldsAdapter.getFieldValues()) {
                // JSONObject.put overwrites, so if two fields share a metaKey the later value is
                // the one sent.
                fields.put(field.metaKey, field.value);
            }
        } catch (JSONException e) {
        }
        JSONArray images = new JSONArray();
        for (Bitmap bitmap : bitmaps) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Every photo is sent as JPEG at quality 85, whatever format it was picked in.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            // NO_WRAP keeps each image on one line with no inserted newlines, so it fits as one
            // JSON string.
            images.put(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        }
        // getSelectedItem is null when the spinner has no items, for example before any city is
        // picked, and location is then sent as "".
        String[] location = (String[]) locationSpinner.getSelectedItem();
        Map<String, String> params = new HashMap<>();
        params.put("action", postId == null ? "newAdvertise" : "editAdvertise");
        if (postId != null) {
            params.put("postId", postId);
        }
        params.put("userId", AppPrefs.getInstance(this).getUserId());
        params.put("catId", catId);
        params.put("title", titleEdit.getText().toString());
        params.put("content", contentEdit.getText().toString());
        params.put("price", priceEdit.getText().toString());
        params.put("city", cityId);
        params.put("location", location == null ? "" : location[0]);
        params.put("fields", fields.toString());
        params.put("images", images.toString());
        post(params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingLayout.setVisibility(View.GONE);
                try {
                    JSONObject answer = new JSONObject(response);
                    // Status is compared as text, so both a boolean true and the string "true"
                    // count as saved.
                    if (answer.get("status").toString().equals("true")) {
                        Toast.makeText(AdvertiseFormActivity.this, R.string.ad_saved, Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // An answer with no msg throws here and shows the connection_problem
                        // toast.
                        Toast.makeText(AdvertiseFormActivity.this, answer.get("msg").toString(), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(AdvertiseFormActivity.this, R.string.connection_problem, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure leaves the form filled in, so the user can press send again.
                loadingLayout.setVisibility(View.GONE);
                Toast.makeText(AdvertiseFormActivity.this, R.string.connection_problem, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
