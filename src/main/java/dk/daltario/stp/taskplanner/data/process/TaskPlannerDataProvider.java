/*
 * Declares the data source contract for the task planner: queries and changes to tasks, lookups of
 * users and templates, the current task user, and a store of shared values keyed by string. No
 * data operation returns a value directly. Each one reports through a
 * TaskPlannerFetchDataCallback, so results arrive through onDataFetchSuccess and failures through
 * onDataFetchFail.
 */
package dk.daltario.stp.taskplanner.data.process;

import dk.daltario.stp.taskplanner.data.entity.Task;
import dk.daltario.stp.taskplanner.data.entity.TaskTemplate;
import dk.daltario.stp.taskplanner.data.entity.TaskUser;
import dk.daltario.stp.taskplanner.data.process.extension.Criteria;
import dk.daltario.stp.taskplanner.event.TaskPlannerFetchDataCallback;

import java.util.List;

public interface TaskPlannerDataProvider {
    void fetchTasks(Criteria criteria, TaskPlannerFetchDataCallback<List<Task>> callback);
    void createTask(Task task, TaskPlannerFetchDataCallback<List<Task>> callback);
    void editTask(Task task, TaskPlannerFetchDataCallback<List<Task>> callback);
    void excludeTask(Task task, TaskPlannerFetchDataCallback<List<Task>>callback);
    /**
     * Both deletion methods report a list of Long values, while create, edit and exclude report a
     * list of Task objects.
     */
    void deleteTask(Task task, TaskPlannerFetchDataCallback<List<Long>> callback);
    void deleteTaskOccurrence(Task task, TaskPlannerFetchDataCallback<List<Long>> callback);
    void fetchUsers(Criteria criteria, TaskPlannerFetchDataCallback<List<TaskUser>> callback);
    void fetchTemplates(TaskPlannerFetchDataCallback<List<TaskTemplate>> callback);
    TaskUser getTaskUser();
    void setTaskUser(TaskUser taskUser);
    void putSharedData(String key, Object value);
    Object getSharedData(String key);
}
