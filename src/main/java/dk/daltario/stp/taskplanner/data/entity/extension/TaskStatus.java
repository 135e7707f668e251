/*
 * Fixed integer codes for a task's status, 0 to 2 in declaration order and read with getValue, so
 * each code equals the constant's ordinal.
 */
package dk.daltario.stp.taskplanner.data.entity.extension;

/**
 * Status of a task; the value is the code TaskEntity stores and the task planner API sends.
 */
public enum TaskStatus {
    NEW(0),
    DONE(1),
    UNABLE(2);

    private final Integer value;

    TaskStatus(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
