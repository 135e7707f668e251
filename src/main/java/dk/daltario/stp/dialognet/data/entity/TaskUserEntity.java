/*
 * Maps a task-planner user between database columns, JSON keys (both named in Fields) and the
 * TaskUser interface. Role is kept as a raw Integer and turned into a TaskUserRole on read, and
 * the working-hour limit and avatar are also adjusted in their getters. equals and hashCode look
 * only at the inherited id.
 */
package dk.daltario.stp.dialognet.data.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import dk.daltario.stp.core.data.entity.StpBaseEntity;
import dk.daltario.stp.dialognet.utils.NodeUtils;
import dk.daltario.stp.taskplanner.data.entity.TaskUser;
import dk.daltario.stp.taskplanner.data.entity.extension.TaskUserRole;

public class TaskUserEntity extends StpBaseEntity implements TaskUser {
    public static final String TAG = "TaskUserEntity";
    /**
     * Raw role code; getTaskUserRole translates it, and null means no role.
     */
    @DatabaseField(columnName = Fields.ROLE, canBeNull = false)
    @SerializedName(Fields.ROLE)
    private Integer taskPlannerRole;
    @DatabaseField(columnName = Fields.EMAIL, canBeNull = false, defaultValue = "")
    @SerializedName(Fields.EMAIL)
    private String email = "";
    @DatabaseField(columnName = Fields.AVATAR, canBeNull = false)
    @SerializedName(Fields.AVATAR)
    private Integer avatar;
    @DatabaseField(columnName = Fields.USERNAME, canBeNull = false, defaultValue = "")
    @SerializedName(Fields.USERNAME)
    private String username = "";
    @DatabaseField(columnName = Fields.ADDRESS, canBeNull = false, defaultValue = "")
    @SerializedName(Fields.ADDRESS)
    private String address = "";
    /**
     * Starts at 0 when not set; this column allows null.
     */
    @DatabaseField(columnName = Fields.DEFAULT_EMPLOYEE_ID)
    @SerializedName(Fields.DEFAULT_EMPLOYEE_ID)
    private Long defaultEmployeeId = (long) 0;
    /**
     * Starts at 0.0 but can become null through the setter, which the getters read as 0.0.
     */
    @DatabaseField(columnName = Fields.WORKING_DAY_LIMIT)
    @SerializedName(Fields.WORKING_DAY_LIMIT)
    private Double workingHoursDayLimit = 0.0;
    /**
     * Starts at -1 when not set.
     */
    @DatabaseField(columnName = Fields.SORT_ORDER)
    @SerializedName(Fields.SORT_ORDER)
    private Integer sortOrder = -1;

    public Integer getTaskPlannerRole() {
        return taskPlannerRole;
    }

    public void setTaskPlannerRole(Integer role) {
        this.taskPlannerRole = role;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String anEmail) {
        this.email = anEmail;
    }

    public Integer getAvatar() {
        return avatar;
    }

    public void setAvatar(Integer anAvatar) {
        this.avatar = anAvatar;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getWorkingHoursDayLimit() {
        // Reads a null limit as 0.0 so unboxing to the primitive return type cannot throw.
        return workingHoursDayLimit != null ? workingHoursDayLimit : 0.0;
    }

    public void setWorkingHoursDayLimit(Double workingHoursDayLimit) {
        this.workingHoursDayLimit = workingHoursDayLimit;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public Long getTaskUserId() {
        return this.getId();
    }

    @Override
    public void setTaskUserId(Long id) {
        this.id = id;
    }

    @Override
    public TaskUserRole getTaskUserRole() {
        // Starts as None and changes only when the stored code equals the getValue() of Admin,
        // Employee, Resident or AdminEmployee, checked in that order; null or unknown codes stay
        // None.
        TaskUserRole role = TaskUserRole.None;
        if (this.getTaskPlannerRole() != null) {
            if (this.getTaskPlannerRole().equals(TaskUserRole.Admin.getValue())) {
                role = TaskUserRole.Admin;
            } else if (this.getTaskPlannerRole().equals(TaskUserRole.Employee.getValue())) {
                role = TaskUserRole.Employee;
            } else if (this.getTaskPlannerRole().equals(TaskUserRole.Resident.getValue())) {
                role = TaskUserRole.Resident;
            } else if (this.getTaskPlannerRole().equals(TaskUserRole.AdminEmployee.getValue())) {
                role = TaskUserRole.AdminEmployee;
            }
        }
        return role;
    }

    @Override
    public void setTaskUserRole(TaskUserRole role) {
        // A null role throws NullPointerException here.
        this.taskPlannerRole = role.getValue();
    }

    @Override
    public String getTaskUserName() {
        return this.getUsername();
    }

    @Override
    public String getTaskUserAlternateName() {
        // The alternate name is the inherited name, while getTaskUserName returns the username.
        return this.getName();
    }

    @Override
    public String getTaskUserEmail() {
        return getEmail();
    }

    @Override
    public String getTaskUserAvatar() {
        // String.valueOf turns a null avatar into the text "null" before it is passed on.
        return NodeUtils.getImageLink(String.valueOf(getAvatar()));
    }

    @Override
    public String getTaskUserAddress() {
        return address;
    }

    // Admins always get a fixed eight-hour working day
    @Override
    public Double getTaskUserWorkingHoursDayLimit() {
        // Only Admin gets the fixed value; AdminEmployee and all other roles get the stored limit,
        // with null read as 0.0.
        return this.getTaskUserRole() == TaskUserRole.Admin ? 8.0 : (workingHoursDayLimit != null ? workingHoursDayLimit : 0.0);
    }

    @Override
    public Integer getTaskUserSortOrder() {
        return this.sortOrder;
    }

    public void setDefaultEmployeeId(Long id) {
        this.defaultEmployeeId = id;
    }

    @Override
    public Long getDefaultEmployeeId() {
        return defaultEmployeeId;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Mapped like the other columns although declared after its accessors; getLocation and
     * getResidentLocation both return it.
     */
    @SerializedName(Fields.LOCATION)
    @DatabaseField(columnName = Fields.LOCATION, canBeNull = false, defaultValue = "")
    private String location;

    @Override
    public String getResidentLocation() {
        return location;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only the id counts: id 0 gives 31, and id 5 gives 31 + 5 = 36.
        result = prime * result + ((getId() == 0) ? 0 : Long.valueOf(getId()).hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // Exact classes must match, so a subclass instance is never equal to a TaskUserEntity.
        if (getClass() != obj.getClass()) {
            return false;
        }

        TaskUserEntity other = (TaskUserEntity) obj;
        // Only ids are compared: id 0 matches only another id 0, and all other fields are ignored.
        if (this.getId() == 0) {
            if (other.getId() != 0) {
                return false;
            }
        } else if (this.getId() != other.getId()) {
            return false;
        }

        return true;
    }

    /**
     * Each name is both the ORMLite column name and the Gson key.
     */
    public interface Fields {
        String ROLE = "taskPlaner_role";
        String AVATAR = "fldAvatar";
        String EMAIL = "fldEmail";
        String USERNAME = "fldUsername";
        String ADDRESS = "fldAddress";
        String WORKING_DAY_LIMIT = "fldWorkingDayLimit";
        String DEFAULT_EMPLOYEE_ID = "defaultEmployeeId";
        String SORT_ORDER = "sortOrder";
        String LOCATION = "location";
    }
}
