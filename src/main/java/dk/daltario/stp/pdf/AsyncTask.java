package dk.daltario.stp.pdf;

/**
 * The pdf module's AsyncTask: Android's own does the work.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
