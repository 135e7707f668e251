package dk.daltario.stp.video2.process;

import dk.daltario.stp.video2.entity.ThumbnailQuality;

/**
 * Callbacks for analyzing a url in order to get a direct url of video.
 */
public interface UrlProcessor {

    /**
     * The callback that returns the direct url of the video.
     *
     * @param pVarArgs   depends on the processor implementation
     */
    String retrieveDirectVideoUrl(Object... pVarArgs);

    /**
     * Returns the url of the video thumbnail in the requested quality.
     */
    String retrieveVideoThumbnailUrl(ThumbnailQuality pThumbnailQuality);
}
