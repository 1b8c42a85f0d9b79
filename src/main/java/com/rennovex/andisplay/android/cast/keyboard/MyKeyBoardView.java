/*
 * Adds only the two-argument constructor, so a layout can inflate this KeyboardView by its class
 * name.
 */
package com.rennovex.andisplay.android.cast.keyboard;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * The keypad view that RandomNumberKeyboard drives.
 */
public class MyKeyBoardView extends KeyboardView {

    public MyKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
