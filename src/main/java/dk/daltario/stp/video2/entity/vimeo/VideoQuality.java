/*
 * Vimeo quality levels, each mapped to a resolution label that toString returns, e.g. MOBILE
 * returns "270p".
 */
package dk.daltario.stp.video2.entity.vimeo;

/**
 * Vimeo video quality labels.
 */
public enum VideoQuality {
    MOBILE("270p"), LOW("360p"), MEDIUM("480p"), HIGH("720p"), ULTRA("1080p");

    private final String text;

    private VideoQuality(final String text) {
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
