package com.tik4.app.charsoogh.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Regroups the number typed into editText by the locale's thousands separator as the user types,
 * e.g. "1500000" becomes "1,500,000" in English, keeping at most maxDecimalDigits decimals.
 */
public class LocaleTextWatcher implements TextWatcher {

    protected EditText editText;
    private final DecimalFormat format;
    private final String groupingSeparator;
    private final char decimalSeparator;
    private final int maxDecimalDigits;

    public LocaleTextWatcher(EditText editText, Locale locale, int maxDecimalDigits) {
        this.editText = editText;
        this.maxDecimalDigits = maxDecimalDigits;
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(locale);
        format = new DecimalFormat("#,##0", symbols);
        groupingSeparator = String.valueOf(symbols.getGroupingSeparator());
        decimalSeparator = symbols.getDecimalSeparator();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Text that is not a number is left as typed. The watcher is detached while it rewrites the
     * text, so the rewrite does not call it again.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Grouping separators are stripped first so the whole part can be reparsed and regrouped,
        // e.g. "1,5000" becomes "15000", then "15,000".
        String raw = s.toString().replace(groupingSeparator, "");
        int point = raw.indexOf(decimalSeparator);
        String whole = point < 0 ? raw : raw.substring(0, point);
        String fraction = "";
        // With maxDecimalDigits at 0, a typed decimal separator and its digits are dropped, e.g.
        // "12.5" becomes "12".
        if (point >= 0 && maxDecimalDigits > 0) {
            // The fraction keeps the separator itself plus at most maxDecimalDigits digits, e.g.
            // with 2, "3.14159" keeps ".14".
            fraction = raw.substring(point, Math.min(raw.length(), point + 1 + maxDecimalDigits));
        }
        try {
            // BigInteger takes any length without overflow and drops leading zeros ("007" becomes
            // "7"). An empty whole part, as in ".5", keeps just the fraction.
            String text = (whole.length() == 0 ? "" : format.format(new BigInteger(whole))) + fraction;
            // Rewriting only on a change leaves the cursor where the user put it whenever the
            // grouping already matches.
            if (!text.equals(s.toString())) {
                editText.removeTextChangedListener(this);
                editText.setText(text);
                // After a rewrite the cursor goes to the end, since separators may have moved.
                editText.setSelection(text.length());
                editText.addTextChangedListener(this);
            }
        } catch (NumberFormatException e) {
        }
    }
}
