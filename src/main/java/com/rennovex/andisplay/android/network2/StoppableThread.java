/*
 * Thread with a running flag that becomes true once run() executes. stopThread() clears the flag
 * and interrupts the thread that ran run(); only the first call after run() can interrupt, since
 * the reference is dropped afterwards.
 */
package com.rennovex.andisplay.android.network2;

public class StoppableThread extends Thread {
    private Thread worker;
    private boolean running = false; //默认是stop

    public boolean isRunning() {
        return this.running;
    }

    @Override
    public void run() {
        super.run();
        this.running = true;
        worker = Thread.currentThread();

    }

    public void stopThread() {
        running = false;
        if (null != worker) {
            worker.interrupt();
            worker = null;
        }
    }
}
