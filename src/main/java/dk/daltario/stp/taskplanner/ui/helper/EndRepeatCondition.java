package dk.daltario.stp.taskplanner.ui.helper;

/**
 * Provides different types of options for repeat end condition, to define
 * When the repeat of the current task should end.
 */
public enum EndRepeatCondition {
    /**
     * None means the task repeats with no end; Date and Occurrence name the kind of limit that
     * ends the series.
     */
    None, Date, Occurrence
}
