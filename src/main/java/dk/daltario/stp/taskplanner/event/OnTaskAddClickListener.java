/*
 * Callback for an add-task action that receives a task user, a list of tasks and a TaskUserRole
 * together in one call.
 */
package dk.daltario.stp.taskplanner.event;

import dk.daltario.stp.taskplanner.data.entity.Task;
import dk.daltario.stp.taskplanner.data.entity.TaskUser;
import dk.daltario.stp.taskplanner.data.entity.extension.TaskUserRole;

import java.util.List;

public interface OnTaskAddClickListener {
    void onTaskAdd(TaskUser taskUser, List<Task> tasks, TaskUserRole role);
}
