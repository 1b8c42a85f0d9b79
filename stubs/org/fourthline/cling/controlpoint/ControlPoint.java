/*
 * Stand-in for cling's ControlPoint (cling is served by no registry): runs action callbacks on
 * background threads, as cling does.
 */
package org.fourthline.cling.controlpoint;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class ControlPoint {

    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "cling-action");
            t.setDaemon(true);
            return t;
        }
    });

    public Future<?> execute(ActionCallback callback) {
        return executor.submit(callback);
    }
}
