package com.rennovex.andisplay.android.cast.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * PIN field filled by RandomNumberKeyboard; its layout sets the length and hides the digits.
 */
public class PasswordInputView extends EditText {

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
