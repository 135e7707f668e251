package dk.daltario.stp.taskplanner.ui.helper;

import dk.daltario.stp.taskplanner.data.entity.extension.Frequency;

/**
 * Provides helper functionality to wrap the value that needs to be displayed
 * as repeat period of the periodic task.
 */
public class RepeatPeriodOption implements CharSequence {
    private Frequency frequency;

    private String value;

    /**
     * The frequency is what callers read back; the value is only the text a spinner shows for it.
     */
    public RepeatPeriodOption(Frequency frequency, String value) {
        this.frequency = frequency;
        this.value = value;
    }

    public Frequency getFrequency() {
        return frequency;
    }

    public String getValue() {
        return value;
    }

    /**
     * These delegate to the value so the option can sit directly in a CharSequence adapter; a null
     * value makes them throw.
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
