/*
 * Bridges task planner data requests to TaskApi and delivers the answers, which arrive later as
 * Otto bus events. Each request method stores its callback in one of four slots and clears the
 * other three, so the latest request decides which callback an incoming event reaches. The bus
 * handlers copy response entities into planner-typed lists and pass them to whichever slot is set,
 * while FailEvent codes pick the callbacks that get a failure. A string-keyed map and a current
 * task user are also kept for callers to share.
 */
package dk.daltario.stp.dialognet.data.process;

import com.squareup.otto.Subscribe;

import dk.daltario.stp.core.network.event.BusProvider;
import dk.daltario.stp.core.network.event.FailEvent;
import dk.daltario.stp.core.utils.user.UserManager;
import dk.daltario.stp.dialognet.data.entity.TaskEntity;
import dk.daltario.stp.dialognet.data.entity.TaskTemplateEntity;
import dk.daltario.stp.dialognet.data.entity.TaskUserEntity;
import dk.daltario.stp.dialognet.network.GeneralTaskApiResponse;
import dk.daltario.stp.dialognet.network.GeneralTaskTemplateResponse;
import dk.daltario.stp.dialognet.network.GeneralTaskUserApiResponse;
import dk.daltario.stp.dialognet.network.TaskApi;
import dk.daltario.stp.taskplanner.data.entity.Task;
import dk.daltario.stp.taskplanner.data.entity.TaskTemplate;
import dk.daltario.stp.taskplanner.data.entity.TaskUser;
import dk.daltario.stp.taskplanner.data.process.TaskPlannerDataProvider;
import dk.daltario.stp.taskplanner.data.process.extension.Criteria;
import dk.daltario.stp.taskplanner.event.TaskPlannerFetchDataCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskPlannerDataProviderImpl implements TaskPlannerDataProvider {

    /**
     * Holds data stored by putSharedData under caller-chosen ids. A later put with the same id
     * replaces the earlier value.
     */
    private Map<String, Object> cacheMap = new HashMap<>();

    /**
     * After any request method, at most one of these four slots is non-null. Slots are not cleared
     * after delivery, so each further matching bus event reaches the same callback.
     */
    private TaskPlannerFetchDataCallback<List<TaskTemplate>> callbackTaskTemplate;
    private TaskPlannerFetchDataCallback<List<Task>> callbackTask;
    private TaskPlannerFetchDataCallback<List<TaskUser>> callbackUser;
    private TaskPlannerFetchDataCallback<List<Long>> callbackDeleteTask;

    private TaskUser taskPlannerUser;

    public TaskPlannerDataProviderImpl() {
        // Registering with the bus is what lets the @Subscribe handlers below receive TaskApi
        // responses.
        BusProvider.getBus().register(this);
    }


    @Override
    public void fetchTemplates(TaskPlannerFetchDataCallback<List<TaskTemplate>> callback) {
        callbackDeleteTask = null;
        callbackUser = null;
        callbackTaskTemplate = callback;
        callbackTask = null;

        TaskApi.fetchTemplates();
    }

    @Override
    public void fetchTasks(Criteria criteria, TaskPlannerFetchDataCallback<List<Task>> callback) {
        callbackDeleteTask = null;
        callbackUser = null;
        callbackTaskTemplate = null;
        callbackTask = callback;

        TaskApi.fetchTasks(UserManager.getCurrentHomeLocation(), criteria);
    }

    @Override
    public void fetchUsers(Criteria criteria, TaskPlannerFetchDataCallback<List<TaskUser>> callback) {
        callbackDeleteTask = null;
        callbackUser = callback;
        callbackTask = null;
        callbackTaskTemplate = null;

        TaskApi.fetchUsers(UserManager.getCurrentHomeLocation(), criteria);
    }

    @Override
    public void createTask(Task task, TaskPlannerFetchDataCallback<List<Task>> callback) {
        // createTask and editTask both call createEditTask and route the reply, a task list event,
        // to callbackTask.
        TaskApi.createEditTask(task, UserManager.getCurrentHomeLocation());
        callbackDeleteTask = null;
        callbackUser = null;
        callbackTask = callback;
        callbackTaskTemplate = null;
    }

    @Override
    public void editTask(Task task, TaskPlannerFetchDataCallback<List<Task>> callback) {
        TaskApi.createEditTask(task, UserManager.getCurrentHomeLocation());
        callbackDeleteTask = null;
        callbackUser = null;
        callbackTask = callback;
        callbackTaskTemplate = null;
    }

    @Override
    public void excludeTask(Task task, TaskPlannerFetchDataCallback<List<Task>> callback) {
        TaskApi.excludeTask(task, UserManager.getCurrentHomeLocation());
        callbackDeleteTask = null;
        callbackUser = null;
        callbackTask = callback;
        callbackTaskTemplate = null;
    }

    @Override
    public void deleteTask(Task task, TaskPlannerFetchDataCallback<List<Long>> callback) {
        // Deletions wait in callbackDeleteTask, which the task and user handlers check before
        // their own slots.
        TaskApi.deleteTask(task);
        callbackDeleteTask = callback;
        callbackUser = null;
        callbackTask = null;
        callbackTaskTemplate = null;
    }

    @Override
    public void deleteTaskOccurrence(Task task, TaskPlannerFetchDataCallback<List<Long>> callback) {
        TaskApi.deleteTaskOccurrence(task);
        callbackDeleteTask = callback;
        callbackUser = null;
        callbackTask = null;
        callbackTaskTemplate = null;
    }

    @Override
    public void setTaskUser(TaskUser taskUser) {
        this.taskPlannerUser = taskUser;
    }

    @Override
    public TaskUser getTaskUser() {
        return taskPlannerUser;
    }


    @Override
    public void putSharedData(String id, Object data) {
        cacheMap.put(id, data);
    }

    @Override
    public Object getSharedData(String id) {
        // Returns the stored value, or null for an unknown id.
        return cacheMap.get(id) != null ? cacheMap.get(id) : null;
    }


    @Subscribe
    public void onTemplatesFetchSuccess(GeneralTaskTemplateResponse event) {
        List<TaskTemplate> list = new ArrayList<>();
        for (TaskTemplateEntity templateEntity : event.getData()) {
            list.add(templateEntity);
        }

        if (callbackTaskTemplate != null) {
            callbackTaskTemplate.onDataFetchSuccess(list);
        }
    }

    @Subscribe
    public void onTaskFetchSuccess(GeneralTaskApiResponse event) {
        List<Task> list = new ArrayList<>();
        for (TaskEntity taskEntity : event.getData()) {
            list.add(taskEntity);
        }

        // While a delete is pending, a task response is reported to the delete callback as success
        // with an empty id list. Otherwise the converted task list goes to callbackTask.
        if (callbackDeleteTask != null) {
            callbackDeleteTask.onDataFetchSuccess(new ArrayList<Long>());
        } else {
            if (callbackTask != null) {
                callbackTask.onDataFetchSuccess(list);
            }
        }
    }

    @Subscribe
    public void onUserFetchSuccess(GeneralTaskUserApiResponse event) {
        List<TaskUser> list = new ArrayList<>();
        for (TaskUserEntity taskTemplateEntity : event.getData()) {
            if (taskTemplateEntity instanceof TaskUserEntity) {
                list.add(taskTemplateEntity);
            }
        }

        // With a delete pending, a user response is reported to the delete callback as a failure
        // instead.
        if (callbackDeleteTask != null) {
            callbackDeleteTask.onDataFetchFail();
        } else {
            if (callbackUser != null) {
                callbackUser.onDataFetchSuccess(list);
            }
        }
    }

    @Subscribe
    public void onFetchFail(FailEvent failEvent) {
        // The failure code picks the slot. "Task" fails both callbackTask and callbackDeleteTask,
        // but at most one of them is set at a time.
        if ("TaskUser".equals(failEvent.getCode()) && callbackUser != null) {
            callbackUser.onDataFetchFail();
        }

        if ("Task".equals(failEvent.getCode()) && callbackTask != null) {
            callbackTask.onDataFetchFail();
        }

        if ("Task".equals(failEvent.getCode()) && callbackDeleteTask != null) {
            callbackDeleteTask.onDataFetchFail();
        }

        if ("TaskTemplate".equals(failEvent.getCode()) && callbackTaskTemplate != null) {
            callbackTaskTemplate.onDataFetchFail();
        }
    }
}
