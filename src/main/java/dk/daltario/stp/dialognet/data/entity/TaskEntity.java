/*
 * Maps a task between database columns (ORMLite), JSON keys (Gson) and the Task interface, with
 * both sets of names taken from Fields. Stored values are reshaped on the way in and out: id lists
 * are kept as ArrayLists, dates as whole seconds, and status as an int code. The template id and
 * hide-icon flag are kept together in one Template object. Building from any Task goes through the
 * same setters, so a constructor and a later set call convert values by the same rules.
 */
package dk.daltario.stp.dialognet.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import dk.daltario.stp.core.data.entity.StpBaseEntity;
import dk.daltario.stp.taskplanner.data.entity.Task;
import dk.daltario.stp.taskplanner.data.entity.extension.Attachment;
import dk.daltario.stp.taskplanner.data.entity.extension.RecurrentRule;
import dk.daltario.stp.taskplanner.data.entity.extension.TaskStatus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable
public class TaskEntity extends StpBaseEntity implements Task {
    @DatabaseField(columnName = Fields.OWNER_ID, canBeNull = false)
    @SerializedName(Fields.OWNER_ID)
    private Long ownerId;
    // The id lists are stored as serialized Java objects, so they are held as ArrayLists.
    @DatabaseField(columnName = Fields.EMPLOYEE_ID, canBeNull = false, dataType = DataType.SERIALIZABLE)
    @SerializedName(Fields.EMPLOYEE_ID)
    private ArrayList<Long> employeeId;
    @DatabaseField(columnName = Fields.RESIDENT_ID, canBeNull = false, dataType = DataType.SERIALIZABLE)
    @SerializedName(Fields.RESIDENT_ID)
    private ArrayList<Long> residentId;
    @DatabaseField(columnName = Fields.DESCRIPTION, canBeNull = false, defaultValue = "")
    @SerializedName(Fields.DESCRIPTION)
    private String description;
    // Start and end are stored as Unix time in seconds
    @DatabaseField(columnName = Fields.START_DATE, canBeNull = false)
    @SerializedName(Fields.START_DATE)
    private Long startDateTime;
    @DatabaseField(columnName = Fields.END_DATE, canBeNull = false)
    @SerializedName(Fields.END_DATE)
    private Long endDateTime;
    @DatabaseField(columnName = Fields.STATUS, canBeNull = false)
    @SerializedName(Fields.STATUS)
    private int status;
    /**
     * Has no database column, so the attachment is not stored in the table and only lives on the
     * object.
     */
    @Expose
    private Attachment attachment;
    @DatabaseField(columnName = Fields.MEDIA, canBeNull = false)
    @SerializedName(Fields.MEDIA)
    private String media;
    @DatabaseField(columnName = Fields.RECURRENT_RULE, dataType = DataType.SERIALIZABLE)
    @SerializedName(Fields.RECURRENT_RULE)
    private RecurrentRule recurrentRule;
    /**
     * Stored as one serialized Template and null until a template value is set; the template
     * getters below read null as id -1 and hide flag false.
     */
    @DatabaseField(columnName = Fields.TEMPLATE, dataType = DataType.SERIALIZABLE)
    @SerializedName(Fields.TEMPLATE)
    private Template template;

    /**
     * Copies field by field from another entity; the employee and resident lists are the same
     * ArrayList objects as the source's, so a change to one list shows in both entities.
     */
    public TaskEntity(TaskEntity taskEntity) {
        this.id = taskEntity.id;
        this.name = taskEntity.name;
        this.type = taskEntity.type;
        this.ownerId = taskEntity.ownerId;
        this.employeeId = taskEntity.employeeId;
        this.residentId = taskEntity.residentId;
        this.description = taskEntity.description;
        this.startDateTime = taskEntity.startDateTime;
        this.endDateTime = taskEntity.endDateTime;
        this.status = taskEntity.status;
        this.attachment = taskEntity.getAttachment();
        this.media = taskEntity.getMedia();
    }

    /**
     * Builds an entity from any Task, always with type "docTask". Lists, dates and status go
     * through the setters so they are converted, and a null start or end date throws
     * NullPointerException there. A Template is always created here, even when the task reports -1
     * and false.
     */
    public TaskEntity(Task task) {
        this.id = task.getTaskId();
        this.name = task.getTaskName();
        this.type = "docTask";
        this.ownerId = task.getTaskOwnerId();
        this.setTaskEmployeeId(task.getTaskEmployeeId());
        this.setTaskResidentId(task.getTaskResidentId());
        this.description = task.getTaskDescription();
        this.setTaskStartDate(task.getTaskStartDate());
        this.setTaskEndDate(task.getTaskEndDate());
        this.setTaskStatus(task.getTaskStatus());
        this.attachment = task.getAttachment();
        this.media = task.getMediaUrl();
        this.recurrentRule = task.getRecurrentRule();

        this.template = new Template(task.getTemplateId(), task.getHideTemplateIcon());
    }

    public TaskEntity() {
    }

    @Override
    public Long getTaskId() {
        return this.getId();
    }

    @Override
    public Long getTaskOwnerId() {
        return this.ownerId;
    }

