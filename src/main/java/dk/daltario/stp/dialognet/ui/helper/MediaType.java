/*
 * Pairs a photo or video option with a display label, so the label can serve as a dialog list item
 * while the object keeps its option.
 */
package dk.daltario.stp.dialognet.ui.helper;

public class MediaType implements CharSequence {
    public enum MediaTypeOption {
        Photo, Video
    }

    private MediaTypeOption mediaTypeOption;

    private String value;

    public MediaType(MediaTypeOption mediaTypeOption, String value) {
        this.mediaTypeOption = mediaTypeOption;
        this.value = value;
    }

    public MediaTypeOption getMediaTypeOption() {
        return this.mediaTypeOption;
    }

    public String getValue() {
        return value;
    }

    /**
     * The CharSequence methods all delegate to value, so a null label makes them throw.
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
}
