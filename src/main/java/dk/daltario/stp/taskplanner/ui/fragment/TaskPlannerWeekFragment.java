/*
 * Shows one week of tasks in a list grouped by user, with a Monday-to-Sunday date header, buttons
 * to step between weeks, a switch between the Employee and Resident views, and a resident location
 * filter. onCreate restores the shown date, location filter and view option, then computes the
 * week edges. onCreateView binds the views and starts a chain of calls: fetchUsers, then
 * fetchTaskTemplates, then fetchTasks, then showData, which builds a WeekTaskAdapter from
 * prepareDataForAdapter. Task create, edit, delete and exclude events from
 * TaskPlannerCreateFragment go to the data provider and then refetch the week's tasks. The users,
 * tasks and templates live in the inherited taskUserList, taskList and templatesDictionary fields
 * and are also put into the provider's shared data.
 */
package dk.daltario.stp.taskplanner.ui.fragment;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import dk.daltario.stp.taskplanner.R;
import dk.daltario.stp.taskplanner.data.entity.Task;
import dk.daltario.stp.taskplanner.data.entity.TaskTemplate;
import dk.daltario.stp.taskplanner.data.entity.TaskUser;
import dk.daltario.stp.taskplanner.data.entity.extension.TaskOperation;
import dk.daltario.stp.taskplanner.data.entity.extension.TaskUserRole;
import dk.daltario.stp.taskplanner.data.process.extension.Criteria;
import dk.daltario.stp.taskplanner.event.OnTaskAddClickListener;
import dk.daltario.stp.taskplanner.event.TaskPlannerClickListener;
import dk.daltario.stp.taskplanner.event.TaskPlannerEventListener;
import dk.daltario.stp.taskplanner.event.TaskPlannerFetchDataCallback;
import dk.daltario.stp.taskplanner.ui.adapter.WeekTaskAdapter;
import dk.daltario.stp.taskplanner.utils.DateUtils;
import dk.daltario.stp.taskplanner.utils.FormatUtils;
import dk.daltario.stp.taskplanner.utils.SortUtils;
import dk.daltario.stp.taskplanner.utils.StpList;
import dk.daltario.stp.taskplanner.utils.TaskPlannerUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Task planner tab week fragment
 */