    @Override
    public void setTaskOwnerId(Long taskOwnerId) {
        this.ownerId = taskOwnerId;
    }

    @Override
    public List<Long> getTaskEmployeeId() {
        return this.employeeId;
    }

    @Override
    public void setTaskEmployeeId(List<Long> taskEmployeeId) {
        this.employeeId = taskEmployeeId == null ? null : new ArrayList<>(taskEmployeeId);
    }

    @Override
    public List<Long> getTaskResidentId() {
        return this.residentId;
    }

    @Override
    public void setTaskResidentId(List<Long> taskResidentId) {
        this.residentId = taskResidentId == null ? null : new ArrayList<>(taskResidentId);
    }

    @Override
    public String getTaskName() {
        return this.name;
    }

    @Override
    public void setTaskName(String taskName) {
        this.name = taskName;
    }

    @Override
    public String getTaskDescription() {
        return this.description;
    }

    @Override
    public void setTaskDescription(String taskDescription) {
        this.description = taskDescription;
    }

    @Override
    public Date getTaskStartDate() {
        // Seconds are turned back into milliseconds, e.g. 1,700,000,000 becomes 1,700,000,000,000;
        // a null stored value throws on unboxing.
        return new Date(startDateTime * 1000);
    }

    @Override
    public void setTaskStartDate(Date taskStartDate) {
        // Integer division drops the milliseconds, so 1,234,567 ms is stored as 1,234 s and reads
        // back as 1,234,000 ms.
        this.startDateTime = taskStartDate.getTime() / 1000;
    }

    @Override
    public Date getTaskEndDate() {
        return new Date(endDateTime * 1000);
    }

    @Override
    public long getTaskStartDateMilliseconds() {
        return this.startDateTime * 1000;
    }

    @Override
    public long getTaskEndDateMilliseconds() {
        return this.endDateTime * 1000;
    }

    @Override
    public void setTaskEndDate(Date taskEndDate) {
        this.endDateTime = taskEndDate.getTime() / 1000;
    }

    @Override
    public List<String> getTaskTagList() {
        // Tags are not stored; each call returns a new empty list.
        return new ArrayList<String>();
    }

    /**
     * Tags passed in are discarded, matching the always-empty getter above.
     */
    @Override
    public void setTaskTagList(List<String> taskTagList) {
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    @Override
    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public Attachment getAttachment() {
        return attachment;
    }

    @Override
    public void setRecurrentRule(RecurrentRule recurrentRule) {
        this.recurrentRule = recurrentRule;
    }

    @Override
    public RecurrentRule getRecurrentRule() {
        return recurrentRule;
    }

    @Override
    public int getTemplateId() {
        // -1 means no template has been set.
        return template == null ? -1 : template.getTemplateId();
    }

    @Override
    public void setTemplateId(int id) {
        // A Template created on first set gets a hide flag of false; an existing one only has its
        // id changed and keeps its flag.
        if (template == null) this.template = new Template(id, false);
        else template.setTemplateId(id);
    }

    @Override
    public boolean getHideTemplateIcon() {
        return template == null ? false : template.getHideIcon();
    }

    @Override
    public void setHideTemplateIcon(boolean hideTemplateIcon) {
        // Mirrors setTemplateId: a new Template gets id -1, so getTemplateId still reports no
        // template.
        if (template == null) this.template = new Template(-1, hideTemplateIcon);
        else this.template.setHideIcon(hideTemplateIcon);
    }

    @Override
    public String getMediaUrl() {
        // Returns the same stored media string as getMedia.
        return media;
    }

    public Template getTemplate() {
        return template;
    }

    public void setTemplate(Template template) {
        this.template = template;
    }

    @Override
    public TaskStatus getTaskStatus() {
        TaskStatus status;
        // Codes 0, 1 and 2 map to NEW, DONE and UNABLE; any other stored number reads as NEW.
        switch (this.status) {
            case 0:
                status = TaskStatus.NEW;
                break;
            case 1:
                status = TaskStatus.DONE;
                break;
            case 2:
                status = TaskStatus.UNABLE;
                break;
            default:
                status = TaskStatus.NEW;
                break;
        }
        return status;
    }

    @Override
    public void setTaskStatus(TaskStatus taskStatus) {
        // Inverse of getTaskStatus. A null status throws NullPointerException in the switch, and a
        // value matched by no case leaves the stored code as it was.
        switch (taskStatus) {
            case NEW:
                this.status = 0;
                break;
            case DONE:
                this.status = 1;
                break;
            case UNABLE:
                this.status = 2;
                break;
        }
    }

    /**
     * Each name is both the ORMLite column name and the Gson key.
     */
    public interface Fields {
        String ID = "id";
        String NAME = "name";
        String OWNER_ID = "owner_id";
        String EMPLOYEE_ID = "employee_ids";
        String RESIDENT_ID = "resident_ids";
        String DESCRIPTION = "fldText";
        String START_DATE = "start_date";
        String END_DATE = "end_date";
        String STATUS = "status";
        String MEDIA = "media";
        String RECURRENT_RULE = "recurring";
        String TEMPLATE = "template";
    }

    /**
     * END_DATE here is the same string as Fields.END_DATE.
     */
    public interface Path {
        String END_DATE = "end_date";
    }
}
