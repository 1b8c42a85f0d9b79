package com.rennovex.andisplay.android.service;

/**
 * Base hook whose methods do nothing; subclasses inherit the empty behaviour unless they override
 * it.
 */
public class ServiceHook {

    /**
     * The counterpart of stopThread; MirrorConnection starts its connection here.
     */
    public void startThread() {
    }

    public void stopThread() {
        return;
    }
}
