/*
 * Pairs a media source option with a display label, so the label can serve as a dialog list item
 * while the object still carries the option it stands for.
 */
package dk.daltario.stp.dialognet.ui.helper;

/**
 * Class used to describe media source used in {@link DialogHelper#showMediaSourcePicker}
 *
 * @see CharSequence
 */
public class MediaSource implements CharSequence {
    public enum MediaSourceOption {
        Pick, Take
    }

    private MediaSourceOption mediaSourceOption;

    private String value;

    public MediaSource(MediaSourceOption mediaSourceOption, String value) {
        this.mediaSourceOption = mediaSourceOption;
        this.value = value;
    }

    public MediaSourceOption getMediaSourceOption() {
        return this.mediaSourceOption;
    }

    public String getValue() {
        return value;
    }

    /**
     * length, charAt, subSequence and toString all delegate to value, so a null label makes them
     * throw.
     */
    @Override public int length() {
        return value.length();
    }

    @Override public char charAt(int position) {
        return value.charAt(position);
    }

    @Override public CharSequence subSequence(int startPosition, int endPosition) {
        return value.subSequence(startPosition, endPosition);
    }

    @Override public String toString() {
        return value;
    }
}
