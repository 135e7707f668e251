/*
 * Shows one day's tasks for a user in a list that can switch between an employee view and a
 * resident view, with previous, next and today controls. Loading runs as a chain: onResume fetches
 * users, keeps only the current user and residents plus two added entries, then fetches templates,
 * then fetches tasks for the current date. Each step publishes its result to the data provider as
 * shared data. The shown date and view option are kept across recreation through the saved-state
 * bundle. A task row opens a details dialog unless a click listener is set, and the dialog's close
 * events are passed on to the close listener.
 */
package dk.daltario.stp.taskplanner.ui.fragment;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dk.daltario.stp.taskplanner.R;
import dk.daltario.stp.taskplanner.data.entity.Task;
import dk.daltario.stp.taskplanner.data.entity.TaskTemplate;
import dk.daltario.stp.taskplanner.data.entity.TaskUser;
import dk.daltario.stp.taskplanner.data.entity.extension.TaskUserRole;
import dk.daltario.stp.taskplanner.data.process.extension.Criteria;
import dk.daltario.stp.taskplanner.event.TaskPlannerClickListener;
import dk.daltario.stp.taskplanner.event.TaskPlannerCloseListener;
import dk.daltario.stp.taskplanner.event.TaskPlannerFetchDataCallback;
import dk.daltario.stp.taskplanner.ui.adapter.TaskListResidentAdapter;
import dk.daltario.stp.taskplanner.utils.DateUtils;
import dk.daltario.stp.taskplanner.utils.FormatUtils;
import dk.daltario.stp.taskplanner.utils.SortUtils;
import dk.daltario.stp.taskplanner.utils.StpList;
import dk.daltario.stp.taskplanner.utils.TaskPlannerUtils;

import java.util.Date;
import java.util.List;

public class TaskPlannerListFragment extends TaskPlannerBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		TaskPlannerCloseListener {

	public static final String TAG = "TaskPlannerListFragment";

	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String CURRENT_DATE_KEY = "current_date_key";
	private static final String CURRENT_VIEW_OPTION = "current_view_option";

	// Views
	private ImageView previousDayView;
	private ImageView nextDayView;
	private TextView currentDateTextView;
	private TextView todayButton;
	private View switchViewOption;
	private ListView dayTaskListView;
	private View controlContainer;

	/**
	 * Day being shown. It comes from saved state or is set to now in onCreate, and the navigation
	 * buttons in onClick move it.
	 */
	private Date currentDate;

	private Drawable leftArrowDrawable;
	private Drawable rightArrowDrawable;
	private TaskPlannerClickListener clickListener;
	private TaskPlannerCloseListener closeListener;

	/**
	 * Employee-type adapter. Both adapters are built over the same task, user and template
	 * collections and differ only in UserType, so each fetch refills both.
	 */
	private TaskListResidentAdapter taskListAdapter;
	private TaskListResidentAdapter taskListResidentAdapter;
	private ViewOption viewOption = TaskPlannerListFragment.ViewOption.Task;
	/**
	 * Passed to every notifyDataSetChanged call. It is false until the first successful task
	 * fetch, or until onCreateView finds the adapters already built, which happens when the view
	 * is recreated but the fragment instance survives.
	 */
	private boolean keepState = false;

	/**
	 * The user travels in the arguments bundle under "taskUser", which is the key onCreate reads
	 * back.
	 */
	public static TaskPlannerListFragment newInstance(TaskUser taskUser) {

		TaskPlannerListFragment fragment = new TaskPlannerListFragment();

		Bundle bundle = new Bundle();

		bundle.putSerializable("taskUser", taskUser);

		fragment.setArguments(bundle);

		return fragment;
	}

