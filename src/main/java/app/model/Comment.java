package app.model;

/**
 * A comment on an advert; rating is null when the comment has none.
 */
public class Comment {
    public String author;
    public String date;
    public String content;
    /**
     * Null, not "", marks a missing rating, because showPost maps a JSON null to null.
     */
    public String rating;

    public Comment(String author, String date, String content, String rating) {
        this.author = author;
        this.date = date;
        this.content = content;
        this.rating = rating;
    }
}
