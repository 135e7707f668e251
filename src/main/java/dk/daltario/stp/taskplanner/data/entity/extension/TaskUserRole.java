/*
 * Integer codes for user roles, 0 to 4 in declaration order and read with getValue; AdminEmployee
 * has its own code 4 rather than combining Admin and Employee.
 */
package dk.daltario.stp.taskplanner.data.entity.extension;

/**
 * Role of a task planner user; the value is the "taskPlaner_role" code of the task planner API.
 */
public enum TaskUserRole {
    None(0),
    Admin(1),
    Employee(2),
    Resident(3),
    AdminEmployee(4);

    private final Integer value;

    TaskUserRole(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
