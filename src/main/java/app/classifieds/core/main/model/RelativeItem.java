/*
 * One related ad from getSinglePost's related list, holding its id, title and image for
 * RelativeItemAdapter.
 */
package app.classifieds.core.main.model;

public class RelativeItem {
    public String id;
    public String title;
    public String image;

    public RelativeItem(String id, String title, String image) {
        this.id = id;
        this.title = title;
        this.image = image;
    }
}
