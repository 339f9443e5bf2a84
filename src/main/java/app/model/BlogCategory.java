package app.model;

public class BlogCategory {
    public String id;
    public String title;

    public BlogCategory(String id, String name) {
        this.id = id;
        this.title = name;
    }
}
