package dk.daltario.stp.video2.entity.youtube;

/**
 * Youtube quality parameters for video url.
 */
public enum Quality {
    /**
     * Each text is the YouTube format id that toString() yields.
     */
    WiFi("18"), Mobile("17");

    private final String text;

    private Quality(final String text) {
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
