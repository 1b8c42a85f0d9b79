/*
 * Immutable event carrying a new display width and height.
 */
package com.rennovex.andisplay.events;

public class DisplaySizeUpdatedEvent {

    public final int mDisplayWidth;
    public final int mDisplayHeight;

    public DisplaySizeUpdatedEvent(int w, int h) {
        mDisplayWidth = w;
        mDisplayHeight = h;
    }
}
