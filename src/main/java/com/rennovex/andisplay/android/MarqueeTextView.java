package com.rennovex.andisplay.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Scrolls a long name without needing focus: reports itself focused so that the marquee of its
 * layout (ellipsize marquee, single line) keeps running.
 */
public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
