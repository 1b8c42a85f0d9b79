/*
 * Immutable pairing of a key code with its display label, used while shuffling keyboard digits to
 * move both together.
 */
package com.rennovex.andisplay.android.cast.keyboard;

public class KeyEntry {
    private Integer code;
    private String label;

    public KeyEntry(Integer code, String label) {
        this.code = code;
        this.label = label;
    }

    public Integer getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
