/*
 * Callback that receives the TaskPlannerDetailsFragment whose close action was clicked.
 */
package dk.daltario.stp.taskplanner.event;

import dk.daltario.stp.taskplanner.ui.fragment.TaskPlannerDetailsFragment;

public interface TaskPlannerCloseListener {
    void onCloseClick(TaskPlannerDetailsFragment object);
}
