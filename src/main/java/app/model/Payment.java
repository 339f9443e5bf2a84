package app.model;

import org.json.JSONArray;

/**
 * One order of the payment history; comments holds {"comment_content"} objects or is null.
 */
public class Payment {
    public String amount;
    public String planName;
    public String adTitle;
    public String date;
    public String status;
    /**
     * May be null, so check before iterating. Each entry is an object with comment_content.
     */
    public JSONArray comments;

    public Payment(String amount, String planName, String adTitle, String date, String status, JSONArray comments) {
        this.amount = amount;
        this.planName = planName;
        this.adTitle = adTitle;
        this.date = date;
        this.status = status;
        this.comments = comments;
    }
}
