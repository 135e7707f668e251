/*
 * Checked exception for task planner errors, created with or without a message.
 */
package dk.daltario.stp.taskplanner.error;

public class TaskPlannerException extends Exception {

    public TaskPlannerException() {}

    public TaskPlannerException(String message) {
        super(message);
    }
}
