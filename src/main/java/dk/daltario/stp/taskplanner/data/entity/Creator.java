package dk.daltario.stp.taskplanner.data.entity;

import dk.daltario.stp.taskplanner.error.TaskPlannerException;

/**
 * Factory for entity instances; subclasses must implement create(), and copy() only when needed.
 */
public abstract class Creator<T>{
    public abstract T create();

    /**
     * Allows for an object to be copied.
     * Default implementation is to throw an exception: copy must be overridden and implemented to be used.
     */
    public T copy(T source) throws TaskPlannerException{
        // Callers of copy() must handle this exception unless the subclass overrides it.
        throw new TaskPlannerException("Clone method is not implemented. ");
    }
}
