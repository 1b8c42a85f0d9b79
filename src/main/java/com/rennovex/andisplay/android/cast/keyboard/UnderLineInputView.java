package com.rennovex.andisplay.android.cast.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * PIN field of the PIN tab, filled by RandomNumberKeyboard; its layout sets the length and the
 * underline background.
 */
public class UnderLineInputView extends EditText {

    public UnderLineInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
