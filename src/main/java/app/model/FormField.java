package app.model;

/**
 * The answer of one form row with what the row's JSON says of it. Every field starts as "", so a
 * row that was never bound reads as empty and not required.
 */
public class FormField {
    public String value = "";
    public String metaKey = "";
    public String rowType = "";
    /**
     * isNumeric and isForce hold the row's JSON text, not booleans.
     */
    public String isNumeric = "";
    public String isForce = "";
}
