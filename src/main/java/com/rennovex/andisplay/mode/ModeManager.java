package com.rennovex.andisplay.mode;

/**
 * How incoming streams are queued. In mode 1 StreamManager puts every sender's frames in one
 * shared queue.
 */
public class ModeManager {

    private static ModeManager instance = null;
    private int mode = 1;

    public static ModeManager getInstance() {
        if (instance == null) {
            instance = new ModeManager();
        }
        return instance;
    }

    public int getMode() {
        return mode;
    }
}
