package dk.daltario.stp.video2.entity.extension;

/**
 * List of supported sources for getting video url, extension, links..
 */
public enum SupportedSource {
    /**
     * The lowercase text is matched as a substring of the host name, so "youtube" also matches
     * hosts such as m.youtube.com.
     */
    YouTube("youtube"),
    Vimeo("vimeo"), Veoh("veoh"), DialogNet("dialogNet"), DirectLink("directLink"), Unknown("unknown");

    private final String text;

    private SupportedSource(final String text) {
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
