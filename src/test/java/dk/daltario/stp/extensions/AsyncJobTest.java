/*
 * Checks that AsyncJob runs its background action on a thread other than the main one and hands
 * the returned value to the finished callback on the main looper's thread. The builder takes both
 * actions, create() builds the job and start() launches it. The test then polls, pumping the main
 * looper, until the callback has stored a value. The AtomicReference holders let the two anonymous
 * callbacks, which run on different threads, publish what they saw to the test thread.
 */
package dk.daltario.stp.extensions;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import dk.daltario.stp.extensions.concurrency.AsyncJob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsyncJobTest {

    /** The work runs off the main thread; its result is handed to the main thread. */
    @Test
    public void resultReachesTheMainThread() throws Exception {
        final AtomicReference<Thread> workThread = new AtomicReference<>();
        final AtomicReference<Thread> resultThread = new AtomicReference<>();
        final AtomicReference<String> result = new AtomicReference<>();
        new AsyncJob.AsyncJobBuilder<String>()
                .doInBackground(new AsyncJob.AsyncAction<String>() {
                    @Override
                    public String doAsync() {
                        workThread.set(Thread.currentThread());
                        return "done";
                    }
                })
                .doWhenFinished(new AsyncJob.AsyncResultAction<String>() {
                    @Override
                    public void onResult(String value) {
                        resultThread.set(Thread.currentThread());
                        result.set(value);
                    }
                })
                .create()
                .start();

        // Polls for at most about five seconds (500 rounds of 10 ms). Each idle() runs whatever
        // the job has posted to the main looper so far, so the result callback fires during one of
        // these idle calls rather than on its own.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("done", result.get());
        // The first assertion pins the delivery thread, and the second shows the work did not run
        // on that same thread.
        assertSame(Looper.getMainLooper().getThread(), resultThread.get());
        assertNotSame(Looper.getMainLooper().getThread(), workThread.get());
    }
}
