/*
 * Shows a list of filter questions, each described by a JSON object, as RecyclerView rows: a text
 * box, a dropdown, a group of check boxes or a radio group. Each row's answer is kept in a
 * FormField in the values list, at the same index as its row. getItemViewType picks the kind of
 * row from row_type, and onCreateViewHolder inflates the matching layout. onBindViewHolder then
 * fills the views, restores the stored answer and attaches listeners that write later changes back
 * into that row's FormField. Check box answers are stored as one comma-separated string, while the
 * other kinds store a single text. Callers read the answers through getValues, and setValue and
 * NumericTextWatcher write into them by position.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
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

import app.model.FormField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class FilterFieldsAdapter extends RecyclerView.Adapter<FilterFieldsAdapter.RowHolder> {

    Context context;
    /**
     * Row descriptions are read by position. Each needs row_type, meta_key and row_name, and
     * choice rows also need row_values. The caller's list is kept, not copied, so the caller's
     * later changes to it show up here.
     */
    public List<JSONObject> rows;

    /**
     * View type codes returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder. They are only compared for equality, so all that matters is that they
     * differ.
     */
    int viewTypeText = 12;
    int viewTypeDropdown = 14;
    int viewTypeRadio = 15;
    int viewTypeCheckbox = 16;
    /**
     * One FormField per row, at the same index as rows. Bindings and listeners write answers here,
     * and getValues hands out this same list.
     */
    public List<FormField> values = new ArrayList<>();

    /**
     * Gives every row its own new FormField, so the two lists start with the same length.
     */
    public FilterFieldsAdapter(Context context, List<JSONObject> items) {
        this.context = context;
        this.rows = items;

        for (int i = 0; i < items.size(); i++) {
            values.add(new FormField());
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Compares row_type ignoring case, so "Radio" and "RADIO" both give viewTypeRadio. An
        // unknown type falls back to the text box, and so does a missing row_type, because
        // JSONObject.get then throws.
        try {
            JSONObject item = rows.get(position);


            if (item.get("row_type").toString().equalsIgnoreCase("textbox")) {
                return viewTypeText;
            } else if (item.get("row_type").toString().equalsIgnoreCase("dropdown")) {
                return viewTypeDropdown;
            } else if (item.get("row_type").toString().equalsIgnoreCase("checkbox")) {
                return viewTypeCheckbox;
            } else if (item.get("row_type").toString().equalsIgnoreCase("radio")) {
                return viewTypeRadio;
            } else {
                return viewTypeText;
            }

        } catch (Exception e) {
            return viewTypeText;
        }
    }

    public List<FormField> getValues() {
        // Returns the live list, not a copy, so the caller sees edits made after this call.
        return values;
    }

    /**
     * Each bind rewrites metaKey, rowType and isNumeric from the JSON but keeps fields.value, so a row
     * scrolled back into view shows its earlier answer. Any exception stops binding for that row
     * and is only printed.
     */
    @Override
    public void onBindViewHolder(final RowHolder holder, final int position) {

        try {


            final JSONObject item = rows.get(position);

            String rowType = item.get("row_type").toString();


            final FormField fields = values.get(position);

            fields.metaKey = item.get("meta_key").toString();

            fields.rowType = rowType;

            // Reset before the optional read so that a row without is_numeric gets an empty
            // string. That never equals "yes", so the row gets the plain text watcher.
            fields.isNumeric = "";

            if (!item.isNull("is_numeric")) {

                fields.isNumeric = item.get("is_numeric").toString();
            }


            holder.title.setText(item.get("row_name").toString());
            holder.title.setTextColor(Color.BLACK);


            if (getItemViewType(position) == viewTypeDropdown) {

                final SpinnerHolder spinnerHolder = (SpinnerHolder) holder;

                spinnerHolder.spinner.setId(position + 1024);

                JSONArray array = item.getJSONArray("row_values");

                List<String> itemList = new ArrayList<>();
                // The "none" entry takes spinner index 0, so the k-th non-blank option, counting
                // from 0, sits at spinner index k+1.
                itemList.add(context.getString(R.string.none_matter));

                for (int i = 0; i < array.length(); i++) {

                    if (array.get(i).toString().trim().length() > 0) {

                        itemList.add(array.get(i).toString());
                    }
                }

                spinnerHolder.spinner.setAdapter(new StringSpinnerAdapter(context, R.layout.city_row, itemList));

                spinnerHolder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // This position parameter is the spinner index and shadows the row
                        // position. Choosing index 0 stores the "none" entry's text as the answer.
                        fields.value = spinnerHolder.spinner.getAdapter().getItem(position).toString();

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                        // Falls back to the row's selected value only while no answer is stored.
                        // If reading it fails, the value stays as it was.
                        if (!item.isNull("selected")) {

                            if (fields.value.length() == 0) {

                                try {
                                    fields.value = item.get("selected").toString().trim();
                                } catch (Exception e) {
                                }

                            }
                        }


                    }
                });


                // Restores a stored answer by comparing trimmed text and ignoring case. For
                // example, stored "blue" matches option "Blue" at array index 2 and selects
                // spinner index 3, less one for each blank option before it. With no match, index
                // 0 is selected.
                if (fields.value.length() > 0) {

                    String storedValue = fields.value;

                    int selectionIndex = 0;

                    for (int i = 0; i < array.length(); i++) {

                        if (array.get(i).toString().trim().length() > 0) {

                            if (storedValue.trim().equalsIgnoreCase(array.get(i).toString().trim())) {

                                // index 0 of the spinner holds the "none" entry, and blank
                                // entries are not in the spinner's list
                                selectionIndex = itemList.indexOf(array.get(i).toString());

                                break;
                            }
                        }
                    }

                    spinnerHolder.spinner.setSelection(selectionIndex);

                    // Keeps the stored spelling, such as "blue" rather than "Blue". The option's
                    // own text replaces it only when the spinner's listener reports a selection.
                    fields.value = storedValue;

                } else {

                    // With no stored answer, the first raw entry of row_values becomes the answer,
                    // taken before blanks are filtered out. An empty row_values makes get(0)
                    // throw, and binding of this row ends in the catch below.
                    fields.value = array.get(0).toString();
                }
            } else if (getItemViewType(position) == viewTypeCheckbox) {

                final CheckBoxHolder checkBoxHolder = (CheckBoxHolder) holder;

                JSONArray array = item.getJSONArray("row_values");

                // the first two children of the container are not check boxes
                int childIndex = 2;

                for (int i = 0; i < array.length(); i++) {

                    if (array.get(i).toString().trim().length() > 0) {

                        // The layout must hold a check box for each non-blank option after the
                        // first two children. getChildAt past the last child returns null, and
                        // binding of this row then stops in the catch.
                        final CheckBox checkBox = (CheckBox) checkBoxHolder.container.getChildAt(childIndex++);
                        // A reused box is shown, cleared and freed of the listener of its old row
                        // before this row's answer is restored.
                        checkBox.setOnCheckedChangeListener(null);
                        checkBox.setChecked(false);
                        checkBox.setVisibility(View.VISIBLE);
                        checkBox.setText(array.get(i).toString());
                        checkBox.setId(position + i + 1024);

                        if (fields.value.length() > 0) {

                            JSONArray storedValues = new JSONArray();

                            // String.split drops trailing empty strings, so "Red,Blue," gives two
                            // entries.
                            for (String storedValue : fields.value.split(",")) {

                                storedValues.put(storedValue);
                            }

                            // Each stored entry that matches this option, trimmed and ignoring
                            // case, checks the box. The listener is detached here, so checking
                            // adds nothing by itself. The option's exact text is appended only
                            // when no entry already equals it exactly.
                            for (int j = 0; j < storedValues.length(); j++) {

                                if (array.get(i).toString().trim().equalsIgnoreCase(storedValues.get(j).toString().trim())) {

                                    checkBox.setChecked(true);

                                    String newValue = fields.value;

                                    if (newValue.length() == 0) {
                                        newValue = storedValues.get(j).toString();
                                    } else {

                                        String[] parts = newValue.split(",");

                                        if (!ArrayUtils.contains(parts, checkBox.getText().toString())) {
                                            int length = parts.length;
                                            parts = Arrays.copyOf(parts, length + 1);
                                            parts[length] = checkBox.getText().toString();
                                            newValue = StringUtils.join(parts, ",");
                                        }
                                    }

                                    fields.value = newValue;
                                }
                            }

                            // drop empty entries from the comma-separated value
                            String[] parts = fields.value.split(",");
                            // For example, "Red,,Blue" becomes "Red,Blue".
                            List<String> itemList = new ArrayList<>();

                            for (int j = 0; j < parts.length; j++) {

                                itemList.add(parts[j]);
                            }

                            for (Iterator<String> iterator = itemList.iterator(); iterator.hasNext(); ) {
                                String value = iterator.next();

                                if (value.trim().length() == 0) {
                                    iterator.remove();
                                }
                            }

                            fields.value = StringUtils.join(itemList, ",");


                        }


                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                                // Checking appends the box's text without looking for duplicates.
                                // For example, "Red" with Blue checked becomes "Red,Blue".
                                if (isChecked) {

                                    if (fields.value.length() == 0) {
                                        fields.value = checkBox.getText().toString();
                                    } else {

                                        String[] parts = fields.value.split(",");

                                        parts = Arrays.copyOf(parts, parts.length + 1);

                                        parts[parts.length - 1] = checkBox.getText().toString();

                                        fields.value = StringUtils.join(parts, ",");
                                    }

                                } else {

                                    // Unchecking removes every entry equal to the box's text,
                                    // trimmed and ignoring case. For example, "Red,blue,Blue" with
                                    // Blue unchecked becomes "Red".
                                    if (fields.value.length() > 0) {

                                        String[] parts = fields.value.split(",");

                                        List<String> itemList = new ArrayList<>();

                                        for (int j = 0; j < parts.length; j++) {

                                            itemList.add(parts[j]);
                                        }

                                        for (Iterator<String> iterator = itemList.iterator(); iterator.hasNext(); ) {
                                            String value = iterator.next();

                                            if (value.trim().equalsIgnoreCase(checkBox.getText().toString().trim())) {
                                                iterator.remove();
                                            }
                                        }

                                        fields.value = StringUtils.join(itemList, ",");

                                    }
                                }

                                // drop empty entries from the comma-separated value
                                String[] parts = fields.value.split(",");
                                List<String> itemList = new ArrayList<>();

                                for (int j = 0; j < parts.length; j++) {

                                    itemList.add(parts[j]);
                                }

                                for (Iterator<String> iterator = itemList.iterator(); iterator.hasNext(); ) {
                                    String value = iterator.next();

                                    if (value.trim().length() == 0) {
                                        iterator.remove();
                                    }
                                }

                                fields.value = StringUtils.join(itemList, ",");


                            }
                        });
                    }

                }

                // Hides the leftover check boxes that this row's options do not use. root and
                // container are both found by R.id.linearMain on the same item view, so
                // root.getChildAt reaches the same children.
                for (int i = childIndex; i < checkBoxHolder.container.getChildCount(); i++) {

                    holder.root.getChildAt(i).setVisibility(View.GONE);
                }


            } else if (getItemViewType(position) == viewTypeRadio) {

                final RadioHolder radioHolder = (RadioHolder) holder;

                JSONArray array = item.getJSONArray("row_values");

                JSONArray options = new JSONArray();
                // Blank options stay in this array but are skipped below, so the array index i and
                // the child index can differ.
                options.put(context.getResources().getString(R.string.none_matter));

                for (int i = 0; i < array.length(); i++) {

                    options.put(array.get(i).toString());
                }

                final RadioGroup radioGroup = radioHolder.radioGroup;

                String storedValue = null;

                // storedValue holds the stored answer to reselect. Null means nothing is stored, and the
                // first button is checked instead.
                if (fields.value.length() > 0) {

                    //we have a value

                    storedValue = fields.value;
                }

                // Finds the checked button by its id among the row's views and stores the button's
                // text as the answer. It runs on every change of the group's checked button while
                // it is attached.
                RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        int selectedId = radioGroup.getCheckedRadioButtonId();

                        RadioButton radioButton = holder.root.findViewById(selectedId);

                        fields.value = radioButton.getText().toString();
                    }
                };

                radioGroup.setOnCheckedChangeListener(listener);

                int childIndex = 0;


                for (int i = 0; i < options.length(); i++) {

                    if (options.get(i).toString().trim().length() > 0) {

                        final RadioButton radioButton = (RadioButton) radioGroup.getChildAt(childIndex);
                        radioButton.setVisibility(View.VISIBLE);
                        radioButton.setText(options.get(i).toString().trim());
                        radioButton.setId(i + position + 1024);

                        // check the button matching the stored value, otherwise the first one
                        if (storedValue != null) {

                            if (options.get(i).toString().trim().equalsIgnoreCase(storedValue.trim())) {

                                // The listener is detached while clearing. clearCheck reports a
                                // checked id of -1, and findViewById(-1) would give the listener
                                // no button to read.
                                radioGroup.setOnCheckedChangeListener(null);
                                radioGroup.clearCheck();
                                radioGroup.setOnCheckedChangeListener(listener);

                                // The listener is attached at this point, so checking the button
                                // also stores its text through the listener.
                                radioButton.setChecked(true);
                            }
                        } else {

                            if (childIndex == 0) {

                                radioGroup.setOnCheckedChangeListener(null);
                                radioGroup.clearCheck();
                                radioGroup.setOnCheckedChangeListener(listener);

                                radioButton.setChecked(true);

                                // Stores the text directly as well, so the first visible option,
                                // normally the "none" entry, becomes the default answer.
                                fields.value = radioButton.getText().toString();
                            }
                        }

                        childIndex++;
                    }
                }

                // Hides the buttons left over from options this row does not use.
                for (int i = childIndex; i < radioHolder.radioGroup.getChildCount(); i++) {

                    radioHolder.radioGroup.getChildAt(i).setVisibility(View.GONE);
                }

            } else {

                final TextHolder textHolder = (TextHolder) holder;

                textHolder.editText.setId(position + 1024);

                // The watcher of the row this holder showed before goes first, so that neither the
                // text set here nor later typing reaches that row's answer. A row with no answer
                // shows an empty box.
                textHolder.editText.removeTextChangedListener(textHolder.watcher);

                if (fields.value.length() > 0) {

                    textHolder.editText.setText(fields.value.trim());
                } else {
                    textHolder.editText.setText("");
                }

                // An is_numeric of "yes", in any case, picks the numeric watcher, which writes
                // through setValue by position. Any other value gets a watcher that copies the
                // text on every change.
                if (fields.isNumeric.equalsIgnoreCase("yes")) {

                    // The new watcher is saved in the holder so that the next bind of this holder
                    // can detach it.
                    textHolder.editText.addTextChangedListener(textHolder.watcher = new NumericTextWatcher(position,
                            textHolder.editText, Locale.ENGLISH, 0));
                } else {


                    textHolder.editText.addTextChangedListener(textHolder.watcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                            // Copies the whole current text into the FormField captured when this
                            // row was bound.
                            fields.value = s.toString();
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                }

                if (getItemViewType(position) != viewTypeText) {
                    textHolder.editText.setLines(3);
                    textHolder.editText.setGravity(Gravity.TOP);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

    }


    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == viewTypeRadio) {

            return new RadioHolder(LayoutInflater.from(context).inflate(R.layout.fields_get_radio, parent, false));
        } else if (viewType == viewTypeCheckbox) {

            return new CheckBoxHolder(LayoutInflater.from(context).inflate(R.layout.fields_get_chechbox, parent, false));
        } else if (viewType == viewTypeText) {

            return new TextHolder(LayoutInflater.from(context).inflate(R.layout.fields_text_box, parent, false));
        } else if (viewType == viewTypeDropdown) {

            return new SpinnerHolder(LayoutInflater.from(context).inflate(R.layout.fields_get_spinner, parent, false));
        } else {

            return new TextHolder(LayoutInflater.from(context).inflate(R.layout.fields_text_box, parent, false));
        }
    }


    /**
     * Base holder for every kind of row. Each row layout needs views with the ids linearMain and
     * title_tv.
     */
    public class RowHolder extends RecyclerView.ViewHolder {

        TextView title;
        LinearLayout root;

        public RowHolder(View itemView) {
            super(itemView);

            root = itemView.findViewById(R.id.linearMain);
            title = itemView.findViewById(R.id.title_tv);
        }
    }

    public class TextHolder extends RowHolder {

        EditText editText;
        /**
         * The watcher attached to editText by the last bind, kept so that it can be removed before
         * the holder is reused.
         */
        TextWatcher watcher;

        public TextHolder(View itemView) {
            super(itemView);

            editText = itemView.findViewById(R.id.edit_text);
        }
    }

    public class SpinnerHolder extends RowHolder {

        Spinner spinner;

        public SpinnerHolder(View itemView) {
            super(itemView);

            spinner = itemView.findViewById(R.id.spinner);
        }
    }

    public class RadioHolder extends RowHolder {

        RadioGroup radioGroup;

        public RadioHolder(View itemView) {
            super(itemView);

            radioGroup = itemView.findViewById(R.id.radioGroup);
        }
    }

    public class CheckBoxHolder extends RowHolder {

        /**
         * Parent of the check boxes. Its first two children are not check boxes.
         */
        LinearLayout container;

        public CheckBoxHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.linearMain);

        }
    }


    /**
     * Uses the caller's values list as it is. It needs an entry at every row position, or binding
     * that row fails in the catch.
     */
    public FilterFieldsAdapter(Context context, List<JSONObject> items, List<FormField> values) {
        this.context = context;
        this.rows = items;
        this.values = values;
    }

    /**
     * Overwrites the answer of the row at position. The index must lie inside values.
     */
    public void setValue(int position, String value) {

        values.get(position).value = value;
    }


    /**
     * Keeps the row position given at bind time, so that its writes go to that row's FormField.
     */
    public class NumericTextWatcher extends LocaleTextWatcher {

        int position;

        public NumericTextWatcher(int position, EditText editText, Locale locale, int maxDecimalDigits) {
            super(editText, locale, maxDecimalDigits);
            this.position = position;
        }

        @Override
        public void afterTextChanged(Editable s) {


            // The base class's handling runs first, and the box's text as it stands afterwards is
            // stored.
            super.afterTextChanged(s);


            String value = editText.getText().toString();

            setValue(position, value);


        }
    }


}
