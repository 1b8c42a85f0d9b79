/*
 * Builds a dotted IPv4 field in code: four number-only boxes, each capped at three characters and
 * given equal width, with a dot label before every box except the first. An edit in any box joins
 * all four texts and passes the whole address to the one registered SuperTextWatcher, so a
 * listener never sees a single box on its own.
 */
package com.rennovex.andisplay.android;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * IPv4 address field: four number boxes separated by dots.
 */
public class IPEditTextview extends LinearLayout {

    private final EditText[] parts = new EditText[4];
    private SuperTextWatcher superTextWatcher;

    public IPEditTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                TextView dot = new TextView(context);
                dot.setText(".");
                addView(dot);
            }
            parts[i] = new EditText(context);
            parts[i].setInputType(InputType.TYPE_CLASS_NUMBER);
            // The cap is on length only and the value is never range-checked, so a box can hold
            // 999.
            parts[i].setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
            parts[i].setGravity(Gravity.CENTER);
            parts[i].addTextChangedListener(watcher);
            // Width 0 with weight 1 shares the row evenly among the four boxes, while the dots
            // keep their natural width.
            addView(parts[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public String getSuperEditTextValue() {
        // Empty boxes give empty segments, e.g. boxes "192", "", "1", "" give "192..1.".
        return parts[0].getText() + "." + parts[1].getText() + "." + parts[2].getText() + "." + parts[3].getText();
    }

    public void clearText() {
        for (EditText part : parts) {
            part.setText("");
        }
    }

    public void setSuperTextWatcher(SuperTextWatcher superTextWatcher) {
        this.superTextWatcher = superTextWatcher;
    }

    private final TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Null until setSuperTextWatcher is called; clearText reaches here box by box, so a
            // listener sees partly cleared addresses.
            if (superTextWatcher != null) {
                superTextWatcher.onTextChanged(getSuperEditTextValue());
            }
        }
    };

    public interface SuperTextWatcher {
        void onTextChanged(String text);
    }
}
