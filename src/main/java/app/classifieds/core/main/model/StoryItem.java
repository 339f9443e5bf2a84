/*
 * A story's image, title, id and whether it was seen.
 */
package app.classifieds.core.main.model;

public class StoryItem {
    public String image;
    public String title;
    /**
     * StoryClickListener sets this to true after it saves the id in the seen map.
     */
    public boolean seen;
    public String id;

    public StoryItem(String image, String title, boolean seen, String id) {
        this.image = image;
        this.title = title;
        this.seen = seen;
        this.id = id;
    }
}
