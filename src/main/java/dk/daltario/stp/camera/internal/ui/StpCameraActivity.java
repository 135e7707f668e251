/*
 * Launches the system photo or video capture intent, or a chooser offering both, with output to a
 * new file in a camera folder under getFilesDir, and reports which file was filled. The planned
 * paths are saved across recreation so the result can still be matched after the activity is
 * rebuilt. The activity finishes as soon as a result or a launch failure arrives.
 */
package dk.daltario.stp.camera.internal.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Hands the capture to the device's camera app (MediaStore capture intents writing to a file of
 * this app) and returns that file's path to the caller of StpCamera.
 */
public class StpCameraActivity extends Activity {

    public static final String MEDIA_ACTION = "dk.daltario.stp.camera_media_action";
    public static final String MEDIA_QUALITY = "dk.daltario.stp.camera_media_quality";
    public static final String VIDEO_FILE_SIZE = "dk.daltario.stp.camera_video_file_size";
    /**
     * Carries the path of a photo as well as of a video.
     */
    public static final String FILE_PATH = "dk.daltario.stp.camera_video_file_path";

    /** The FileProvider declared in the manifest for the captured files. */
    private static final String AUTHORITY = "dk.daltario.stp.camera.fileprovider";
    private static final int CAPTURE_REQUEST = 1;
    /**
     * Bundle keys for the planned paths, so they survive recreation while the camera app is in
     * front.
     */
    private static final String PHOTO_PATH = "photo_path";
    private static final String VIDEO_PATH = "video_path";

    private String photoPath;
    private String videoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity keeps its paths and waits for the pending result instead of
        // starting a second capture.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString(PHOTO_PATH);
            videoPath = savedInstanceState.getString(VIDEO_PATH);
            return;
        }

        // These defaults match StpCameraConfiguration's: either media, auto quality and no size
        // limit.
        int action = getIntent().getIntExtra(MEDIA_ACTION, 102);
        int quality = getIntent().getIntExtra(MEDIA_QUALITY, 10);
        long sizeLimit = getIntent().getLongExtra(VIDEO_FILE_SIZE, 0);
        // One stamp serves both files, so a photo and a video offered together share it.
        String stamp = String.valueOf(System.currentTimeMillis());

        Intent photo = null;
        Intent video = null;
        // Every action except video-only prepares a photo file, and every action except photo-only
        // prepares a video file.
        if (action != 100) {
            File file = newFile("IMG_" + stamp + ".jpg");
            photoPath = file.getAbsolutePath();
            photo = captureIntent(MediaStore.ACTION_IMAGE_CAPTURE, file);
        }
        if (action != 101) {
            File file = newFile("VID_" + stamp + ".mp4");
            videoPath = file.getAbsolutePath();
            video = captureIntent(MediaStore.ACTION_VIDEO_CAPTURE, file);
            // Low and lowest ask for the camera's low quality, the rest for high.
            video.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, quality == 11 || quality == 15 ? 0 : 1);
            if (sizeLimit > 0) {
                video.putExtra(MediaStore.EXTRA_SIZE_LIMIT, sizeLimit);
            }
        }

        // A single intent is used as it is; with both, a chooser shows the photo capture first and
        // the video capture as an extra choice.
        Intent capture = photo == null ? video : video == null ? photo
                : Intent.createChooser(photo, null).putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{video});
        try {
            startActivityForResult(capture, CAPTURE_REQUEST);
        } catch (ActivityNotFoundException | SecurityException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PHOTO_PATH, photoPath);
        outState.putString(VIDEO_PATH, videoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CAPTURE_REQUEST) {
            return;
        }
        if (resultCode == RESULT_OK) {
            // With both offered, the video file has content only when a video was taken.
            String path = videoPath != null && (photoPath == null || new File(videoPath).length() > 0)
                    ? videoPath : photoPath;
            setResult(RESULT_OK, new Intent().putExtra(FILE_PATH, path));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private File newFile(String name) {
        // The camera app writes through the FileProvider, so the app's own storage serves.
        File dir = new File(getFilesDir(), "camera");
        // Creates the camera folder on first use; the file itself is written by the camera app.
        dir.mkdirs();
        return new File(dir, name);
    }

    private Intent captureIntent(String action, File file) {
        // The camera folder must be among the paths the AUTHORITY provider serves, or no URI can
        // be made.
        Uri uri = FileProvider.getUriForFile(this, AUTHORITY, file);
        Intent intent = new Intent(action);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write the output and read it back through the URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }
}
