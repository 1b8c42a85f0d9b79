package com.rennovex.andisplay.android.service;

/**
 * Base hook whose methods do nothing; subclasses inherit the empty behaviour unless they override
 * it.
 */
public class ServiceHook {

    /**
     * Returns no value, so callers cannot learn any running state from it.
     */
    public void isRunning() {
    }

    public void stopThread() {
        return;
    }
}
