/*
 * Checks the video path of StpCamera. A plain host activity launches it with a configuration, the
 * started intent is fed into a created StpCameraActivity, and that activity's own capture request
 * is answered with RESULT_OK. The result sent back to the host must carry a file path whose name
 * equals the last segment of the output Uri the camera was handed.
 */
package dk.daltario.stp.camera;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import dk.daltario.stp.camera.internal.configuration.StpCameraConfiguration;
import dk.daltario.stp.camera.internal.ui.StpCameraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StpCameraTest {

    /** Launches the camera as CreateNodeFragment does for a video; returns the started capture. */
    private StpCameraActivity launch(int requestCode) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new StpCamera(new StpCameraConfiguration.Builder(host, requestCode)
                .setMediaAction(100).setMediaQuality(10).setVideoFileSize(52428800L).build()).launchCamera();
        // launchCamera starts the camera activity for a result on the host, and the request code
        // given to the builder must come back unchanged.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // Only create runs, and the activity's own capture request is read from it right after.
        return Robolectric.buildActivity(StpCameraActivity.class, started.intent).create().get();
    }

    @Test
    public void videoCaptureReturnsThePathHandedToTheCamera() {
        StpCameraActivity activity = launch(11);
        ShadowActivity camera = shadowOf(activity);
        ShadowActivity.IntentForResult capture = camera.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        // The configured video size limit must reach the capture intent as EXTRA_SIZE_LIMIT.
        assertEquals(52428800L, capture.intent.getLongExtra(MediaStore.EXTRA_SIZE_LIMIT, 0));
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // Answers the capture with RESULT_OK and no data, so the returned path can only come from
        // what the activity chose before starting the capture.
        camera.receiveResult(capture.intent, Activity.RESULT_OK, null);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, camera.getResultCode());
        String path = camera.getResultIntent().getStringExtra("dk.daltario.stp.camera_video_file_path");
        // Only the file name is compared, since the Uri and the returned path may differ in their
        // directories.
        assertEquals(output.getLastPathSegment(), new File(path).getName());
    }
}
