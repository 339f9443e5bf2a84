/*
 * A blog category's id and title, both kept as given.
 */
package app.model;

public class BlogCategory {
    public String id;
    public String title;

    public BlogCategory(String id, String title) {
        this.id = id;
        this.title = title;
    }
}
