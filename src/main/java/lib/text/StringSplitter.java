package lib.text;

import java.util.List;

/**
 * Joins the comma-separated values of the check box rows.
 */
public class StringSplitter {

    public static String joinList(List<String> list, String separator) {
        return String.join(separator, list);
    }

    public static String joinArray(String[] array, String separator) {
        return String.join(separator, array);
    }
}
