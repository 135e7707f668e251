/*
 * Contract that a create-task screen implements so calling code can refresh its task content,
 * operation-specific UI, media attachment state, repeat frequency, repeat end date, status display
 * and title, and can reach the Activity and Fragment hosting it.
 */
package dk.daltario.stp.taskplanner.ui.presenter;

import android.app.Activity;
import android.support.v4.app.Fragment;

import dk.daltario.stp.taskplanner.data.entity.Task;
import dk.daltario.stp.taskplanner.data.entity.TaskTemplate;
import dk.daltario.stp.taskplanner.data.entity.TaskUser;
import dk.daltario.stp.taskplanner.data.entity.extension.AttachmentStatus;
import dk.daltario.stp.taskplanner.data.entity.extension.TaskOperation;
import dk.daltario.stp.taskplanner.ui.helper.RepeatPeriodOption;

import java.util.Date;
import java.util.List;

public interface CreateTaskView {
    void updateContent(Task task, List<TaskUser> availableUsers, TaskTemplate taskTemplate);
    void updateUiForOperation(TaskOperation operation, Task task, TaskUser keepTaskUser);
    void updateMedia(TaskOperation operation, AttachmentStatus status, Task task);
    void updateFrequency(RepeatPeriodOption repeatPeriodOption);
    void updateRepeatEndDate(Date repeatEndDate);
    void updateUIForTaskStatus(Task task, TaskUser keepTaskUser);
    void updateTitle(TaskOperation operation, Task task);
    /**
     * The platform Activity and the support-library Fragment are exposed separately, so callers
     * get both views of the host.
     */
    Activity getActivity();
    Fragment getFragment();
}
