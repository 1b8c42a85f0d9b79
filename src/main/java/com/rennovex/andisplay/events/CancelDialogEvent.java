package com.rennovex.andisplay.events;

/**
 * Event with no payload; receiving it is the whole message.
 */
public class CancelDialogEvent {

    public CancelDialogEvent() {
        // nothing to do
    }
}
