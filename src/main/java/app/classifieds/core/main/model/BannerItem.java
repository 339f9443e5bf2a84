/*
 * An image address paired with a link address, kept as plain public fields.
 */
package app.classifieds.core.main.model;

public class BannerItem {
    public String imageUrl;
    public String url;

    public BannerItem(String imageUrl, String url) {
        this.imageUrl = imageUrl;
        this.url = url;
    }
}
