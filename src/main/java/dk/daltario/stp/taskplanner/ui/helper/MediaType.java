package dk.daltario.stp.taskplanner.ui.helper;

/**
 * This class helps to wrap both Media Type option and the value that 
 * corresponds to it.
 * This allows to be recognized which media option is checked when it is displayed inside
 * spinner view and avoids matching with hard-coded strings.
 */
public class MediaType implements CharSequence {

    private MediaTypeOption mediaTypeOption;

    private String value;

    /**
     * The option carries the meaning and the value is only the label, so a translated label never
     * changes which option is matched.
     */
    public MediaType(MediaTypeOption mediaTypeOption, String value) {
        this.mediaTypeOption = mediaTypeOption;
        this.value = value;
    }

    public MediaTypeOption getMediaTypeOption() {
        return mediaTypeOption;
    }

    public String getValue() {
        return value;
    }

    /**
     * Length, charAt and subSequence all read from the value, so a null value makes them throw
     * NullPointerException.
     */
    @Override
    public int length() {
        return value.length();
    }

    @Override
    public char charAt(int position) {
        return value.charAt(position);
    }

    @Override
    public CharSequence subSequence(int startPosition, int endPosition) {
        return value.subSequence(startPosition, endPosition);
    }

    @Override
    public String toString() {
        return value;
    }

    public enum MediaTypeOption {
        Photo, Video
    }
}
