/*
 * Starts the capture activity for a configured caller, passing the configuration's media action,
 * quality and size limit as intent extras.
 */
package dk.daltario.stp.camera;

import android.app.Activity;
import android.content.Intent;

import dk.daltario.stp.camera.internal.configuration.StpCameraConfiguration;
import dk.daltario.stp.camera.internal.ui.StpCameraActivity;

/**
 * Opens the device's camera for a photo or a video. The configured activity receives, under its
 * request code, RESULT_OK with the captured file's path in the extra
 * "dk.daltario.stp.camera_video_file_path" (for photos too).
 */
public class StpCamera {

    private final StpCameraConfiguration configuration;

    public StpCamera(StpCameraConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Started from the configured activity, so that activity's onActivityResult gets the result
     * under the configured request code; each call launches a new capture.
     */
    public void launchCamera() {
        Activity activity = configuration.getActivity();
        Intent intent = new Intent(activity, StpCameraActivity.class);
        intent.putExtra(StpCameraActivity.MEDIA_ACTION, configuration.getMediaAction());
        intent.putExtra(StpCameraActivity.MEDIA_QUALITY, configuration.getMediaQuality());
        intent.putExtra(StpCameraActivity.VIDEO_FILE_SIZE, configuration.getVideoFileSize());
        activity.startActivityForResult(intent, configuration.getRequestCode());
    }
}
