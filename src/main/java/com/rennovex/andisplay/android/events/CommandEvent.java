package com.rennovex.andisplay.android.events;

/**
 * Posted by the receiver links: type says what happened, arg1 carries its value (byte[], Integer
 * or String, depending on the type).
 */
public class CommandEvent {
    public int type;
    public Object arg1;
}
