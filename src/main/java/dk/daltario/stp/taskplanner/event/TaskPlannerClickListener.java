/*
 * Callback interface that receives the Task that was clicked.
 */
package dk.daltario.stp.taskplanner.event;

import dk.daltario.stp.taskplanner.data.entity.Task;

public interface TaskPlannerClickListener {
    void onTaskClick(Task object);
}
