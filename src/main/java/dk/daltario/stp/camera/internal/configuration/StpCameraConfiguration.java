/*
 * Carries the options StpCamera passes to the capture activity. It can only be made through
 * Builder, which takes the activity and request code up front and leaves the other options at
 * their defaults.
 */
package dk.daltario.stp.camera.internal.configuration;

import android.app.Activity;

/**
 * What StpCamera captures and for whom: the activity that receives the result under its request
 * code, the media action (100 video, 101 photo, 102 either), the quality code (10 auto, 11 low,
 * 12 medium, 13 high, 14 highest, 15 lowest) and the video size limit in bytes (0 for none).
 */
public class StpCameraConfiguration {

    private Activity activity;
    private int requestCode;
    /**
     * Defaults to 102, so the user may take either a photo or a video.
     */
    private int mediaAction = 102;
    private int mediaQuality = 10;
    /**
     * 0 leaves the video size unlimited.
     */
    private long videoFileSize;

    private StpCameraConfiguration() {
    }

    public Activity getActivity() {
        return activity;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getMediaAction() {
        return mediaAction;
    }

    public int getMediaQuality() {
        return mediaQuality;
    }

    public long getVideoFileSize() {
        return videoFileSize;
    }

    public static class Builder {

        /**
         * Each Builder owns one instance, and build returns that same object, so setters called
         * after build still change it.
         */
        private final StpCameraConfiguration configuration = new StpCameraConfiguration();

        public Builder(Activity activity, int requestCode) {
            configuration.activity = activity;
            configuration.requestCode = requestCode;
        }

        public Builder setMediaAction(int mediaAction) {
            configuration.mediaAction = mediaAction;
            return this;
        }

        public Builder setMediaQuality(int mediaQuality) {
            configuration.mediaQuality = mediaQuality;
            return this;
        }

        public Builder setVideoFileSize(long videoFileSize) {
            configuration.videoFileSize = videoFileSize;
            return this;
        }

        public StpCameraConfiguration build() {
            return configuration;
        }
    }
}
