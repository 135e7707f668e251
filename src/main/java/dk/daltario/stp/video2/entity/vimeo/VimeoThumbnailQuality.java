/*
 * Implements the ThumbnailQuality marker so it can be passed to
 * UrlProcessor.retrieveVideoThumbnailUrl; toString returns the label, e.g. HIGH returns "960".
 */
package dk.daltario.stp.video2.entity.vimeo;

import dk.daltario.stp.video2.entity.ThumbnailQuality;

/**
 * Vimeo thumbnail sizes.
 */
public enum VimeoThumbnailQuality implements ThumbnailQuality {
    BASE("base"), MEDIUM("640"), HIGH("960"), EXTRA_HIGH("1280");

    private final String text;

    private VimeoThumbnailQuality(final String text) {
        this.text = text;
    }

    /* (non-Javadoc)
     * @see java.lang.Enum#toString()
     */
    @Override
    public String toString() {
        return text;
    }
}
