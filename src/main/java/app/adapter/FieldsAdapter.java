/*
 * Builds an input form from a list of JSON row descriptions and collects the user's answers. Each
 * row's "row_type" picks one of four layouts: text box, dropdown, checkbox group or radio group.
 * Each position has a FormField at the same index in fieldValues; binding fills it with the row's
 * meta key, type and required and numeric flags, and the widget listeners keep its value set to
 * the current answer. Checkbox answers are stored as one comma-joined string. Callers read answers
 * through getFieldValues, validate with findFirstEmptyRequired, and can rebuild with the second
 * constructor to draw the first missing required title in red.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.utils.LocaleTextWatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.model.FormField;
import org.apache.commons.lang3.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class FieldsAdapter extends RecyclerView.Adapter<FieldsAdapter.FieldHolder> {

    /**
     * These view-type codes are returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder. Only the fact that they differ from each other matters.
     */
    int TYPE_TEXT = 12;
    int TYPE_DROPDOWN = 14;
    int TYPE_RADIO = 15;
    int TYPE_CHECKBOX = 16;
    /**
     * -2 means validation has not run yet. -1 means the last check found no empty required field.
     * Any other value is the position whose title is drawn red. The checkbox binding also treats
     * any value other than -2 as a reason to rebuild checks from stored answers.
     */
    int errorIndex = -2;
    /**
     * Holds one entry per row, matched by index, so rows and fieldValues must keep the same length
     * and order.
     */
    public List<FormField> fieldValues = new ArrayList<>();

    Context context;
    public List<JSONObject> rows;

    public FieldsAdapter(Context context, List<JSONObject> rows) {
        this.context = context;
        this.rows = rows;
        // Creates a blank FormField for every row up front, because onBindViewHolder calls
        // fieldValues.get(position) without checking.
        for (int i = 0; i < rows.size(); i++) {
            fieldValues.add(new FormField());
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A row whose type is missing, unreadable or not one of the four known names falls back to
        // the text box layout. The comparison ignores case, so "DropDown" counts as a dropdown.
        try {
            JSONObject row = rows.get(position);
            if (row.get("row_type").toString().equalsIgnoreCase("textbox"))
                return TYPE_TEXT;
            else if (row.get("row_type").toString().equalsIgnoreCase("dropdown"))
                return TYPE_DROPDOWN;
            else if (row.get("row_type").toString().equalsIgnoreCase("checkbox"))
                return TYPE_CHECKBOX;
            else if (row.get("row_type").toString().equalsIgnoreCase("radio"))
                return TYPE_RADIO;
            else return TYPE_TEXT;
        } catch (Exception e) {
            return TYPE_TEXT;
        }
    }

    public List<FormField> getFieldValues() {
        return fieldValues;
    }

    @Override
    public void onBindViewHolder(FieldHolder holder, int position) {
        // Any failure here, such as a missing "row_type", "meta_key", "row_name" or "is_force"
        // key, goes to the outer catch. That catch prints the stack trace and leaves the rest of
        // the row unbound.
        try {
            final JSONObject row = rows.get(position);
            final String type = row.get("row_type").toString();

            // The same FormField is reused each time this position is bound, so the user's answer
            // survives when the row is recycled. Its metadata is refreshed from the row on every
            // bind.
            final FormField field = fieldValues.get(position);
            field.metaKey = row.get("meta_key").toString();
            field.rowType = type;
            // isNumeric is reset to empty on each bind, so a missing or JSON-null "is_numeric"
            // means not numeric.
            field.isNumeric = "";
            if (!row.isNull("is_numeric"))
                field.isNumeric = row.get("is_numeric").toString();

            holder.titleView.setText(row.get("row_name").toString());

            // Hint errors are swallowed here, so a bad hint does not stop the rest of the row from
            // binding.
            try {
                if (!row.isNull("hint")) {
                    String hint = row.get("hint").toString();
                    // A hint that is empty or equals "false" in any case hides the hint area. Any
                    // other hint is rendered as HTML with tappable links.
                    if (hint.length() > 0 && !hint.equalsIgnoreCase("false")) {
                        holder.hintView.setText(Html.fromHtml(hint));
                        holder.hintView.setMovementMethod(LinkMovementMethod.getInstance());
                        holder.hintLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.hintLayout.setVisibility(View.GONE);
                    }
                } else {
                    holder.hintLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }

            // Setting the colour on each bind stops a reused title from keeping the red of an
            // earlier row.
            if (errorIndex == position)
                holder.titleView.setTextColor(Color.RED);
            else
                holder.titleView.setTextColor(Color.BLACK);

            field.isForce = row.get("is_force").toString();
            // The marker is appended to the title set just above, so it appears once per bind and
            // does not pile up.
            if (field.isForce.equalsIgnoreCase("yes")) {
                holder.titleView.setText(holder.titleView.getText().toString() + " * ");
            }

            if (getItemViewType(position) == TYPE_DROPDOWN) {

                SpinnerHolder spHolder = (SpinnerHolder) holder;
                // The id is 1024 plus the position, which differs for every position in the list.
                spHolder.spinner.setId(1024 + position);
                JSONArray values = row.getJSONArray("row_values");
                List<String> vals = new ArrayList<>();
                // create an adapter from this array

                for (int i = 0; i < values.length(); i++) {
                    // Blank or whitespace-only choices are left out of the spinner, so a spinner
                    // position can differ from the same choice's index in row_values.
                    if (values.get(i).toString().trim().length() > 0) {
                        vals.add(values.get(i).toString());
                    }
                }
                StringSpinnerAdapter adapter = new StringSpinnerAdapter(context, R.layout.city_row, vals);
                spHolder.spinner.setAdapter(adapter);
                spHolder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // The stored answer is the picked entry's text, untrimmed.
                        field.value = spHolder.spinner.getAdapter().getItem(i).toString();
                        spHolder.spinner.requestFocus();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                        // The server's "selected" value is used only when the field has no answer
                        // yet.
                        if (!row.isNull("selected") && field.value.length() == 0) {
                            try {
                                field.value = row.get("selected").toString().trim();
                            } catch (Exception e1) {
                            }
                        }
                        spHolder.spinner.requestFocus();
                    }
                });

                String text;
                int selectedIndex = 0;

                // An answer already in the field takes priority over the server's "selected"
                // value, so scrolling a row away and back keeps the user's choice.
                if (!row.isNull("selected") || field.value.length() > 0) {
                    if (field.value.length() > 0)
                        text = field.value;
                    else
                        text = row.get("selected").toString().trim();

                    // The comparison trims both sides and ignores case, so " Red" matches "red".
                    // If nothing matches, index 0 is selected. The index is the value's place in
                    // the spinner's list, which leaves out blank entries.
                    for (int m = 0; m < values.length(); m++) {
                        if (values.get(m).toString().trim().length() > 0) {
                            if (text.equalsIgnoreCase(values.get(m).toString().trim())) {
                                selectedIndex = vals.indexOf(values.get(m).toString());
                                break;
                            }
                        }
                    }

                    spHolder.spinner.setSelection(selectedIndex);
                    // field.value gets text as it is, not the matched spinner entry, so it keeps
                    // the case of the stored or server value.
                    field.value = text;
                } else {

                    // With no preset and no answer, the first raw entry of row_values becomes the
                    // default answer.
                    if (field.value.length() == 0) {
                        field.value = values.get(0).toString();
                    }


                }
            } else if (getItemViewType(position) == TYPE_CHECKBOX) {
                CheckboxHolder chHolder = (CheckboxHolder) holder;
                JSONArray values = row.getJSONArray("row_values");
                JSONArray selected = null;
                if (!row.isNull("selected"))
                    selected = row.getJSONArray("selected");

                // the first two children of the layout are not checkboxes
                int index = 2;
                // Each non-blank choice fills the next checkbox child. index counts only filled
                // boxes, so it ends at 2 plus the number of non-blank choices.
                for (int i = 0; i < values.length(); i++) {
                    if (values.get(i).toString().trim().length() > 0) {

                        CheckBox cb = (CheckBox) chHolder.linearLayout.getChildAt(index);
                        // A reused box is shown, cleared and freed of the listener of its old row
                        // before this row's checks are set.
                        cb.setOnCheckedChangeListener(null);
                        cb.setChecked(false);
                        cb.setVisibility(View.VISIBLE);
                        cb.setText(values.get(i).toString());
                        cb.setId(1024 + i + position);
                        // Checks are restored only when the server sent "selected" or the field
                        // already holds an answer. Otherwise every box stays cleared.
                        if (!row.isNull("selected") || field.value.length() > 0) {
                            JSONArray arr = selected;
                            // After validation has run, when the server sent no "selected" array,
                            // or when the field already holds a value, the checked state is
                            // rebuilt from field.value. For example, "a,b" becomes ["a","b"].
                            if (errorIndex != -2 || selected == null || field.value.length() > 0) {
                                if (field.value.length() > 0) {
                                    arr = new JSONArray();
                                    String[] val = field.value.split(",");
                                    for (int k = 0; k < val.length; k++) {
                                        arr.put(val[k]);
                                    }
                                } else {
                                    arr = row.getJSONArray("selected");
                                }
                            }

                            // cb has no listener yet, so setChecked(true) does not run the toggle
                            // code below; the answer is updated directly instead. A match appends
                            // the box text only if it is not already in the list. For example,
                            // with server selection ["a","b"] and an empty answer, box a gives "a"
                            // and box b then gives "a,b".
                            for (int j = 0; j < arr.length(); j++) {
                                if (values.get(i).toString().trim().equalsIgnoreCase(arr.get(j).toString().trim())) {
                                    cb.setChecked(true);
                                    String newValue = field.value;
                                    if (field.value.length() == 0)
                                        newValue = arr.get(j).toString();
                                    else if (!Arrays.asList(field.value.split(",")).contains(cb.getText().toString())) {
                                        String[] ar = field.value.split(",");
                                        ar = Arrays.copyOf(ar, ar.length + 1);
                                        ar[ar.length - 1] = cb.getText().toString();
                                        newValue = StringUtils.join(ar, ",");
                                    }
                                    field.value = newValue;
                                }
                            }

                            // Empty parts left by extra commas are dropped, so ",a,,b" becomes
                            // "a,b".
                            String[] parts = field.value.split(",");
                            List<String> list = new ArrayList<String>();
                            for (int k = 0; k < parts.length; k++) {
                                list.add(parts[k]);
                            }
                            Iterator<String> it = list.iterator();
                            while (it.hasNext()) {
                                String s = it.next();
                                if (s.trim().length() == 0) {
                                    it.remove();
                                }
                            }
                            field.value = StringUtils.join(list, ",");
                        }
                        // The listener is attached after the restored state is set, so only later
                        // taps change the answer.
                        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // Checking appends the box text. Unchecking removes every part
                                // that matches it after trimming and ignoring case, so unchecking
                                // "a" in "a,b,A" leaves "b".
                                if (isChecked) {
                                    if (field.value.length() == 0)
                                        field.value = cb.getText().toString();
                                    else {
                                        String[] ar = field.value.split(",");
                                        ar = Arrays.copyOf(ar, ar.length + 1);
                                        ar[ar.length - 1] = cb.getText().toString();
                                        field.value = StringUtils.join(ar, ",");
                                    }
                                } else {
                                    if (field.value.length() > 0) {
                                        String[] ar = field.value.split(",");
                                        List<String> list = new ArrayList<String>();
                                        for (int k = 0; k < ar.length; k++) {
                                            list.add(ar[k]);
                                        }
                                        Iterator<String> it = list.iterator();
                                        while (it.hasNext()) {
                                            String s = it.next();
                                            if (s.trim().equalsIgnoreCase(cb.getText().toString().trim())) {
                                                it.remove();
                                            }
                                        }
                                        field.value = StringUtils.join(list, ",");
                                    }
                                }
                                // The same blank-part cleanup runs after every toggle, so
                                // unchecking the only checked box leaves an empty answer.
                                String[] ar = field.value.split(",");
                                List<String> list = new ArrayList<String>();
                                for (int k = 0; k < ar.length; k++) {
                                    list.add(ar[k]);
                                }
                                Iterator<String> it = list.iterator();
                                while (it.hasNext()) {
                                    String s = it.next();
                                    if (s.trim().length() == 0) {
                                        it.remove();
                                    }
                                }
                                field.value = StringUtils.join(list, ",");

                            }
                        });
                        index++;
                    }
                }
                // Children past the last filled box are hidden, whether they were never used or
                // were left over from a row with more choices. mainLayout and linearLayout are
                // both looked up by R.id.linearMain, so they are the same layout.
                for (int i = index; i < chHolder.linearLayout.getChildCount(); i++) {
                    View v = holder.mainLayout.getChildAt(i);
                    v.setVisibility(View.GONE);

                }

            } else if (getItemViewType(position) == TYPE_RADIO) {
                RadioHolder rHolder = (RadioHolder) holder;
                JSONArray values = row.getJSONArray("row_values");
                RadioGroup rg = rHolder.radioGroup;
                String selected = null;
                // As with the other types, a stored answer takes priority over the server's
                // "selected" value.
                if (!row.isNull("selected") || field.value.length() > 0) {
                    if (field.value.length() > 0)
                        selected = field.value;
                    else
                        selected = row.get("selected").toString().trim();
                    field.value = selected;

                }

                // The listener finds the checked button in the row by its id and stores that
                // button's text as the answer.
                rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        int checkedRadioButtonId = group.getCheckedRadioButtonId();
                        RadioButton radioButton = holder.mainLayout.findViewById(checkedRadioButtonId);
                        field.value = radioButton.getText().toString();
                    }
                });
                int index = 0;
                for (int i = 0; i < values.length(); i++) {
                    if (values.get(i).toString().trim().length() > 0) {
                        // Buttons are filled in group order, one for each non-blank choice.
                        RadioButton rb = (RadioButton) rg.getChildAt(index);
                        rb.setVisibility(View.VISIBLE);
                        rb.setText(values.get(i).toString().trim());
                        rb.setId(i + position + 1024);
                        if (selected != null) {
                            if (values.get(i).toString().trim().equalsIgnoreCase(selected.trim())) {
                                // The listener is removed around clearCheck so clearing the old
                                // check does not write to the answer. It is then restored, so
                                // checking this button stores its text.
                                rg.setOnCheckedChangeListener(null);
                                rg.clearCheck();
                                rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                                        int checkedRadioButtonId = group.getCheckedRadioButtonId();
                                        RadioButton radioButton = holder.mainLayout.findViewById(checkedRadioButtonId);
                                        field.value = radioButton.getText().toString();
                                    }
                                });
                                rb.setChecked(true);
                            }
                        } else {
                            // With no preset and no answer, the group is cleared once, at the
                            // first filled button. The answer is set to empty, so
                            // findFirstEmptyRequired sees a required radio row as unanswered until
                            // the user taps it.
                            if (index == 0) {
                                rg.setOnCheckedChangeListener(null);
                                rg.clearCheck();
                                rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                                        int checkedRadioButtonId = group.getCheckedRadioButtonId();
                                        RadioButton radioButton = holder.mainLayout.findViewById(checkedRadioButtonId);
                                        field.value = radioButton.getText().toString();
                                    }
                                });
                                field.value = "";
                            }

                        }

                        index++;
                    }
                }
                // Buttons past the last filled one are hidden, as in the checkbox branch.
                for (int i = index; i < rHolder.radioGroup.getChildCount(); i++) {
                    View v = rHolder.radioGroup.getChildAt(i);
                    v.setVisibility(View.GONE);
                }

            } else {
                TextBoxHolder txHolder = (TextBoxHolder) holder;

                txHolder.editText.setId(1024 + position);
                // The watcher of the row this holder showed before goes first, so that neither the
                // text set here nor later typing reaches that row's value.
                txHolder.editText.removeTextChangedListener(txHolder.watcher);
                // The trimmed text is shown in the box, while the untrimmed value stays in the
                // field until the user edits it. A row with neither shows an empty box.
                if (!row.isNull("selected") || field.value.length() > 0) {
                    String selected = null;
                    if (field.value.length() > 0)
                        selected = field.value;
                    else
                        selected = row.get("selected").toString().trim();
                    field.value = selected;
                    txHolder.editText.setText(selected.trim());
                } else {
                    txHolder.editText.setText("");
                }

                // A numeric row gets a NumberTextWatcher, which stores the box text through
                // setFieldValue. Other rows write each change straight into field.value. In both
                // cases the watcher is kept in the holder so the next bind can remove it.
                if (field.isNumeric.equalsIgnoreCase("yes")) {

                    txHolder.editText.addTextChangedListener(txHolder.watcher = new NumberTextWatcher(position, txHolder.editText, Locale.ENGLISH, 0));


                } else {
                    txHolder.editText.addTextChangedListener(txHolder.watcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            // Each change replaces the answer with the full current text,
                            // untrimmed.
                            field.value = charSequence.toString();
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                }

                if (getItemViewType(position) != TYPE_TEXT) {
                    txHolder.editText.setLines(3);
                    txHolder.editText.setGravity(Gravity.TOP);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public FieldHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // An unknown view type gets the text box layout, which matches the fallback in
        // getItemViewType.
        if (viewType == TYPE_RADIO) {
            View view = LayoutInflater.from(context).inflate(R.layout.fields_get_radio, parent, false);
            return new RadioHolder(view);
        } else if (viewType == TYPE_CHECKBOX) {
            View view = LayoutInflater.from(context).inflate(R.layout.fields_get_chechbox, parent, false);
            return new CheckboxHolder(view);
        } else if (viewType == TYPE_TEXT) {
            View view = LayoutInflater.from(context).inflate(R.layout.fields_text_box, parent, false);
            return new TextBoxHolder(view);
        } else if (viewType == TYPE_DROPDOWN) {
            View view = LayoutInflater.from(context).inflate(R.layout.fields_get_spinner, parent, false);
            return new SpinnerHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.fields_text_box, parent, false);
            return new TextBoxHolder(view);
        }
    }

    /**
     * Replaces the answer at position i. An index outside fieldValues throws.
     */
    public void setFieldValue(int i, String value) {
        FormField field = fieldValues.get(i);
        field.value = value;

    }

    /**
     * Returns the position of the first required row with an empty answer, or -1 if there is none,
     * and stores it in errorIndex for the red title. A row counts as required when the "is_force"
     * read during binding was "yes", in any case.
     */
    public int findFirstEmptyRequired() {
        errorIndex = -1;
        for (int i = 0; i < fieldValues.size(); i++) {
            FormField field = fieldValues.get(i);
            if (field.isForce.equalsIgnoreCase("yes") && field.value.length() == 0) {
                errorIndex = i;
                break;
            }
        }
        return errorIndex;
    }

    /**
     * Rebuilds the adapter around existing values and error state, for example to redraw with the
     * error highlight. fieldValues must have one entry per row.
     */
    public FieldsAdapter(Context context, List<JSONObject> rows, List<FormField> fieldValues, int errorIndex) {
        // fieldValues is kept as the same list object the caller passed, so the adapter and the
        // caller share the same answer objects.
        this.context = context;
        this.rows = rows;
        this.fieldValues = fieldValues;
        this.errorIndex = errorIndex;
    }

    /**
     * Holds the part shared by every row layout: the title, the hint area and the main container,
     * each looked up by id in the inflated row.
     */
    public class FieldHolder extends RecyclerView.ViewHolder {
        LinearLayout mainLayout, hintLayout;
        TextView titleView, hintView;

        public FieldHolder(View itemView) {
            super(itemView);
            mainLayout = itemView.findViewById(R.id.linearMain);
            hintLayout = itemView.findViewById(R.id.hint_ll);
            titleView = itemView.findViewById(R.id.title_tv);
            hintView = itemView.findViewById(R.id.hint_tv);

        }

    }

    public class SpinnerHolder extends FieldHolder {
        Spinner spinner;

        public SpinnerHolder(View itemView) {
            super(itemView);
            spinner = itemView.findViewById(R.id.spinner);

        }
    }

    public class TextBoxHolder extends FieldHolder {
        EditText editText;
        /**
         * The watcher currently attached to editText, kept so the next bind can remove it before
         * adding its own.
         */
        TextWatcher watcher;

        public TextBoxHolder(View itemView) {
            super(itemView);
            editText = itemView.findViewById(R.id.edit_text);
        }
    }

    public class CheckboxHolder extends FieldHolder {

        LinearLayout linearLayout;

        public CheckboxHolder(View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.linearMain);
        }
    }

    public class RadioHolder extends FieldHolder {
        RadioGroup radioGroup;

        public RadioHolder(View itemView) {
            super(itemView);
            radioGroup = itemView.findViewById(R.id.radioGroup);

        }
    }

    /**
     * Stores the box text as the answer for the row whose position was given at creation. It reads
     * the text back from the box after LocaleTextWatcher's own afterTextChanged has run.
     */
    public class NumberTextWatcher extends LocaleTextWatcher {
        int position;

        public NumberTextWatcher(int position, EditText editText, Locale locale, int maxDecimalDigits) {
            super(editText, locale, maxDecimalDigits);
            this.position = position;
        }

        @Override
        public void afterTextChanged(Editable s) {

            super.afterTextChanged(s);
            String num = editText.getText().toString();
            // The position is fixed when the watcher is created. Each bind removes the old watcher
            // and creates a new one, so the position matches the row being shown.
            setFieldValue(position, num);
        }
    }
}
