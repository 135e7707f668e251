package dk.daltario.stp.taskplanner.data.entity.extension;

/**
 * We have 4 different overall operations that a user can do on a task:<br/>
 *     {@link TaskOperation#Create}<br/>
 *     {@link TaskOperation#Edit}<br/>
 *     {@link TaskOperation#Exclude}<br/>
 *     {@link TaskOperation#Open}<br/>
 */
public enum TaskOperation {
    /**
     * Used for creating new task.
     */
    Create,
    /**
     * User can edit selected task or a sequence of recurrent tasks.
     */
    Edit,
    /**
     * User can exclude selected task with no reference to sequence.
     */
    Exclude,
    /**
     * User can open recurrent task which reference to a sequence.
     */
    Open
}