	public void setTaskPlannerClickListener(TaskPlannerClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setCloseListener(TaskPlannerCloseListener closeListener) {
		this.closeListener = closeListener;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_NoActionBar);

		if(savedInstanceState != null) {//Restoring state after recreation.

			if(savedInstanceState.containsKey(CURRENT_DATE_KEY)) {
				currentDate = (Date)savedInstanceState.getSerializable(CURRENT_DATE_KEY);
			} else {
				currentDate = null;
			}

			// A details dialog restored by the child fragment manager is wired back to this
			// fragment, the same way onItemClick wires a new one; the tag must match the one used
			// in show.
			if(getChildFragmentManager().findFragmentByTag("TaskPlannerDetailsFragment") != null) {

				TaskPlannerDetailsFragment detailsFragment = (TaskPlannerDetailsFragment)getChildFragmentManager()
						.findFragmentByTag("TaskPlannerDetailsFragment");

				detailsFragment.setTaskPlannerCloseListener(this);
			}

			// getSerializable returns null when the key is absent, so the view falls back to Task.
			viewOption = (TaskPlannerListFragment.ViewOption)savedInstanceState.getSerializable(CURRENT_VIEW_OPTION);

			if(viewOption == null) {
				viewOption = TaskPlannerListFragment.ViewOption.Task;
			}
		}

		// Covers both a first creation and a saved state that held no date.
		if(currentDate == null) {
			currentDate = DateUtils.getCalendarInstance().getTime();
		}

		currentTaskUser = (TaskUser)getArguments().getSerializable("taskUser");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.task_list_layout, null);

		// The provider is prepared and given the user here, before onResume starts any fetch.
		initializeTaskPlannerDataProvider();
		taskPlannerDataProvider.setTaskUser(currentTaskUser);

		//Initialize all views.
		controlContainer = rootView.findViewById(R.id.control_container);
		todayButton = (TextView)rootView.findViewById(R.id.today_button);
		currentDateTextView = (TextView)rootView.findViewById(R.id.current_date);
		previousDayView = (ImageView)rootView.findViewById(R.id.previous_day);
		nextDayView = (ImageView)rootView.findViewById(R.id.next_day);
		dayTaskListView = (ListView) rootView.findViewById(R.id.day_task_list);
		switchViewOption = rootView.findViewById(R.id.switch_view_option);

		SortUtils.sortTasks(taskList);

		// Adapters are created once per fragment instance and reused when the view is rebuilt.
		if(taskListAdapter == null) {
			taskListAdapter = new TaskListResidentAdapter(getActivity(), taskList, taskUserList,
					TaskListResidentAdapter.UserType.Employee, templatesDictionary);
		}

		if(taskListResidentAdapter == null) {
			taskListResidentAdapter = new TaskListResidentAdapter(getActivity(), taskList, taskUserList,
					TaskListResidentAdapter.UserType.Resident, templatesDictionary);
		}else{
			keepState = true;
		}

		taskListAdapter.setOnItemClickListener(this);
		taskListResidentAdapter.setOnItemClickListener(this);

		nextDayView.setOnClickListener(this);
		previousDayView.setOnClickListener(this);
		todayButton.setOnClickListener(this);
		switchViewOption.setOnClickListener(this);

