/*
 * Starts a fresh thread for each submitted task, with no pooling or queueing.
 */
package dk.daltario.stp.pdf;

import java.util.concurrent.Executor;

class ThreadPerTaskExecutor implements Executor {
    public void execute(Runnable r) {
        new Thread(r).start();
    }
}
