/*
 * Generic result callback in which success delivers data of type T and failure carries no error
 * detail.
 */
package dk.daltario.stp.taskplanner.event;

public interface TaskPlannerFetchDataCallback<T> {
    void onDataFetchSuccess(T data);
    void onDataFetchFail();
}