		// Drawables are loaded for each new view; applyControlsColor tints these instances, so it
		// must run after they are set.
		leftArrowDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_keyboard_arrow_left_white_24dp);
		rightArrowDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_keyboard_arrow_right_white_24dp);

		nextDayView.setImageDrawable(rightArrowDrawable);
		previousDayView.setImageDrawable(leftArrowDrawable);

		currentDateTextView.setText(FormatUtils.formatDate(currentDate, FormatUtils.DateFormat.DayFullMonth));

		if(viewOption == ViewOption.Task) {
			dayTaskListView.setAdapter(taskListAdapter);
			dayTaskListView.setOnItemClickListener(this);
			applyControlsColor(R.color.employee_task_planner_color);
		} else if(viewOption == ViewOption.Resident) {
			dayTaskListView.setAdapter(taskListResidentAdapter);
			// In the resident view the list has no item listener, so its rows do not open task
			// details.
			dayTaskListView.setOnItemClickListener(null);
			applyControlsColor(R.color.default_task_planner_color);
		}

		return rootView;
	}

	/**
	 * Resolves one color and applies it to the control background, both arrow drawables (multiply
	 * filter) and the today label.
	 */
	private void applyControlsColor(@ColorRes int colorId) {
		int themeColor = ContextCompat.getColor(getContext(), colorId);
		controlContainer.setBackgroundColor(themeColor);

		leftArrowDrawable.setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
		rightArrowDrawable.setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);

		todayButton.setTextColor(themeColor);
	}

	/**
	 * Reloads tasks for the shown date only; users and templates are not fetched again.
	 */
	public void refreshTaskList() {
		fillListWithTasks(currentDate);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Starts the chain users, then templates, then tasks, so lists are refreshed each time the
		// fragment resumes.
		fillUserList();
	}

	private void fillListWithTasks(Date date) {

		Criteria taskCriteria = buildTaskCriteria(date);

		// A null criteria means building failed; nothing is fetched and the adapters keep their
		// current rows.
		if(taskCriteria != null) {
			taskPlannerDataProvider.fetchTasks(taskCriteria, new TaskPlannerFetchDataCallback<List<Task>>() {
				@Override
				public void onDataFetchSuccess(List<Task> list) {
					// taskList gets a new list object; the adapters receive its items through
					// addAllTasks after being cleared, so old rows are not kept.
					taskList = new StpList<Task>(list);
					SortUtils.sortTasks(taskList);
					taskPlannerDataProvider.putSharedData("task_list_key", taskList);

					//Employee
					taskListAdapter.clearTasks();
					taskListAdapter.clearUsers();
					taskListAdapter.addAllTasks(taskList);
					taskListAdapter.addAllUsers(taskUserList);

					taskListAdapter.notifyDataSetChanged(keepState);

					//Resident
					taskListResidentAdapter.clearTasks();
					taskListResidentAdapter.clearUsers();
					taskListResidentAdapter.addAllTasks(taskList);
					taskListResidentAdapter.addAllUsers(taskUserList);

					taskListResidentAdapter.notifyDataSetChanged(keepState);

					// Later refreshes pass true to the adapters.
					keepState = true;
				}

				@Override
				public void onDataFetchFail() {
					Log.d(TAG, "Fail fetch tasks!!!");

					// Only tasks are cleared on failure; the users in both adapters are left as
					// they were.
					taskListAdapter.clearTasks();
					taskListAdapter.notifyDataSetChanged(keepState);
					taskListResidentAdapter.clearTasks();
					taskListResidentAdapter.notifyDataSetChanged(keepState);
				}
			});
		}
	}

	private void fillUserList() {
		taskPlannerDataProvider.fetchUsers(null, new TaskPlannerFetchDataCallback<List<TaskUser>>() {
			@Override
			public void onDataFetchSuccess(List<TaskUser> list) {

				if(taskUserList == null) {
					taskUserList = new StpList<TaskUser>();
				}

				// If the fetch returns null, the list stays empty after this clear; otherwise it
				// is replaced by a copy of the result.
				taskUserList.clear();

				if(list != null) {
					taskUserList = new StpList<TaskUser>(list);
				}

				// "user_list_key" gets an unfiltered copy taken before filtering;
				// "task_user_list_key" later gets the filtered list.
				taskPlannerDataProvider.putSharedData("user_list_key",
						new StpList<TaskUser>(taskUserList));
				List<TaskUser> withoutOtherEmployeeList = new StpList<TaskUser>();

				// Keep only the current user and residents.
				for(TaskUser taskUser : taskUserList) {

					if(taskUser.getTaskUserId().equals(currentTaskUser.getTaskUserId())
							|| taskUser.getTaskUserRole().equals(TaskUserRole.Resident)) {

						withoutOtherEmployeeList.add(taskUser);
					}
				}

				taskUserList.clear();
				taskUserList.addAll(withoutOtherEmployeeList);
				taskUserList.add(TaskPlannerUtils.obtainEmployeeUser());
				taskUserList.add(TaskPlannerUtils.obtainResidentUser());

				taskPlannerDataProvider.putSharedData("task_user_list_key", taskUserList);
				// Tasks load only after a successful users fetch; if users fail, the chain stops
				// and no tasks are requested.
				fetchTaskTemplates();
			}

			@Override
			public void onDataFetchFail() {
				Log.d(TAG, "Fail fetch users!!!");
			}
		});
	}

	private void fetchTaskTemplates() {

		taskPlannerDataProvider.fetchTemplates(new TaskPlannerFetchDataCallback<List<TaskTemplate>>() {
			@Override
			public void onDataFetchSuccess(List<TaskTemplate> list) {
				// Templates are keyed by id. An id seen again overwrites the earlier template, and
				// entries from earlier fetches stay because the map is never cleared here.
				for(TaskTemplate template: list) {
					templatesDictionary.put(template.getTemplateId(), template);
				}

				taskPlannerDataProvider.putSharedData("templates_list_key",
						templatesDictionary);

				fillListWithTasks(currentDate);
			}

			@Override
			public void onDataFetchFail() {
				Log.d(TAG, "Fail fetch templates!!!");

				// Tasks are still loaded when templates fail, so the list can show without
				// template data.
				fillListWithTasks(currentDate);
			}
		});
	}

	/**
	 * Builds a filter for the current user and the whole of the given day, as start-of-day and
	 * end-of-day times in seconds since the epoch, with milliseconds divided by 1000 and
	 * truncated. Example: a midnight of 1,700,000,000,500 ms becomes "1700000000". Any exception
	 * from build is logged and null is returned.
	 */
	private Criteria buildTaskCriteria(Date date) {

		Criteria result = null;
		Criteria.Builder builder = new Criteria.Builder();

		builder.addCriteria(Criteria.CriteriaParameter.Employee, String.valueOf(currentTaskUser.getTaskUserId()));
		builder.addCriteria(Criteria.CriteriaParameter.StartDate, String.valueOf(DateUtils.setTimeToMidnight(date).getTime() / 1000));
		builder.addCriteria(Criteria.CriteriaParameter.EndDate, String.valueOf(DateUtils.setTimeToEndOfTheDay(date).getTime() / 1000));

		try {
			result = builder.build();
		}catch(Exception ex) {
			Log.e(TAG, "Can't build criteria instance.");
		}

		return result;
	}

	@Override
	public void onClick(View view) {
		// All controls are ignored while taskUserList is null.
		if(taskUserList == null){
			return;
		}

		int viewId = view.getId();

		if(viewId == R.id.previous_day) {

			// The date label is updated before the fetch starts, so the label changes even if the
			// fetch fails.
			currentDate = DateUtils.addDayToDate(currentDate, -1);
			currentDateTextView.setText(FormatUtils.formatDate(currentDate, FormatUtils.DateFormat.DayFullMonth));

			fillListWithTasks(currentDate);

		} else if(viewId == R.id.next_day) {

			currentDate = DateUtils.addDayToDate(currentDate, 1);
			currentDateTextView.setText(FormatUtils.formatDate(currentDate, FormatUtils.DateFormat.DayFullMonth));

			fillListWithTasks(currentDate);

		} else if(viewId == R.id.today_button) {

			currentDate = DateUtils.getCalendarInstance().getTime();
			currentDateTextView.setText(FormatUtils.formatDate(currentDate, FormatUtils.DateFormat.DayFullMonth));

			fillListWithTasks(currentDate);

		} else if(viewId == R.id.switch_view_option) {

			// Switching swaps the adapter, the list's item listener and the control color
			// together, matching the setup in onCreateView.
			if(viewOption == ViewOption.Resident) {
				viewOption = ViewOption.Task;
				dayTaskListView.setAdapter(taskListAdapter);
				dayTaskListView.setOnItemClickListener(this);
				applyControlsColor(R.color.employee_task_planner_color);
			} else if(viewOption == ViewOption.Task) {
				viewOption = ViewOption.Resident;
				dayTaskListView.setAdapter(taskListResidentAdapter);
				dayTaskListView.setOnItemClickListener(null);
				applyControlsColor(R.color.default_task_planner_color);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object itemObject = parent.getItemAtPosition(position);

		// Only Task items react; any other item type at the position is ignored.
		if(itemObject instanceof Task) {
			Task task = (Task)itemObject;

			// An external click listener takes precedence over the built-in details dialog.
			if(clickListener != null) {
				clickListener.onTaskClick(task);
			} else {
				TaskPlannerDetailsFragment detailsFragment = TaskPlannerDetailsFragment.newInstance(task);
				detailsFragment.setTaskPlannerCloseListener(this);
				detailsFragment.setTaskPlannerCloseListener(this);

				detailsFragment.show(getChildFragmentManager(), "TaskPlannerDetailsFragment");
			}
		}
	}

	@Override
	public void onCloseClick(TaskPlannerDetailsFragment detailsFragment) {
		// Close events are forwarded only when a listener is set; otherwise they are dropped.
		if(closeListener != null) {
			closeListener.onCloseClick(detailsFragment);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(CURRENT_DATE_KEY, currentDate);
		outState.putSerializable(CURRENT_VIEW_OPTION, viewOption);
	}

	/**
	 * Task selects the employee adapter with clickable rows; Resident selects the resident adapter
	 * with no list item listener.
	 */
	public enum ViewOption {
		Resident,
		Task
	}
}
