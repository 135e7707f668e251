package dk.daltario.stp.taskplanner.data.entity;

import dk.daltario.stp.taskplanner.data.entity.extension.Attachment;
import dk.daltario.stp.taskplanner.data.entity.extension.RecurrentRule;
import dk.daltario.stp.taskplanner.data.entity.extension.TaskStatus;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Entity contract for tasks; implementations are serializable so tasks can be passed as serialized
 * objects.
 */
public interface Task extends Serializable {

    String TAG = "Task";

    /**
     * TaskId is the Unique ID for an existing task or null for an unsaved task.
     * @return
     */
    Long getTaskId();

    /**
     * ID of the task owner.
     * @return
     */
    Long getTaskOwnerId();

    void setTaskOwnerId(Long taskOwnerId);

    /**
     * A manually provided description of the task
     * @return
     */
    String getTaskDescription();

    /**
     * What/Where/When
     * @return
     */
    String getTaskName();

    Date getTaskStartDate();

    Date getTaskEndDate();

    /**
     * Millisecond forms of the start and end dates.
     */
    long getTaskStartDateMilliseconds();
    long getTaskEndDateMilliseconds();

    TaskStatus getTaskStatus();

    /**
     * Multiple Employees can do a task i.e. two employees share responsibility
     * @return
     */
    List<Long> getTaskEmployeeId();

    /**
     * Multiple Residents can relate to a task
     * @return
     */
    List<Long> getTaskResidentId();

    /**
     * Complete list of all Tags associated with this task
     *
     * @return
     */
    List<String> getTaskTagList();

    String getMediaUrl();

    Attachment getAttachment();

    void setTaskName(String name);
    void setTaskDescription(String description);

    void setTaskStartDate(Date startDate);
    void setTaskEndDate(Date endDate);

    void setTaskStatus(TaskStatus taskStatus);

    /**
     * The employee and resident id lists allow several ids per task.
     */
    void setTaskEmployeeId(List<Long> taskEmployeeIds);

    void setTaskResidentId(List<Long> taskResidentIds);

    void setTaskTagList(List<String> taskTags);

    void setAttachment(Attachment attachment);

    /**
     * Reference to template says if task was based on a template
     * @return
     */
    int getTemplateId();
    /**
     * The template id is a plain int, so there is no null for "no template".
     */
    void setTemplateId(int templateId);

    /**
     * Reference to recurrent rule, describes definition of the rule itself.
     * 'null' if this task doesn't have recurrent rule
     * @return
     */
    RecurrentRule getRecurrentRule();

    /**
     * Describes if assigned icon on task has to be hidden
     * @return
     */
    boolean getHideTemplateIcon();

    void setHideTemplateIcon(boolean hideTemplateIcon);

    /**
     * Pass null to mark the task as not recurrent, as getRecurrentRule() documents.
     */
    void setRecurrentRule(RecurrentRule recurrentRule);
}