public class TaskPlannerWeekFragment extends TaskPlannerBaseFragment implements View.OnClickListener, TaskPlannerClickListener,
        OnTaskAddClickListener, TaskPlannerEventListener {

    /**
     * Log tag for the messages written when a criteria object cannot be built.
     */
    public static final String TAG = "TaskPlannerWeekFragment";

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String CURRENT_DATE_KEY = "current_date_key";
    private static final String RESIDENTS_LOCATION_KEY = "resident_location_key";
    private static final String CURRENT_VIEW_OPTION_KEY = "current_view_option_key";

    private ImageButton nextWeekImageButton;
    private ImageButton previousWeekImageButton;
    private TextView currentWeekView;
    private RecyclerView listWeekView;
    private Drawable leftArrowDrawable;
    private Drawable rightArrowDrawable;
    private TextView currentWeekTextView;
    private TextView currentWeekDatePeriodTextView;

    private View navigationPanel;
    private TextView switchViewOptionView;

    /**
     * Any day inside the week on screen. startEdge and endEdge are derived from it, so
     * updateWeekDateEdges must run after every change to it.
     */
    private Calendar currentDate;

    /**
     * Monday at midnight and Sunday at end of day of currentDate's week. buildTaskCriteria sends
     * them to the server as whole seconds.
     */
    private Date startEdge;
    private Date endEdge;
    /**
     * Created on first use by showPopupMenu and reused after that, so its menu is inflated and its
     * listener attached only once.
     */
    private PopupMenu popupMenu;
    private TextView residentLocationFilterView;

    /**
     * Label of the chosen resident location. A value equal to the reset_location_filter string
     * means that all residents are shown.
     */
    private String residentsLocation;
    /**
     * Optional external handler. onTaskClick uses it only when the signed-in user's role is
     * exactly Employee.
     */
    private TaskPlannerClickListener clickListener;

    /**
     * Present only in the layout variant that has no switch_view_option view. applyControlsColor
     * and onCreateView branch on that view being null.
     */
    private RadioGroup employeeResidentSwitcher;
    private RadioButton residentViewOption;
    private RadioButton employeeViewOption;

    private TextView mondayTextView;
    private TextView tuesdayTextView;
    private TextView wednesdayTextView;
    private TextView thursdayTextView;
    private TextView fridayTextView;
    private TextView saturdayTextView;
    private TextView sundayTextView;

    /**
     * Indeterminate dialog shown while a create, delete, edit or exclude call is pending. Every
     * callback path dismisses it.
     */
    private MaterialDialog progressDialog;

    /**
     * Chooses the adapter role, the control colours and whether the location filter is visible. It
     * defaults to Employee when nothing is restored.
     */
    private TaskUserRole currentViewOption = TaskUserRole.Employee;

    /**
     * The user is put into the arguments under the key "TaskUser", which onCreate reads back.
     * Arguments survive re-creation of the fragment by the system, unlike constructor parameters.
     */
    public static TaskPlannerWeekFragment newInstance(TaskUser taskUser) {

        TaskPlannerWeekFragment fragment = new TaskPlannerWeekFragment();

        Bundle args = new Bundle();

        args.putSerializable("TaskUser", taskUser);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Set listener
     *
     * @param taskPlannerClickListener Instance of TaskPlannerClickListener
     */
    public void setTaskPlannerClickListener(TaskPlannerClickListener taskPlannerClickListener) {
        clickListener = taskPlannerClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() returns null for an instance not made by newInstance, so this line needs
        // that factory.
        currentTaskUser = (TaskUser) getArguments().getSerializable("TaskUser");
        // Default filter label, used when there is no saved state or the location key is missing.
        residentsLocation = getString(R.string.reset_location_filter);

        // On re-creation each value comes from the bundle, and a missing key falls back to its
        // default. A null date is replaced with today below.
        if (savedInstanceState != null) {

            if (savedInstanceState.containsKey(CURRENT_DATE_KEY)) {
                currentDate = (Calendar) savedInstanceState.getSerializable(CURRENT_DATE_KEY);
            } else {
                currentDate = null;
            }

            if (savedInstanceState.containsKey(RESIDENTS_LOCATION_KEY)) {
                residentsLocation = savedInstanceState.getString(RESIDENTS_LOCATION_KEY);
            } else {
                residentsLocation = getString(R.string.reset_location_filter);
            }

            if (savedInstanceState.containsKey(CURRENT_VIEW_OPTION_KEY)) {
                currentViewOption = (TaskUserRole) savedInstanceState.getSerializable(CURRENT_VIEW_OPTION_KEY);
            }

            // A re-created create dialog has lost its listener, because listener references are
            // not stored in the bundle. Re-attaching it here lets its save and delete events still
            // reach this fragment.
            if (getFragmentManager().findFragmentByTag("TaskPlannerCreateFragment") != null) {

                TaskPlannerCreateFragment taskPlannerCreateFragment =
                        (TaskPlannerCreateFragment) getFragmentManager().findFragmentByTag("TaskPlannerCreateFragment");

                taskPlannerCreateFragment.setTaskPlannerEventListener(this);
            }
        }

        // Fresh start, or no date was saved: show the week containing today.
        if (currentDate == null) {
            currentDate = DateUtils.getCalendarInstance();
        }

        // The edges must exist before onCreateView calls updateTitleViews and before the first
        // fetchTasks builds its criteria.
        updateWeekDateEdges(currentDate);
    }

    /**
     * Works on a clone so the caller's calendar is not moved. Setting DAY_OF_WEEK stays within the
     * week that holds the calendar's date, as Calendar defines weeks by its first-day-of-week
     * setting. For example, with Monday-first weeks, Wednesday the 10th gives a startEdge of
     * Monday the 8th at 00:00 and an endEdge of Sunday the 14th at end of day.
     */
    private void updateWeekDateEdges(Calendar calendar) {

        Calendar tempInstance = (Calendar) calendar.clone();

        tempInstance.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        startEdge = DateUtils.setTimeToMidnight(tempInstance).getTime();

        tempInstance.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        endEdge = DateUtils.setTimeToEndOfTheDay(tempInstance).getTime();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View parentLayout = inflater.inflate(R.layout.task_week_layout, null);

        // The provider and the user creator must be initialised before the provider is used below
        // and by the fetch chain started at the end of this method.
        initializeTaskPlannerDataProvider();
        initializeTaskUserCreator();

        taskPlannerDataProvider.setTaskUser(currentTaskUser);

        // Indeterminate spinner with empty content text, built once here and reused by every task
        // operation callback.
        progressDialog = new MaterialDialog.Builder(getActivity())
                .content("")
                .progress(true, 0)
                .build();

        // Initialize views
        navigationPanel = parentLayout.findViewById(R.id.task_week_navigation_container);
        nextWeekImageButton = (ImageButton) parentLayout.findViewById(R.id.next_week);
        previousWeekImageButton = (ImageButton) parentLayout.findViewById(R.id.previous_week);
        currentWeekView = (TextView) parentLayout.findViewById(R.id.current_week_button);
        currentWeekTextView = (TextView) parentLayout.findViewById(R.id.task_week_date);
        currentWeekDatePeriodTextView = (TextView) parentLayout.findViewById(R.id.task_week_date_period);
        listWeekView = (RecyclerView) parentLayout.findViewById(R.id.week_list);
        switchViewOptionView = (TextView) parentLayout.findViewById(R.id.switch_view_option);
        residentLocationFilterView = (TextView) parentLayout.findViewById(R.id.resident_location_filter);
        // Two layout variants exist: one has a RadioGroup switcher and the other has a single
        // switch_view_option text that opens a popup menu.
        if (switchViewOptionView == null) {
            employeeResidentSwitcher = (RadioGroup) parentLayout.findViewById(R.id.employee_resident_switcher);
            // check() runs before the listeners are attached, so restoring the selection fires no
            // callback and builds no adapter before any data has loaded.
            employeeResidentSwitcher.check(currentViewOption == TaskUserRole.Resident ? R.id.resident_button : R.id.employee_button);

            residentViewOption = (RadioButton) parentLayout.findViewById(R.id.resident_button);
            employeeViewOption = (RadioButton) parentLayout.findViewById(R.id.employee_button);

            // Switching buttons fires this listener once for the button being unchecked and once
            // for the one being checked. The b flag limits the adapter rebuild to the checked
            // case, while updateUi runs in both.
            residentViewOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        currentViewOption = TaskUserRole.Resident;
                        // Builds the unfiltered resident list. Choosing Employee resets
                        // residentsLocation, so this list matches the filter label shown
                        // afterwards.
                        listWeekView.setAdapter(
                                new WeekTaskAdapter(
                                        getActivity(),
                                        TaskUserRole.Resident,
                                        currentDate,
                                        prepareDataForAdapter(TaskUserRole.Resident, taskUserList),
                                        taskUserList,
                                        templatesDictionary,
                                        TaskPlannerWeekFragment.this,
                                        TaskPlannerWeekFragment.this
                                )
                        );
                    }
                    updateUi();
                }
            });

            employeeViewOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        // The location filter applies only to residents, so leaving the Resident
                        // view clears it.
                        residentsLocation = getString(R.string.reset_location_filter);
                        currentViewOption = TaskUserRole.Employee;
                        listWeekView.setAdapter(
                                new WeekTaskAdapter(
                                        getActivity(),
                                        TaskUserRole.Employee,
                                        currentDate,
                                        prepareDataForAdapter(TaskUserRole.Employee, taskUserList),
                                        taskUserList,
                                        templatesDictionary,
                                        TaskPlannerWeekFragment.this,
                                        TaskPlannerWeekFragment.this
                                )
                        );
                    }
                    updateUi();
                }
            });
        } else {
            // Popup variant: the label shows the current option, and onClick opens showPopupMenu
            // for it.
            switchViewOptionView.setText(currentViewOption == TaskUserRole.Resident ? R.string.task_resident_label : R.string.task_employee);
            switchViewOptionView.setOnClickListener(this);
        }
        mondayTextView = (TextView) parentLayout.findViewById(R.id.monday_day_value);
        tuesdayTextView = (TextView) parentLayout.findViewById(R.id.tuesday_day_value);
        wednesdayTextView = (TextView) parentLayout.findViewById(R.id.wednesday_day_value);
        thursdayTextView = (TextView) parentLayout.findViewById(R.id.thursday_day_value);
        fridayTextView = (TextView) parentLayout.findViewById(R.id.friday_day_value);
        saturdayTextView = (TextView) parentLayout.findViewById(R.id.saturday_day_value);
        sundayTextView = (TextView) parentLayout.findViewById(R.id.sunday_day_value);

        listWeekView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Set up image drawables
        leftArrowDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_keyboard_arrow_left_white_24dp);
        rightArrowDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_keyboard_arrow_right_white_24dp);

        // Set image drawable for buttons
        nextWeekImageButton.setImageDrawable(rightArrowDrawable);
        previousWeekImageButton.setImageDrawable(leftArrowDrawable);

        // Add click listeners
        nextWeekImageButton.setOnClickListener(this);
        previousWeekImageButton.setOnClickListener(this);
        currentWeekView.setOnClickListener(this);
        residentLocationFilterView.setOnClickListener(this);

        // Colours and titles are set before any data exists. fetchUsers then starts the users,
        // templates, tasks chain that fills the list.
        updateUi();

        updateTitleViews();

        fetchUsers();

        return parentLayout;
    }

    /**
     * Refresh task list
     */
    public void refreshTaskList() {
        // Only the current week's tasks are fetched again. The users and templates loaded earlier
        // are reused.
        fetchTasks();
    }

    /**
     * Tints the navigation panel and the arrows with the colour. MULTIPLY keeps the icon's shape
     * and multiplies its pixels by the colour. In the radio variant only the selected option takes
     * the colour, and the other one is white.
     */
    private void applyControlsColor(@ColorRes int colorResId) {

        int color = ContextCompat.getColor(getContext(), colorResId);

        navigationPanel.setBackgroundColor(color);
        leftArrowDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        rightArrowDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        currentWeekView.setTextColor(color);
        if (switchViewOptionView == null) {
            residentViewOption.setTextColor(currentViewOption == TaskUserRole.Resident ? color : Color.WHITE);
            employeeViewOption.setTextColor(currentViewOption == TaskUserRole.Employee ? color : Color.WHITE);
        } else {
            switchViewOptionView.setTextColor(color);
        }
    }

    /**
     * The Resident view uses the default colour and shows the location filter. Every other option
     * uses the employee colour and hides it. The filter text is refreshed in both cases.
     */
    private void updateUi() {
        if (currentViewOption == TaskUserRole.Resident) {
            applyControlsColor(R.color.default_task_planner_color);
            residentLocationFilterView.setVisibility(View.VISIBLE);
        } else {
            applyControlsColor(R.color.employee_task_planner_color);
            residentLocationFilterView.setVisibility(View.GONE);
        }
        residentLocationFilterView.setText(residentsLocation);
    }

    private void showPopupMenu(View view) {

        if (popupMenu == null) {

            popupMenu = new PopupMenu(getContext(), view);
            popupMenu.inflate(R.menu.switch_view_option_menu);

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // Returns false for unknown items so that the menu treats them as not handled.
                    boolean performed = true;

                    int id = item.getItemId();

                    if (id == R.id.employee) {

                        // currentViewOption is set before processUserRoleFiltering because that
                        // method's final updateUi call reads it to choose colours.
                        currentViewOption = TaskUserRole.Employee;

                        processUserRoleFiltering(TaskUserRole.Employee);

                    } else if (id == R.id.resident) {

                        currentViewOption = TaskUserRole.Resident;

                        processUserRoleFiltering(TaskUserRole.Resident);

                    } else {

                        performed = false;
                    }

                    return performed;
                }
            });
        }

        popupMenu.show();
    }

    /**
     * The week number comes from Calendar's WEEK_OF_YEAR for currentDate. The period text joins
     * the two edges in short month-day form.
     */
    private void updateTitleViews() {

        currentWeekTextView.setText(getString(R.string.task_week) + " " + currentDate.get(Calendar.WEEK_OF_YEAR));
        currentWeekDatePeriodTextView.setText(
                FormatUtils.formatDate(startEdge, FormatUtils.DateFormat.ShortMonthDay) + " - " +
                        FormatUtils.formatDate(endEdge, FormatUtils.DateFormat.ShortMonthDay)
        );

        // Header row depends on current week
        Calendar workingCopyCalendar = (Calendar) currentDate.clone();

        // The clone is moved to startEdge and then stepped one day at a time. add() carries across
        // month ends, so a week starting Monday January 29 shows 29, 30, 31, 1, 2, 3, 4.
        workingCopyCalendar.setTime(startEdge);

        mondayTextView.setText(String.valueOf(workingCopyCalendar.get(Calendar.DAY_OF_MONTH)));

        workingCopyCalendar.add(Calendar.DAY_OF_YEAR, 1);
        tuesdayTextView.setText(String.valueOf(workingCopyCalendar.get(Calendar.DAY_OF_MONTH)));

        workingCopyCalendar.add(Calendar.DAY_OF_YEAR, 1);
        wednesdayTextView.setText(String.valueOf(workingCopyCalendar.get(Calendar.DAY_OF_MONTH)));

        workingCopyCalendar.add(Calendar.DAY_OF_YEAR, 1);
        thursdayTextView.setText(String.valueOf(workingCopyCalendar.get(Calendar.DAY_OF_MONTH)));

        workingCopyCalendar.add(Calendar.DAY_OF_YEAR, 1);
        fridayTextView.setText(String.valueOf(workingCopyCalendar.get(Calendar.DAY_OF_MONTH)));

        workingCopyCalendar.add(Calendar.DAY_OF_YEAR, 1);
        saturdayTextView.setText(String.valueOf(workingCopyCalendar.get(Calendar.DAY_OF_MONTH)));

        workingCopyCalendar.add(Calendar.DAY_OF_YEAR, 1);
        sundayTextView.setText(String.valueOf(workingCopyCalendar.get(Calendar.DAY_OF_MONTH)));
    }

    private void fetchUsers() {

        // Called with null criteria. The success path starts the template fetch. The failure path
        // only sets an empty user list, so no templates or tasks are fetched after it.
        taskPlannerDataProvider.fetchUsers(null, new TaskPlannerFetchDataCallback<List<TaskUser>>() {

            @Override
            public void onDataFetchSuccess(List<TaskUser> data) {

                // The fetched list is copied, and the employee and resident users from
                // TaskPlannerUtils are appended to it before sorting. The data provider then gets
                // the sorted list as shared data.
                taskUserList = new StpList<>(data);
                taskUserList.add(TaskPlannerUtils.obtainEmployeeUser());
                taskUserList.add(TaskPlannerUtils.obtainResidentUser());

                // Sort task user list
                SortUtils.sortTaskUsers(taskUserList);

                // Keep data in data provider
                taskPlannerDataProvider.putSharedData("task_user_list_key", taskUserList);

                fetchTaskTemplates();
            }

            @Override
            public void onDataFetchFail() {

                taskUserList = new StpList<>();
            }
        });
    }

    private void fetchTaskTemplates() {

        // Each template is stored under its id, then tasks are fetched. Tasks are fetched whether
        // or not the template call succeeds.
        taskPlannerDataProvider.fetchTemplates(new TaskPlannerFetchDataCallback<List<TaskTemplate>>() {

            @Override
            public void onDataFetchSuccess(List<TaskTemplate> data) {

                for (TaskTemplate taskTemplate : data) {
                    templatesDictionary.put(taskTemplate.getTemplateId(), taskTemplate);
                }

                // Keep data in data provider
                taskPlannerDataProvider.putSharedData("templates_list_key", templatesDictionary);

                fetchTasks();
            }

            @Override
            public void onDataFetchFail() {
                // Tasks are shown without templates rather than not at all.
                fetchTasks();
            }
        });
    }

    /**
     * A null criteria means the builder threw and the error was logged. Nothing is fetched then,
     * and the list keeps showing its current adapter.
     */
    private void fetchTasks() {

        Criteria criteria = buildTaskCriteria();

        if (criteria != null) {

            taskPlannerDataProvider.fetchTasks(criteria, new TaskPlannerFetchDataCallback<List<Task>>() {

                @Override
                public void onDataFetchSuccess(List<Task> data) {

                    showData(data);
                }

                // On failure an empty week is shown, so tasks from a previously shown week do not
                // stay on screen.
                @Override
                public void onDataFetchFail() {

                    List<Task> tasks = new StpList<>();

                    showData(tasks);
                }
            });
        }
    }

    /**
     * Replaces taskList with a copy of the data and shares it, then rebuilds the adapter for the
     * current view.
     */
    private void showData(List<Task> data) {

        taskList = new StpList<>(data);

        // Keep data in data provider
        taskPlannerDataProvider.putSharedData("task_list_key", taskList);

        if (currentViewOption == TaskUserRole.Employee) {

            listWeekView.setAdapter(
                    new WeekTaskAdapter(
                            getActivity(),
                            TaskUserRole.Employee,
                            currentDate,
                            prepareDataForAdapter(TaskUserRole.Employee, taskUserList),
                            taskUserList,
                            templatesDictionary,
                            TaskPlannerWeekFragment.this,
                            TaskPlannerWeekFragment.this
                    )
            );
        } else if (currentViewOption == TaskUserRole.Resident) {

            // TextUtils.isEmpty is true for null or "". Any other label, including the reset
            // label, goes through processLocationFiltering, which treats the reset label as no
            // filter.
            if (!TextUtils.isEmpty(residentsLocation)) {

                processLocationFiltering(residentsLocation);
            } else {

                listWeekView.setAdapter(
                        new WeekTaskAdapter(
                                getActivity(),
                                TaskUserRole.Resident,
                                currentDate,
                                prepareDataForAdapter(TaskUserRole.Resident, taskUserList),
                                taskUserList,
                                templatesDictionary,
                                TaskPlannerWeekFragment.this,
                                TaskPlannerWeekFragment.this
                        )
                );
            }
        }
    }

    /**
     * Convenience overload that always includes the leading placeholder row, by passing
     * isFloorFilter as false.
     */
    private Map<TaskUser, List<Task>> prepareDataForAdapter(TaskUserRole taskUserRole, List<TaskUser> taskUserList) {

        return prepareDataForAdapter(taskUserRole, taskUserList, false);
    }

    /**
     * Builds the rows for the adapter in a LinkedHashMap, so they keep the order of taskUserList,
     * which fetchUsers sorted. Putting an existing key replaces its value but keeps its first
     * position. Unless isFloorFilter is set, the first entry is the Resident or Employee user from
     * TaskPlannerUtils for the role, paired with the task list that getSortedEmptyTaskListForUser
     * returns for that role.
     */
    private Map<TaskUser, List<Task>> prepareDataForAdapter(TaskUserRole taskUserRole, List<TaskUser> taskUserList,
                                                            boolean isFloorFilter) {

        Map<TaskUser, List<Task>> taskUserListMap = new LinkedHashMap<>();

        if (!isFloorFilter) {

            taskUserListMap.put(
                    taskUserRole == TaskUserRole.Resident ? TaskPlannerUtils.obtainResidentUser() : TaskPlannerUtils.obtainEmployeeUser(),
                    TaskPlannerUtils.getSortedEmptyTaskListForUser(taskList, taskUserRole)
            );
        }

        for (final TaskUser taskUser : taskUserList) {

            // In the Resident view, a Resident for which isEmptyResident is false gets its sorted
            // tasks. A non-Resident user for which isEmptyResident is false matches this branch
            // and is skipped.
            if (taskUserRole == TaskUserRole.Resident && !TaskPlannerUtils.isEmptyResident(taskUser)) {

                if (taskUser.getTaskUserRole() == TaskUserRole.Resident) {

                    taskUserListMap.put(
                            taskUser,
                            TaskPlannerUtils.getSortedTaskListForUser(taskUser, taskUserRole, taskList)
                    );
                }
            } else if ((taskUser.getTaskUserRole() == TaskUserRole.Employee || taskUser.getTaskUserRole() == TaskUserRole.AdminEmployee)
                    && !TaskPlannerUtils.isEmptyEmployee(taskUser)) {
                taskUserListMap.put(
                        taskUser,
                        TaskPlannerUtils.getSortedTaskListForUser(taskUser, taskUserRole, taskList)
                );
            }
        }

        return taskUserListMap;
    }

    /**
     * The edges are sent as Unix seconds: integer division drops the milliseconds, so
     * 1700000000123 ms becomes "1700000000". If build throws, the error is logged and null is
     * returned, which fetchTasks treats as "do not fetch".
     */
    private Criteria buildTaskCriteria() {

        Criteria criteria = null;
        Criteria.Builder taskCriteriaBuilder = new Criteria.Builder();

        taskCriteriaBuilder.addCriteria(
                Criteria.CriteriaParameter.StartDate, String.valueOf(startEdge.getTime() / 1000)
        );
        taskCriteriaBuilder.addCriteria(
                Criteria.CriteriaParameter.EndDate, String.valueOf(endEdge.getTime() / 1000)
        );

        try {
            criteria = taskCriteriaBuilder.build();
        } catch (Exception e) {
            Log.e(TAG, "Can't build task criteria.");
        }
        return criteria;
    }

    /**
     * Builds criteria with no parameters. It returns null if the builder throws.
     */
    private Criteria buildUserCriteria() {

        Criteria criteria = null;
        Criteria.Builder userCriteriaBuilder = new Criteria.Builder();

        try {
            criteria = userCriteriaBuilder.build();
        } catch (Exception e) {
            Log.e(TAG, "Can't build user criteria.");
        }
        return criteria;
    }

    @Override
    public void onClick(View view) {

        int viewId = view.getId();

        // Each week-moving branch keeps the same order: move the date, recompute the edges, redraw
        // the titles from the edges, then fetch with criteria built from the same edges.
        if (viewId == R.id.next_week) {

            currentDate.add(Calendar.WEEK_OF_YEAR, 1);
            updateWeekDateEdges(currentDate);
            updateTitleViews();
            fetchTasks();
        } else if (viewId == R.id.previous_week) {

            currentDate.add(Calendar.WEEK_OF_YEAR, -1);
            updateWeekDateEdges(currentDate);
            updateTitleViews();
            fetchTasks();
        } else if (viewId == R.id.current_week_button) {

            // Jumps back to the week containing today, whatever week is shown now.
            currentDate = DateUtils.getCalendarInstance();
            updateWeekDateEdges(currentDate);
            updateTitleViews();
            fetchTasks();
        } else if (viewId == R.id.switch_view_option) {

            showPopupMenu(switchViewOptionView);
        } else if (viewId == R.id.resident_location_filter) {

            // A new menu is built on every click, so its entries follow the current taskUserList.
            // This local variable hides the field with the same name.
            final PopupMenu popupMenu = new PopupMenu(getContext(), residentLocationFilterView);

            List<String> distinctLocations = TaskPlannerUtils.fetchDistinctLocations(taskUserList);

            // With no distinct locations, or a null result, no menu is shown at all.
            if (distinctLocations != null && !distinctLocations.isEmpty()) {

                // Add reset filter menu item
                popupMenu.getMenu().add(getString(R.string.reset_location_filter));

                for (String location : distinctLocations) {
                    popupMenu.getMenu().add(location);
                }

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        // The clicked title becomes the stored filter, so it is saved with the
                        // instance state and is applied again when showData runs after the next
                        // fetch.
                        residentsLocation = String.valueOf(menuItem.getTitle());
                        residentLocationFilterView.setText(residentsLocation);
                        processLocationFiltering(residentsLocation);
                        return false;
                    }
                });

                popupMenu.show();
            }
        }
    }

    /**
     * Reached only from the popup menu, so switchViewOptionView is not null here. The adapter is
     * rebuilt before residentsLocation is reset. Either way the resident list is unfiltered,
     * matching the reset label.
     */
    private void processUserRoleFiltering(TaskUserRole taskUserRole) {

        if (taskUserRole == TaskUserRole.Resident) {

            switchViewOptionView.setText(R.string.task_resident_label);

            listWeekView.setAdapter(
                    new WeekTaskAdapter(
                            getActivity(),
                            TaskUserRole.Resident,
                            currentDate,
                            prepareDataForAdapter(TaskUserRole.Resident, taskUserList),
                            taskUserList,
                            templatesDictionary,
                            TaskPlannerWeekFragment.this,
                            TaskPlannerWeekFragment.this
                    )
            );
        } else {

            switchViewOptionView.setText(R.string.task_employee);

            listWeekView.setAdapter(
                    new WeekTaskAdapter(
                            getActivity(),
                            TaskUserRole.Employee,
                            currentDate,
                            prepareDataForAdapter(TaskUserRole.Employee, taskUserList),
                            taskUserList,
                            templatesDictionary,
                            TaskPlannerWeekFragment.this,
                            TaskPlannerWeekFragment.this
                    )
            );
        }
        residentsLocation = getString(R.string.reset_location_filter);

        updateUi();
    }

    private void processLocationFiltering(String location) {

        // The reset label shows every resident together with the leading placeholder row.
        if (getString(R.string.reset_location_filter).equals(location)) {

            listWeekView.setAdapter(
                    new WeekTaskAdapter(
                            getActivity(),
                            TaskUserRole.Resident,
                            currentDate,
                            prepareDataForAdapter(TaskUserRole.Resident, taskUserList),
                            taskUserList,
                            templatesDictionary,
                            TaskPlannerWeekFragment.this,
                            TaskPlannerWeekFragment.this
                    )
            );
        } else {

            // Any other label narrows the list to the users TaskPlannerUtils.findUsersByLocation
            // returns. isFloorFilter is true, so the placeholder row is left out, and the adapter
            // also gets the narrowed list as its user list.
            final List<TaskUser> residentsList = TaskPlannerUtils.findUsersByLocation(location, taskUserList);

            listWeekView.setAdapter(
                    new WeekTaskAdapter(
                            getActivity(),
                            TaskUserRole.Resident,
                            currentDate,
                            prepareDataForAdapter(TaskUserRole.Resident, residentsList, true),
                            residentsList,
                            templatesDictionary,
                            TaskPlannerWeekFragment.this,
                            TaskPlannerWeekFragment.this
                    )
            );
        }
    }

    /**
     * Saves the three values that onCreate restores. The fetched data is not saved and is fetched
     * again after re-creation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(CURRENT_DATE_KEY, currentDate);
        outState.putString(RESIDENTS_LOCATION_KEY, residentsLocation);
        outState.putSerializable(CURRENT_VIEW_OPTION_KEY, currentViewOption);
    }

    @Override
    public void onTaskClick(Task task) {
        // The external listener handles the click only when it is set and the signed-in user's
        // role is exactly Employee; an AdminEmployee falls through. Otherwise a create dialog
        // opens in Open mode, coloured by the current view.
        if(clickListener != null && currentTaskUser.getTaskUserRole() == TaskUserRole.Employee) {
            clickListener.onTaskClick(task);
        } else {
            int color = ContextCompat.getColor(
                    getContext(),
                    currentViewOption == TaskUserRole.Resident ? R.color.default_task_planner_color : R.color.employee_task_planner_color
            );
            TaskPlannerCreateFragment taskPlannerCreateFragment = TaskPlannerCreateFragment.newInstance(TaskOperation.Open, currentTaskUser, null, taskUserList, taskList, task, color);
            taskPlannerCreateFragment.setTaskPlannerEventListener(TaskPlannerWeekFragment.this);
            // The tag must match the one that onCreate and onTaskEdit look up to find this dialog
            // again.
            taskPlannerCreateFragment.show(getFragmentManager(), "TaskPlannerCreateFragment");
        }
    }

    /**
     * Opens the create dialog in Create mode for the user of the clicked row, with a copy of that
     * row's tasks and the colour of the current view.
     */
    @Override
    public void onTaskAdd(TaskUser user, List<Task> tasks, TaskUserRole taskUserRole) {

        int color = ContextCompat.getColor(
                getContext(),
                currentViewOption == TaskUserRole.Resident ? R.color.default_task_planner_color : R.color.employee_task_planner_color
        );
        TaskPlannerCreateFragment taskPlannerCreateFragment = TaskPlannerCreateFragment.newInstance(TaskOperation.Create, currentTaskUser, user, taskUserList, new StpList<Task>(tasks), color);
        taskPlannerCreateFragment.setTaskPlannerEventListener(TaskPlannerWeekFragment.this);
        taskPlannerCreateFragment.show(getFragmentManager(), "TaskPlannerCreateFragment");
    }

    @Override
    public void onTaskCreate(Task task) {

        // On success the dialog is dismissed and the week is refetched. On failure it is only
        // dismissed, and the list is left unchanged.
        progressDialog.show();

        taskPlannerDataProvider.createTask(task, new TaskPlannerFetchDataCallback<List<Task>>() {

            @Override
            public void onDataFetchSuccess(List<Task> data) {

                progressDialog.dismiss();
                fetchTasks();
            }

            @Override
            public void onDataFetchFail() {

                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onTaskDelete(Task task) {

        progressDialog.show();

        // Same pattern as create: the spinner is shown, and the week is refetched only when the
        // provider reports success.
        taskPlannerDataProvider.deleteTask(task, new TaskPlannerFetchDataCallback<List<Long>>() {

            @Override
            public void onDataFetchSuccess(List<Long> data) {

                progressDialog.dismiss();
                fetchTasks();
            }

            @Override
            public void onDataFetchFail() {

                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onTaskOccurrenceDelete(Task task) {

        progressDialog.show();

        // Removes one occurrence of the task. The spinner and refetch handling match onTaskDelete.
        taskPlannerDataProvider.deleteTaskOccurrence(task, new TaskPlannerFetchDataCallback<List<Long>>() {

            @Override
            public void onDataFetchSuccess(List<Long> data) {

                progressDialog.dismiss();
                fetchTasks();
            }

            @Override
            public void onDataFetchFail() {

                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onTaskEdit(Task task) {

        // The create dialog is looked up before the call, so the success callback can dismiss it.
        // On failure the dialog stays open and only the spinner is dismissed.
        final Fragment fragment = getFragmentManager().findFragmentByTag("TaskPlannerCreateFragment");

        progressDialog.show();

        taskPlannerDataProvider.editTask(task, new TaskPlannerFetchDataCallback<List<Task>>() {

            @Override
            public void onDataFetchSuccess(List<Task> data) {

                fetchTasks();

                if (fragment != null) {
                    ((TaskPlannerCreateFragment) fragment).dismiss();
                }
                progressDialog.dismiss();
            }

            @Override
            public void onDataFetchFail() {

                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onTaskExclude(Task task) {

        progressDialog.show();

        // Same pattern as create: the spinner is dismissed on both paths, and the week is
        // refetched only after success.
        taskPlannerDataProvider.excludeTask(task, new TaskPlannerFetchDataCallback<List<Task>>() {

            @Override
            public void onDataFetchSuccess(List<Task> data) {

                progressDialog.dismiss();
                fetchTasks();
            }

            @Override
            public void onDataFetchFail() {

                progressDialog.dismiss();
            }
        });
    }
}
