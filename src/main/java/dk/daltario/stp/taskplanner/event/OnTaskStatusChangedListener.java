/*
 * Callback without arguments that signals a task status change, carrying no task or status.
 */
package dk.daltario.stp.taskplanner.event;

public interface OnTaskStatusChangedListener {
    void onTaskStatusChange();
}
