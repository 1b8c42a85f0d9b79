package com.rennovex.andisplay.android.events;

/**
 * Result of a relay PIN lookup. type 101: found (arg1 address or null, arg2 host name, arg3 device
 * id); 104: wrong PIN; 105: the relay could not be reached.
 */
public class CastEvent {
    public int type;
    public Object arg1;
    public Object arg2;
    public Object arg3;
}
