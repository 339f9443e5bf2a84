package app.model;

import org.json.JSONArray;

/**
 * One node of the category tree; children holds the next level as JSON.
 */
public class Category {
    public String title;
    public String id;
    public String image;
    public JSONArray children;
    /**
     * count stays as the JSON text it was read as, with no number parsed from it.
     */
    public String count;

    public Category(String title, String id, String image, JSONArray children, String count) {
        this.title = title;
        this.id = id;
        this.image = image;
        this.children = children;
        this.count = count;
    }
}
