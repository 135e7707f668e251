/*
 * Pairs a display string with whether the media is picked or taken, so the option travels with
 * text that can be shown directly wherever a CharSequence is expected. length, charAt, subSequence
 * and toString all delegate to value, so the first three fail on a null value.
 */
package dk.daltario.stp.taskplanner.ui.helper;

/**
 * Helper class to wrap information about selected media source.
 */
public class MediaSource implements CharSequence {

    private MediaSourceOption mediaSourceOption;

    private String value;

    public MediaSource(MediaSourceOption mediaSourceOption, String value) {
        this.mediaSourceOption = mediaSourceOption;
        this.value = value;
    }

    public MediaSourceOption getMediaSourceOption() {
        return mediaSourceOption;
    }

    public String getValue() {
        return value;
    }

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

    public enum MediaSourceOption {
        Pick, Take
    }
}
