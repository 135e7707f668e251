package dk.daltario.stp.pdf;

/**
 * Definition of a task that can be cancelled and cleaned up.
 */
public interface CancellableTaskDefinition<Params, Result> {
    /**
     * Work to run off the main thread with the given parameters.
     */
    public abstract Result doInBackground(Params... params);
    /**
     * Stops work that is already running.
     */
    void doCancel();
    /**
     * Releases resources after the task ends or is cancelled.
     */
    void doCleanup();
}
