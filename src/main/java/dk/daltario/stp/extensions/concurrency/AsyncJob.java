/*
 * AsyncJobBuilder copies an action and an optional result handler into a new job. start() runs the
 * action on a shared thread pool and, if a handler is set, posts the result to the main looper.
 * The handler runs whenever the action finishes, so it must check for itself that its screen still
 * exists, as NewItemsFragment does with getActivity().
 */
package dk.daltario.stp.extensions.concurrency;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs an action on a background thread and hands its result to the main thread.
 */
public class AsyncJob<T> {

    /**
     * One pool is shared by all jobs. A cached pool creates threads when needed and reuses idle
     * ones.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private AsyncAction<T> action;
    private AsyncResultAction<T> resultAction;

    public interface AsyncAction<T> {
        T doAsync();
    }

    public interface AsyncResultAction<T> {
        void onResult(T result);
    }

    public void start() {
        // The handler is bound to the main looper whatever thread calls start(), so results always
        // reach the UI thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A job created without doInBackground has a null action and fails here on the
                // pool thread. An exception from doAsync also means nothing is posted.
                final T result = action.doAsync();
                // Without a result handler, the result is dropped and the job only runs the
                // action.
                if (resultAction != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultAction.onResult(result);
                        }
                    });
                }
            }
        });
    }

    public static class AsyncJobBuilder<T> {
        private AsyncAction<T> action;
        private AsyncResultAction<T> resultAction;

        public AsyncJobBuilder() {
        }

        public AsyncJobBuilder<T> doInBackground(AsyncAction<T> action) {
            this.action = action;
            return this;
        }

        public AsyncJobBuilder<T> doWhenFinished(AsyncResultAction<T> resultAction) {
            this.resultAction = resultAction;
            return this;
        }

        /**
         * Each create() returns a new job holding the builder's current action and handler.
         */
        public AsyncJob<T> create() {
            AsyncJob<T> job = new AsyncJob<T>();
            job.action = action;
            job.resultAction = resultAction;
            return job;
        }
    }
}
