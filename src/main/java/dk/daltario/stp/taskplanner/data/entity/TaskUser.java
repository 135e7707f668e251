package dk.daltario.stp.taskplanner.data.entity;

import dk.daltario.stp.taskplanner.data.entity.extension.TaskUserRole;

import java.io.Serializable;

/**
 * Entity contract for users; the id is nullable, so an unsaved user has no id yet.
 */
public interface TaskUser extends Serializable {

    String TAG = "TaskUser";

    /**
     * TaskUserId is the Unique ID for an existing TaskUser or null for an unsaved TaskUser.
     * @return
     */
    Long getTaskUserId();

    void setTaskUserId(Long id);

    TaskUserRole getTaskUserRole();

    void setTaskUserRole(TaskUserRole taskUserRole);

    String getTaskUserName();

    String getTaskUserAlternateName();

    String getTaskUserAvatar();

    String getTaskUserAddress();

    String getTaskUserEmail();

    /**
     * The sort order is a boxed Integer and may be null.
     */
    Integer getTaskUserSortOrder();

    String getResidentLocation();

    Double getTaskUserWorkingHoursDayLimit();

    Long getDefaultEmployeeId();

}
