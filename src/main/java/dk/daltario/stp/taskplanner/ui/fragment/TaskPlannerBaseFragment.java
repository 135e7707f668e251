/*
 * Holds the task-planner state that fragments share: the current user, lists of tasks and users,
 * templates keyed by id, and the data provider and the creators. Each initialize method fetches
 * one of these from the TaskPlannerConfiguration singleton. Subclasses call the initialize methods
 * they need before they use the matching field. The Observer callback does nothing here.
 */
package dk.daltario.stp.taskplanner.ui.fragment;

import android.util.Log;
import android.util.SparseArray;

import dk.daltario.stp.taskplanner.TaskPlannerConfiguration;
import dk.daltario.stp.taskplanner.data.entity.Creator;
import dk.daltario.stp.taskplanner.data.entity.Task;
import dk.daltario.stp.taskplanner.data.entity.TaskTemplate;
import dk.daltario.stp.taskplanner.data.entity.TaskUser;
import dk.daltario.stp.taskplanner.data.process.TaskPlannerDataProvider;
import dk.daltario.stp.taskplanner.error.TaskPlannerException;
import dk.daltario.stp.taskplanner.utils.StpList;

import java.util.Observable;
import java.util.Observer;

public class TaskPlannerBaseFragment extends BaseFragment implements Observer {

	public static final String TAG = "TaskPlannerBaseFragment";

	// Data
	protected TaskUser currentTaskUser;
	protected StpList<Task> taskList = new StpList<>();
	protected StpList<TaskUser> taskUserList = new StpList<>();
	protected SparseArray<TaskTemplate> templatesDictionary = new SparseArray<>();

	// Data Provider
	protected TaskPlannerDataProvider taskPlannerDataProvider;

	// Creator
	protected Creator<Task> taskCreator;
	protected Creator<TaskUser> taskUserCreator;

	@Override
	public void update(Observable observable, Object data) {
	}

	/**
	 * A TaskPlannerException is only logged, so the field keeps its earlier value, which is null
	 * if it was never set, and callers must cope with that.
	 */
	protected void initializeTaskPlannerDataProvider() {
		try {
			this.taskPlannerDataProvider = TaskPlannerConfiguration.getInstance().getTaskPlannerDataProvider();
		} catch (TaskPlannerException e) {
			Log.e(TAG, "Can't get data provider from the task planner configuration", e);
		}
	}

	/**
	 * Same pattern as the provider: on failure the creator field is left unchanged and the error
	 * is logged.
	 */
	protected void initializeTaskCreator() {
		try {
			this.taskCreator = TaskPlannerConfiguration.getInstance().getTaskCreator();
		} catch (TaskPlannerException e) {
			Log.e(TAG, "Can't get task factory from the task planner configuration", e);
		}
	}

	/**
	 * On failure the user creator stays unchanged, so any later use of it must expect null when it
	 * was never set.
	 */
	protected void initializeTaskUserCreator() {
		try {
			this.taskUserCreator = TaskPlannerConfiguration.getInstance().getTaskUserCreator();
		} catch (TaskPlannerException e) {
			Log.e(TAG, "Can't get task user factory from the task planner configuration", e);
		}
	}
}
