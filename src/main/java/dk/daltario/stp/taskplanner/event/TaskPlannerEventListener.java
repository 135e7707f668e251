/*
 * Receives one notification per kind of task change, each with the affected Task: create, edit,
 * whole-task delete, single-occurrence delete and exclusion.
 */
package dk.daltario.stp.taskplanner.event;

import dk.daltario.stp.taskplanner.data.entity.Task;

public interface TaskPlannerEventListener {
    void onTaskCreate(Task task);
    void onTaskEdit(Task task);
    void onTaskDelete(Task task);
    void onTaskOccurrenceDelete(Task task);
    void onTaskExclude(Task task);
}
