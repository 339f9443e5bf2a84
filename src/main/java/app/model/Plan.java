/*
 * The constructor reads each plan field once from the JSON into a string field, and the getters
 * return those strings unchanged. Counts, prices and flags stay as text, so callers must parse or
 * compare them themselves.
 */
package app.model;

import org.json.JSONObject;

/**
 * A membership plan as getPlans answers it; a missing key reads as "".
 */
public class Plan {
    public String planIndex;
    public String name;
    public String advCount;
    /**
     * No getter returns advLimit or regularPrice, so callers read these two through the public
     * fields.
     */
    public String advLimit;
    public String days;
    public String description;
    public String regularPrice;
    public String price;
    /**
     * The server's flag text is kept as it is and is never turned into a boolean here.
     */
    public String canAddAdv;
    public String showContact;
    public String hasProfile;

    public Plan(JSONObject json) {
        planIndex = json.optString("planIndex");
        name = json.optString("name");
        // Most JSON keys are snake_case, such as adv_count, while planIndex is read under its own
        // name.
        advCount = json.optString("adv_count");
        advLimit = json.optString("adv_limit");
        days = json.optString("days");
        description = json.optString("description");
        regularPrice = json.optString("regular_price");
        price = json.optString("price");
        canAddAdv = json.optString("can_add_adv");
        showContact = json.optString("show_contact");
        hasProfile = json.optString("has_profile");
    }

    public String getPlanIndex() {
        return planIndex;
    }

    public String getName() {
        return name;
    }

    public String getAdvCount() {
        return advCount;
    }

    public String getDays() {
        return days;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getCanAddAdv() {
        return canAddAdv;
    }

    public String getShowContact() {
        return showContact;
    }

    public String getHasProfile() {
        return hasProfile;
    }
}
