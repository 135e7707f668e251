/*
 * Maps each repeat interval to a fixed integer code, read with getValue; codes run 0 to 3 in
 * declaration order, None being 0.
 */
package dk.daltario.stp.taskplanner.data.entity.extension;

/**
 * How often a recurrent task repeats; the value is the "frequency" code of the task planner API.
 */
public enum Frequency {
    None(0),
    Daily(1),
    Weekly(2),
    Monthly(3);

    private final Integer value;

    Frequency(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
