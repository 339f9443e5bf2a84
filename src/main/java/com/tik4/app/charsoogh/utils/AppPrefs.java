/*
 * Wraps one private SharedPreferences file holding the app's saved state. The settings answer
 * saved by setHomeJson is read back through a parse cache shared by all instances. Each settings
 * getter calls settings(), which parses again only when the stored text differs from the last
 * parsed text, then reads one key with an empty-string or empty-array default. User state (id,
 * phone, email, city, language, favourites, stories) is plain string entries written with apply,
 * which updates memory at once and disk in the background.
 */
package com.tik4.app.charsoogh.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's saved state over SharedPreferences: the site's settings answer (getSettings), stored
 * whole and read key by key, and the user's own state (login, city, language, favourites,
 * stories).
 */
public class AppPrefs {

    /**
     * Text that cachedSettings was parsed from. It is null at start, so the first settings() call
     * always parses, even for "".
     */
    private static String cachedText;
    /**
     * Static, so all instances share it. It is read and replaced only under the class lock in
     * settings().
     */
    private static JSONObject cachedSettings = new JSONObject();

    private final SharedPreferences prefs;

    public AppPrefs(Context context) {
        // The application context keeps the wrapper from holding an activity. Every instance opens
        // the same named file.
        prefs = context.getApplicationContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    /**
     * The framework keeps one SharedPreferences per name, so each wrapper reads the same state.
     */
    public static AppPrefs getInstance(Context context) {
        return new AppPrefs(context);
    }

    private String get(String key) {
        // Missing keys read as "", which isLoggedIn and getCityId rely on.
        return prefs.getString(key, "");
    }

    private void put(String key, String value) {
        // apply returns before the disk write, but a following get already sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    /**
     * The stored settings answer, parsed again only when its text changes. An unreadable or
     * missing answer reads as an empty object, so every setting reads "".
     */
    private JSONObject settings() {
        // Read outside the lock. Only the compare-and-parse step is locked, so two threads never
        // replace the cache halfway.
        String text = getHomeJson();
        synchronized (AppPrefs.class) {
            // Compared by content: saving the same text again keeps the parsed object, and any
            // change parses again.
            if (!text.equals(cachedText)) {
                try {
                    cachedSettings = new JSONObject(text);
                } catch (JSONException e) {
                    // Also covers "" before any settings are saved, so getters return defaults
                    // instead of throwing.
                    cachedSettings = new JSONObject();
                }
                cachedText = text;
            }
            return cachedSettings;
        }
    }

    private String setting(String key) {
        return settings().optString(key, "");
    }

    private JSONArray settingArray(String key) {
        JSONArray array = settings().optJSONArray(key);
        // A missing key or a non-array value gives a fresh empty array, so callers can loop
        // without a null check.
        return array == null ? new JSONArray() : array;
    }

    /**
     * The whole getSettings answer: the site's settings with the feed, banners, stories, top menu,
     * categories and cities.
     */
    public String getHomeJson() {
        return get("settings");
    }

    public void setHomeJson(String json) {
        put("settings", json);
    }

    public String getHomeBanners() {
        // Returned as array text: "[]" when the key is absent.
        return settingArray("banners").toString();
    }

    public JSONArray getTopMenuLinks() {
        return settingArray("top_menu");
    }

    public String getCitiesJson() {
        return settingArray("cities").toString();
    }

    public JSONArray getCustomLinks() {
        return settingArray("custom_links");
    }

    public JSONArray getNoPriceCategories() {
        return settingArray("no_price_categories");
    }

    public JSONArray getReportReasons() {
        return settingArray("report_reasons");
    }

    public JSONObject getCustomSupport() throws JSONException {
        // Unlike the string getters, getJSONObject throws when the key is missing or not an
        // object, so callers must handle it.
        return settings().getJSONObject("custom_support");
    }

    public JSONObject getAdvertise() throws JSONException {
        return settings().getJSONObject("advertise");
    }

    public JSONObject getLanguages() throws JSONException {
        return settings().getJSONObject("languages");
    }

    public String getPrimaryColor() {
        return setting("primary_color");
    }

    public String getThemeColor() {
        return setting("theme_color");
    }

    public String getCurrency() {
        return setting("currency");
    }

    public String getNoPriceText() {
        return setting("no_price_text");
    }

    public String getFeaturedText() {
        return setting("featured_text");
    }

    public String getDateMode() {
        return setting("date_mode");
    }

    public String getHideDate() {
        return setting("hide_date");
    }

    public String getListStyle() {
        return setting("list_style");
    }

    public String getCategoryNameMode() {
        return setting("category_name_mode");
    }

    public String getFixedSearchState() {
        return setting("fixed_search");
    }

    public String getSelectCityTitle() {
        return setting("select_city_title");
    }

    public String getCityLabel() {
        return setting("city_label");
    }

    public String getBlogStatus() {
        return setting("blog_status");
    }

    public String getBlogTitle() {
        return setting("blog_title");
    }

    public String getBlogArchiveTitle() {
        return setting("blog_archive_title");
    }

    public String getMembershipPlansStatus() {
        return setting("membership_plans");
    }

    public String getMultiLanguage() {
        return setting("multi_language");
    }

    public String getPaymentGateway() {
        return setting("payment_gateway");
    }

    public String getProfileStatus() {
        return setting("profile_status");
    }

    public String getStoreName() {
        return setting("store_name");
    }

    public String getSupportText() {
        return setting("support_text");
    }

    public String getFacebook() {
        return setting("facebook");
    }

    public String getLinkedin() {
        return setting("linkedin");
    }

    public String getYoutube() {
        return setting("youtube");
    }

    public String getAparat() {
        return setting("aparat");
    }

    public String getWhatsapp() {
        return setting("whatsapp");
    }

    public String getTwitter() {
        return setting("twitter");
    }

    public String getTelegram() {
        return setting("telegram");
    }

    public String getInstagram() {
        return setting("instagram");
    }

    public String getRulesPageId() {
        return setting("rules_page_id");
    }

    public String getAboutUsPageId() {
        return setting("about_us_page_id");
    }

    public String getDefaultImageUrl() {
        return setting("default_image");
    }

    public String getUserId() {
        return get("userId");
    }

    public void setUserId(String userId) {
        put("userId", userId);
    }

    public String getUserPhone() {
        return get("phone");
    }

    public void setUserPhone(String phone) {
        put("phone", phone);
    }

    public void setEmail(String email) {
        put("email", email);
    }

    public boolean isLoggedIn() {
        // Login is only a non-empty stored id.
        return getUserId().length() > 0;
    }

    /**
     * Forgets the user; the settings, the city and the language stay.
     */
    public void logout() {
        // One editor removes all three entries together.
        prefs.edit().remove("userId").remove("phone").remove("email").apply();
    }

    /**
     * The selected city's id; "" until a city is picked, "-1" for all cities.
     */
    public String getCityId() {
        return get("cityId");
    }

    public void setSelectedCityId(String id) {
        put("cityId", id);
    }

    public String getSelectedCityName() {
        return get("cityName");
    }

    public void setSelectedCityName(String name) {
        put("cityName", name);
    }

    public void setCitySelectAction(String action) {
        put("citySelectAction", action);
    }

    /**
     * The language code picked in the language dialog, sent with getSettings; "" until one is
     * picked.
     */
    public String getSelectedCode() {
        return get("langCode");
    }

    public void setSelectedCode(String code) {
        put("langCode", code);
    }

    public JSONArray getFavoriteIds() {
        try {
            // Defaults to "[]" rather than "" so an unset list parses to empty. Text that does not
            // parse also gives an empty array.
            return new JSONArray(prefs.getString("favorites", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public void setFavoriteIds(JSONArray ids) {
        // Stored as array text, such as [12,40], and read back by getFavoriteIds.
        put("favorites", ids.toString());
    }

    public String getSavedStories() {
        return get("savedStories");
    }

    public void setSavedStories(String stories) {
        put("savedStories", stories);
    }

    public String getSeenStories() {
        return get("seenStories");
    }

    public void setSeenStories(String seen) {
        put("seenStories", seen);
    }
}
