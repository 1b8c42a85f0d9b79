package com.rennovex.andisplay.android.events;

/**
 * Asks the mirror-control connection to send a command; type picks the command, the args carry
 * its values.
 */
public class RequestEvent {
    public int type;
    public Object arg1;
    public Object arg2;
    public Object arg3;
}
