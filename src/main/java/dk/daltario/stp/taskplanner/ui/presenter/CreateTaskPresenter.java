/*
 * Runs a screen for creating, editing or excluding one task. The screen holds a single working
 * Task and three calendars, fills them from pickers, dialogs and text callbacks, and after each
 * change pushes the task back to the CreateTaskView. OnCreate must run before onCreateView.
 * OnCreate injects the data provider and task creator, then restores the task, operation, user
 * list and picked file URI from the arguments or from saved state. onCreateView builds a new task
 * for Create, loads the templates and renders the view. confirmAction validates the task and hands
 * it to the TaskPlannerEventListener according to the current TaskOperation. Media picks leave
 * through activity requests and come back through onMediaPicked, which may copy cloud files on a
 * background executor before attaching them.
 */
package dk.daltario.stp.taskplanner.ui.presenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import dk.daltario.stp.camera.StpCamera;
import dk.daltario.stp.camera.internal.configuration.StpCameraConfiguration;
import dk.daltario.stp.extensions.ui.view.datetimepicker.date.DatePickerDialog;
import dk.daltario.stp.extensions.ui.view.datetimepicker.time.RadialPickerLayout;
import dk.daltario.stp.extensions.ui.view.datetimepicker.time.TimePickerDialog;
import dk.daltario.stp.taskplanner.R;
import dk.daltario.stp.taskplanner.TaskPlannerConfiguration;
import dk.daltario.stp.taskplanner.data.entity.Creator;
import dk.daltario.stp.taskplanner.data.entity.Task;
import dk.daltario.stp.taskplanner.data.entity.TaskTemplate;
import dk.daltario.stp.taskplanner.data.entity.TaskUser;
import dk.daltario.stp.taskplanner.data.entity.extension.Attachment;
import dk.daltario.stp.taskplanner.data.entity.extension.AttachmentStatus;
import dk.daltario.stp.taskplanner.data.entity.extension.Frequency;
import dk.daltario.stp.taskplanner.data.entity.extension.RecurrentRule;
import dk.daltario.stp.taskplanner.data.entity.extension.TaskOperation;
import dk.daltario.stp.taskplanner.data.entity.extension.TaskStatus;
import dk.daltario.stp.taskplanner.data.entity.extension.TaskUserRole;
import dk.daltario.stp.taskplanner.data.process.TaskPlannerDataProvider;
import dk.daltario.stp.taskplanner.data.provider.DaggerTaskPlannerComponent;
import dk.daltario.stp.taskplanner.data.provider.TaskPlannerComponent;
import dk.daltario.stp.taskplanner.error.TaskPlannerException;
import dk.daltario.stp.taskplanner.event.TaskPlannerEventListener;
import dk.daltario.stp.taskplanner.ui.adapter.TaskUserListAdapter;
import dk.daltario.stp.taskplanner.ui.adapter.TemplateListAdapter;
import dk.daltario.stp.taskplanner.ui.helper.EndRepeatCondition;
import dk.daltario.stp.taskplanner.ui.helper.MediaSource;
import dk.daltario.stp.taskplanner.ui.helper.MediaType;
import dk.daltario.stp.taskplanner.ui.helper.RepeatPeriodOption;
import dk.daltario.stp.taskplanner.utils.DateUtils;
import dk.daltario.stp.taskplanner.utils.FileUtils;
import dk.daltario.stp.taskplanner.utils.RemoteMediaLoaderTask;
import dk.daltario.stp.taskplanner.utils.StpList;
import dk.daltario.stp.taskplanner.utils.TaskPlannerUtils;
import dk.daltario.stp.video2.StpVideoComponent;
import dk.daltario.stp.video2.entity.extension.SupportedSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

/**
 * Implements the date listener so pickTaskDate can pass itself to DatePickerDialog. onDateSet then
 * moves both the start and the end of the task to the chosen day.
 */
public class CreateTaskPresenter implements DatePickerDialog.OnDateSetListener {

    private static final String TAG = "CreateTaskPresenter";
    /**
     * Bundle keys for the caller's arguments. PROCESS_TASK_KEY, OPERATION_KEY and URI_FILE_KEY are
     * also written by onSaveInstanceState, so the work in progress survives recreation.
     */
    public static final String USER_LIST_KEY = "user_list_key";
    public static final String URI_FILE_KEY = "uri_file_key";
    public static final String PROCESS_TASK_KEY = "process_task_key";
    public static final String EXISTING_TASKS_KEY = "existing_tasks_key";
    public static final String FOR_USER_KEY = "for_user_key";
    public static final String COLOR_KEY = "color_key";
    public static final String OPERATION_KEY = "operation_key";

    /**
     * Supplies the activity and fragment used to build dialogs and start activities, and receives
     * every UI refresh.
     */
    private CreateTaskView createTaskView;
    /**
     * The selected day. The date pickers open on it, and both time listeners clone it, so start
     * and end times are always built on this day.
     */
    private Calendar currentCalendar;
    /**
     * Starts at the current time. endTaskCalendar starts one hour later. Both are overwritten from
     * a restored task in OnCreate.
     */
    private Calendar startTaskCalendar;
    private Calendar endTaskCalendar;
    private StpList<Task> taskList;
    /**
     * Users offered by the employee and resident pickers. The users from obtainEmployeeUser and
     * obtainResidentUser are removed in OnCreate.
     */
    private StpList<TaskUser> taskUserList;
    /**
     * Theme color for the date and time pickers and the user list adapters. Comes from COLOR_KEY,
     * or from the default color resource when that key is absent.
     */
    private int color;

    /**
     * Filled by initializeTaskCreator through the Dagger component. Stays null if building the
     * component throws TaskPlannerException, because that exception is only logged.
     */
    @Inject
    TaskPlannerDataProvider taskPlannerDataProvider;
    /**
     * Builds new tasks for Create and the working copy for an existing task.
     */
    @Inject
    Creator<Task> taskCreator;

    /**
     * Templates keyed by template id, read from the provider's shared data in onCreateView.
     */
    private SparseArray<TaskTemplate> templates;
    /**
     * The working task. Every picker, callback and validation step mutates it, and it is what the
     * listener receives.
     */
    private Task taskToEdit;
    /**
     * The task as read from the arguments or saved state. taskToEdit is built from it through
     * taskCreator.copy.
     */
    private Task taskToEditCopy;
    /**
     * Read from the "TaskUser" argument. Its id becomes the owner of a new task, and it is passed
     * to the view along with the operation and status.
     */
    private TaskUser currentTaskUser;
    /**
     * Decides which listener callback confirmAction fires. turnOnEditOperation switches it to Edit
     * or Exclude, and it is saved and restored across recreation.
     */
    private TaskOperation taskOperation;
    /**
     * URI of the last gallery pick. It is saved in onSaveInstanceState so it outlives the activity
     * being recreated while the picker is open.
     */
    private Uri fileUri;
    /**
     * Optional user for whom a new task is made. onCreateView preassigns them as an employee or a
     * resident.
     */
    private TaskUser forUser;
    /**
     * Template whose id comes from the default_template_id resource. It is used whenever the
     * task's own template id is not found in templates.
     */
    private TaskTemplate defaultTemplate;
    /**
     * Local path of the media to attach. It stays empty until a pick or capture returns a path.
     */
    private String filePath = "";
    /**
     * Becomes HasAttachment when a restored task has an attachment or media URL, and again after a
     * successful pick. updateAttachmentStatus sets it back to Empty.
     */
    private AttachmentStatus attachmentStatus = AttachmentStatus.Empty;
    /**
     * Set through setTaskPlannerEventListener. It receives create, edit, exclude and delete events
     * for taskToEdit.
     */
    private TaskPlannerEventListener taskPlannerEventListener;
    /**
     * Last repeat frequency chosen, or read from a restored rule. onEndRepeatValueChanged copies
     * it into the rule.
     */
    private Frequency frequency = Frequency.None;
    /**
     * Written by onEndRepeatConditionChanged and reset to None when a single occurrence is split
     * off in turnOnEditOperation.
     */
    private EndRepeatCondition endRepeatCondition = EndRepeatCondition.None;
    /**
     * The four request codes differ so that onMediaPicked can tell gallery photo, gallery video,
     * camera photo and camera video results apart. The pick codes go to startActivityForResult and
     * the camera codes into StpCameraConfiguration.
     */
    private static final int PICK_VIDEO_REQUEST_CODE = 545;
    private static final int PICK_PHOTO_REQUEST_CODE = 551;
    private static final int CAMERA_CAPTURE_VIDEO_REQUEST_CODE = 289;
    private static final int CAMERA_CAPTURE_PHOTO_REQUEST_CODE = 295;

    /**
     * Starts with empty lists so the fields are not null before OnCreate replaces them from the
     * arguments.
     */
    public CreateTaskPresenter(CreateTaskView createTaskView) {
        this.taskList = new StpList<>();
        this.taskUserList = new StpList<>();
        this.createTaskView = createTaskView;
    }

    /**
     * Injection comes first because the copy below needs taskCreator. Passing arguments without
     * OPERATION_KEY leaves taskOperation null, and then none of the operation checks match.
     */
    public void OnCreate(Bundle savedInstanceState, Bundle arguments) {
        initializeTaskCreator();
        currentCalendar = DateUtils.getCalendarInstance();
        startTaskCalendar = DateUtils.getCalendarInstance();
        endTaskCalendar = DateUtils.getCalendarInstance();
        // Calendar.add carries into the day, so a start of 23:30 gives an end of 00:30 on the next
        // day.
        endTaskCalendar.add(Calendar.HOUR_OF_DAY, 1);
        // May be replaced below by the operation stored in saved state.
        taskOperation = (TaskOperation) arguments.getSerializable(OPERATION_KEY);
        color = arguments
                .getInt(COLOR_KEY, ContextCompat.getColor(createTaskView.getActivity(), R.color.default_task_planner_color));
        // The current user and the task use literal keys rather than the constants above.
        currentTaskUser = (TaskUser) arguments.getSerializable("TaskUser");
        taskUserList = new StpList<>((StpList<TaskUser>) arguments.getSerializable(USER_LIST_KEY));
        // getSerializable returns null when EXISTING_TASKS_KEY is absent.
        taskList = (StpList<Task>) arguments.getSerializable(EXISTING_TASKS_KEY);
        // An existing task is loaded when the caller passed one or saved state holds one. When
        // both exist the argument wins, so the argument task is what gets copied.
        if (arguments.containsKey("Task") || savedInstanceState != null && savedInstanceState
                .containsKey(PROCESS_TASK_KEY)) {
            if (arguments.containsKey("Task")) {
                taskToEditCopy = (Task) arguments.getSerializable("Task");
            } else if (savedInstanceState != null && savedInstanceState.containsKey(PROCESS_TASK_KEY)) {
                taskToEditCopy = (Task) savedInstanceState.getSerializable(PROCESS_TASK_KEY);
            }
            try {
                // taskToEdit is the instance returned by taskCreator.copy. Its rule's frequency
                // seeds the frequency field, so the repeat fields start from the stored value.
                taskToEdit = taskCreator.copy(taskToEditCopy);
                if (taskToEdit.getRecurrentRule() != null && taskToEdit.getRecurrentRule().getFrequency() != null) {
                    frequency = taskToEdit.getRecurrentRule().getFrequency();
                }
            } catch (Exception e) {
            }
            // The calendars follow the loaded task, so the pickers and validation start from its
            // stored day and times rather than from now.
            currentCalendar.setTime(taskToEdit.getTaskStartDate());
            startTaskCalendar.setTime(taskToEdit.getTaskStartDate());
            endTaskCalendar.setTime(taskToEdit.getTaskEndDate());
        }
        if (arguments.containsKey(FOR_USER_KEY)) {
            forUser = (TaskUser) arguments.getSerializable(FOR_USER_KEY);
        }
        // A saved operation overrides the one in the arguments, so a switch to Edit or Exclude
        // made in turnOnEditOperation persists across recreation.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(URI_FILE_KEY)) {
                fileUri = savedInstanceState.getParcelable(URI_FILE_KEY);
            }
            if (savedInstanceState.containsKey(OPERATION_KEY)) {
                taskOperation = (TaskOperation) savedInstanceState.getSerializable(OPERATION_KEY);
            }
        }
        // Each user is removed only when contains finds it, so a list without them is left as it
        // is.
        if (taskUserList != null) {
            if (taskUserList.contains(TaskPlannerUtils.obtainEmployeeUser())) {
                taskUserList.remove(TaskPlannerUtils.obtainEmployeeUser());
            }
            if (taskUserList.contains(TaskPlannerUtils.obtainResidentUser())) {
                taskUserList.remove(TaskPlannerUtils.obtainResidentUser());
            }
        }
        // Either an attachment object or a non-empty media URL counts as an existing attachment
        // for the media area.
        if (taskToEdit != null
                && (taskToEdit.getAttachment() != null || !TextUtils.isEmpty(taskToEdit.getMediaUrl()))) {
            attachmentStatus = AttachmentStatus.HasAttachment;
        }

    }

    /**
     * For Create, this reuses a task restored from saved state or builds a new one. It stamps the
     * owner and the calendar times and preassigns forUser. It then resolves the template and
     * renders the title, content, media and operation-specific UI in that order.
     */
    public void onCreateView(Bundle savedInstanceState, Bundle arguments) {
        if (taskOperation == TaskOperation.Create) {
            // After recreation OnCreate has already restored taskToEdit from PROCESS_TASK_KEY, so
            // taskCreator.create runs only on a fresh screen.
            if (taskToEdit == null) {
                taskToEdit = taskCreator.create();
            }
            taskToEdit.setTaskOwnerId(currentTaskUser.getTaskUserId());
            // The calendars were set from a restored task in OnCreate, so rewriting the dates here
            // keeps the restored times. On a fresh task they are now and one hour later.
            taskToEdit.setTaskStartDate(startTaskCalendar.getTime());
            taskToEdit.setTaskEndDate(endTaskCalendar.getTime());
            // An Employee or AdminEmployee forUser who passes isEmptyEmployee becomes the only
            // employee. A Resident who passes isEmptyResident becomes the only resident, and their
            // default employee is added only when the id is above zero, so null or 0 adds none.
            if (forUser != null &&
                    (forUser.getTaskUserRole() == TaskUserRole.Employee || forUser.getTaskUserRole() == TaskUserRole.AdminEmployee)
                    && !TaskPlannerUtils.isEmptyEmployee(forUser)) {
                taskToEdit.setTaskEmployeeId(Arrays.asList(new Long[]{forUser.getTaskUserId()}));
            } else if (forUser != null && forUser.getTaskUserRole() == TaskUserRole.Resident &&
                    !TaskPlannerUtils.isEmptyResident(forUser)) {
                taskToEdit.setTaskResidentId(Arrays.asList(new Long[]{forUser.getTaskUserId()}));
                if (forUser.getDefaultEmployeeId() != null && forUser.getDefaultEmployeeId() > 0) {
                    taskToEdit.setTaskEmployeeId(Arrays.asList(new Long[]{forUser.getDefaultEmployeeId()}));
                }
            }
        }
        // The templates come from shared data stored under "templates_list_key" and are cast to
        // SparseArray.
        templates = (SparseArray<TaskTemplate>) taskPlannerDataProvider.getSharedData("templates_list_key");
        defaultTemplate = templates
                .get(createTaskView.getActivity().getApplicationContext().getResources()
                        .getInteger(R.integer.default_template_id));
        // SparseArray.get returns null for a missing key. For example, a task with template id -1
        // shows the default template instead.
        TaskTemplate currentTaskTemplate = templates.get(taskToEdit.getTemplateId());
        createTaskView.updateTitle(taskOperation, taskToEdit);
        createTaskView.updateContent(taskToEdit, taskUserList,
                currentTaskTemplate == null ? defaultTemplate : currentTaskTemplate);
        createTaskView.updateMedia(taskOperation, attachmentStatus, taskToEdit);
        createTaskView.updateUiForOperation(taskOperation, taskToEdit, currentTaskUser);
    }

    public void setTaskPlannerEventListener(TaskPlannerEventListener taskPlannerEventListener) {
        this.taskPlannerEventListener = taskPlannerEventListener;
    }

    /**
     * The working task and the operation are saved so OnCreate can resume the edit. The URI is
     * written only when a gallery pick has set it.
     */
    public void onSaveInstanceState(Bundle outState) {

        outState.putSerializable(PROCESS_TASK_KEY, taskToEdit);
        outState.putSerializable(OPERATION_KEY, taskOperation);
        if (fileUri != null) {
            outState.putParcelable(URI_FILE_KEY, fileUri);
        }
    }

    /**
     * The MIME type of the task's media URL selects the player. A type containing "video" plays
     * through StpVideoComponent as a direct link titled with the task name. Anything else is
     * opened with an ACTION_VIEW intent from the fragment.
     */
    public void previewMedia() {
        if (FileUtils.getMimeType(taskToEdit.getMediaUrl()).contains("video")) {
            StpVideoComponent stpVideoComponent = new StpVideoComponent(createTaskView.getActivity());
            stpVideoComponent.play(createTaskView.getActivity(), taskToEdit.getMediaUrl(),
                    SupportedSource.DirectLink, taskToEdit.getTaskName());
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(taskToEdit.getMediaUrl()));
            createTaskView.getFragment().startActivity(intent);
        }

    }

    /**
     * Text callbacks write straight into the working task and are ignored until the task exists.
     */
    public void onTitleChanged(String title) {
        if (taskToEdit != null) {
            taskToEdit.setTaskName(title);
        }
    }

    public void onDescriptionChanged(String description) {
        if (taskToEdit != null) {
            taskToEdit.setTaskDescription(description);
        }
    }

    /**
     * Writes the interval into the task's current recurrent rule.
     */
    public void onRepeatIntervalChanged(int repeatInterval) {
        if (taskToEdit != null) {
            taskToEdit.getRecurrentRule().setRepeatInterval(repeatInterval);
        }
    }

    /**
     * The day list is replaced as a whole. isAllFieldsValid rejects a Weekly rule whose list is
     * null or empty.
     */
    public void onRepeatWeekDaysChanged(List<Integer> days) {
        if (taskToEdit != null && taskToEdit.getRecurrentRule() != null) {
            taskToEdit.getRecurrentRule().setDays(days);
        }
    }

    public void onRepeatIntervalsChanged(List<Integer> intervals) {
        if (taskToEdit != null && taskToEdit.getRecurrentRule() != null) {
            taskToEdit.getRecurrentRule().setIntervals(intervals);
        }
    }

    /**
     * Creates a rule if the task has none, stamps the current frequency, then stores either a stop
     * date or an occurrence count and clears the other. Any other condition leaves both fields as
     * they were.
     */
    public void onEndRepeatValueChanged(Pair<EndRepeatCondition, Long> endValue) {

        if (taskToEdit.getRecurrentRule() == null) {
            taskToEdit.setRecurrentRule(new RecurrentRule());
        }
        taskToEdit.getRecurrentRule().setFrequency(frequency);
        if (endValue.first == EndRepeatCondition.Date) {
            // The picked value is in milliseconds and the rule takes seconds, so integer division
            // drops the remainder. For example, 90500 becomes 90.
            taskToEdit.getRecurrentRule().setStopDate(new Date(endValue.second).getTime() / 1000);
            taskToEdit.getRecurrentRule().setRepeatLength(null);
        } else if (endValue.first == EndRepeatCondition.Occurrence) {
            taskToEdit.getRecurrentRule().setRepeatLength(endValue.second);
            taskToEdit.getRecurrentRule().setStopDate(null);
        }
    }

    public void onEndRepeatConditionChanged(EndRepeatCondition endRepeatCondition) {
        this.endRepeatCondition = endRepeatCondition;
    }

    /**
     * Validation runs only when a task exists. On success the current operation picks the
     * callback. Any other operation, or a null listener, dispatches nothing but still returns
     * true, so the caller can close the screen.
     */
    public boolean confirmAction(String taskTitle, String description) {
        boolean isConfirmed = false;
        if (taskToEdit != null) {
            // Besides checking, isAllFieldsValid copies the confirmed title and description into
            // the task as each one passes.
            isConfirmed = isAllFieldsValid(taskTitle, description);
        }
        if (isConfirmed) {
            if (taskPlannerEventListener != null) {
                if (taskOperation == TaskOperation.Create) {
                    taskPlannerEventListener.onTaskCreate(taskToEdit);
                } else if (taskOperation == TaskOperation.Edit) {
                    taskPlannerEventListener.onTaskEdit(taskToEdit);
                } else if (taskOperation == TaskOperation.Exclude) {
                    taskPlannerEventListener.onTaskExclude(taskToEdit);
                }
            }
        }
        return isConfirmed;
    }

    /**
     * A status change goes to the view and to onTaskEdit at once, without the checks that
     * confirmAction runs.
     */
    public void changeTaskStatus(TaskStatus newTaskStatus) {
        taskToEdit.setTaskStatus(newTaskStatus);
        createTaskView.updateUIForTaskStatus(taskToEdit, currentTaskUser);
        taskPlannerEventListener.onTaskEdit(taskToEdit);
    }

    /**
     * Opens on currentCalendar's day, and the result arrives in onDateSet on this presenter.
     */
    public void pickTaskDate() {
        DatePickerDialog datePickerDialog = DatePickerDialog
                .newInstance(this, currentCalendar.get(Calendar.YEAR),
                        currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setColorTheme(color);
        datePickerDialog.show(createTaskView.getFragment().getChildFragmentManager(), "datePicker");
    }

    /**
     * The start picker takes its hour and minute from currentCalendar, while the end picker uses
     * endTaskCalendar. The result goes to startTimeSetListener.
     */
    public void pickTaskStartTime() {
        TimePickerDialog timePickerDialog = TimePickerDialog
                .newInstance(startTimeSetListener, currentCalendar.get(Calendar.HOUR_OF_DAY),
                        currentCalendar.get(Calendar.MINUTE), true);
        timePickerDialog.setColorTheme(color);
        timePickerDialog.show(createTaskView.getFragment().getChildFragmentManager(), "startTimePicker");
    }

    /**
     * The result goes to endTimeSetListener, which rebuilds the end time on currentCalendar's day.
     */
    public void pickTaskEndTime() {
        TimePickerDialog timePickerDialog = TimePickerDialog
                .newInstance(endTimeSetListener, endTaskCalendar.get(Calendar.HOUR_OF_DAY),
                        endTaskCalendar.get(Calendar.MINUTE), true);
        timePickerDialog.setColorTheme(color);
        timePickerDialog.show(createTaskView.getFragment().getChildFragmentManager(), "endTimePicker");
    }

    /**
     * Shows every template and preselects the task's template. Taps only move the selection inside
     * the adapter. OK writes the selected id into the task and re-renders with that template, and
     * Close leaves the task unchanged.
     */
    public void pickTemplate() {
        int taskTemplateId = taskToEdit.getTemplateId();
        List<TaskTemplate> templatesList = new ArrayList<>();
        // SparseArray keeps its keys sorted, so valueAt lists the templates in ascending id order.
        for (int i = 0; i < templates.size(); i++) {
            templatesList.add(templates.valueAt(i));
        }
        // A negative id means the task has no template yet. The default template is preselected,
        // or -1 when there is no default.
        if (taskTemplateId < 0) {
            if (defaultTemplate == null) {
                taskTemplateId = -1;
            } else {
                taskTemplateId = defaultTemplate.getTemplateId();
            }
        }
        final TemplateListAdapter templatesListAdapter = new TemplateListAdapter(
                createTaskView.getActivity(), templatesList);
        templatesListAdapter.setSelectedItemId(taskTemplateId);
        new MaterialDialog.Builder(createTaskView.getActivity())
                .title(R.string.select_template_label).adapter(
                templatesListAdapter, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int i,
                                            CharSequence charSequence) {
                        // The row's tag carries the template id, which becomes the adapter's
                        // selection before the list redraws.
                        templatesListAdapter.setSelectedItemId((Integer) view.getTag());
                        templatesListAdapter.notifyDataSetChanged();
                    }
                }).positiveText(R.string.general_ok_label).negativeText(R.string.general_close_label)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                        taskToEdit.setTemplateId(templatesListAdapter.getSelectedItemId());
                        // The selected id is looked up in templates for rendering. updateContent
                        // receives null if that id has no entry.
                        createTaskView.updateContent(taskToEdit, taskUserList, templates.get(templatesListAdapter.getSelectedItemId()));
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Employees and admin employees are listed together, with the task's current employee ids
     * preselected. Taps toggle each user, and only OK replaces the task's employee ids with the
     * selection.
     */
    public void pickEmployee() {
        List<TaskUser> taskUsers = new ArrayList<>();
        taskUsers.addAll(TaskPlannerUtils.getTaskUsersByRole(TaskUserRole.Employee, taskUserList));
        taskUsers.addAll(TaskPlannerUtils.getTaskUsersByRole(TaskUserRole.AdminEmployee, taskUserList));
        final TaskUserListAdapter taskUserListAdapter = new TaskUserListAdapter(
                createTaskView.getActivity(), taskUsers, color);
        taskUserListAdapter.setSelectedTaskUsers(taskToEdit.getTaskEmployeeId());
        new MaterialDialog.Builder(createTaskView.getActivity())
                .title(R.string.task_select_employee_title).adapter(
                taskUserListAdapter, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int position,
                                            CharSequence charSequence) {
                        // The row's tag under task_user_tag_id holds its TaskUser, and tapping
                        // flips that user's selection in the adapter.
                        TaskUser taskUser = (TaskUser) view
                                .getTag(R.integer.task_user_tag_id);
                        if (taskUserListAdapter.isSelected(taskUser)) {
                            taskUserListAdapter.setTaskUserSelection(taskUser, false);
                        } else {
                            taskUserListAdapter.setTaskUserSelection(taskUser, true);
                        }

                    }
                }).positiveText(R.string.general_ok_label).negativeText(R.string.general_close_label)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                        taskToEdit.setTaskEmployeeId(taskUserListAdapter.getSelectedTaskUsersIds());
                        // Passes null for the template, as the other updates after the first
                        // render do.
                        createTaskView.updateContent(taskToEdit, taskUserList, null);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Works like pickEmployee but lists only residents and writes the task's resident ids.
     */
    public void pickResident() {
        List<TaskUser> taskUsers = TaskPlannerUtils.getTaskUsersByRole(TaskUserRole.Resident, taskUserList);
        final TaskUserListAdapter taskUserListAdapter = new TaskUserListAdapter(
                createTaskView.getActivity(), taskUsers, color);
        taskUserListAdapter.setSelectedTaskUsers(taskToEdit.getTaskResidentId());
        new MaterialDialog.Builder(createTaskView.getActivity())
                .title(R.string.task_select_resident_title).adapter(
                taskUserListAdapter, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int i,
                                            CharSequence charSequence) {
                        TaskUser taskUser = (TaskUser) view
                                .getTag(R.integer.task_user_tag_id);
                        if (taskUserListAdapter.isSelected(taskUser)) {
                            taskUserListAdapter.setTaskUserSelection(taskUser, false);
                        } else {
                            taskUserListAdapter.setTaskUserSelection(taskUser, true);
                        }

                    }
                }).positiveText(R.string.general_ok_label).negativeText(R.string.general_close_label)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                        taskToEdit.setTaskResidentId(taskUserListAdapter.getSelectedTaskUsersIds());
                        createTaskView.updateContent(taskToEdit, taskUserList, null);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Tasks with status DONE or UNABLE cannot be changed and only show a warning. A recurring task
     * asks first: positive edits the whole series, and negative splits off this occurrence as
     * Exclude. A task with no rule goes straight to Edit.
     */
    public void turnOnEditOperation() {
        if (taskToEdit.getTaskStatus() == TaskStatus.DONE
                || taskToEdit.getTaskStatus() == TaskStatus.UNABLE) {
            Toast.makeText(createTaskView.getActivity(),
                    R.string.warning_unable_to_modify, Toast.LENGTH_LONG).show();
            return;
        }
        if (taskToEdit.getRecurrentRule() != null) {
            final MaterialDialog.SingleButtonCallback negativeActionListener = new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // The occurrence being split off loses its rule and repeat settings. With the
                    // rule gone, isAllFieldsValid applies the past-date check to it.
                    taskOperation = TaskOperation.Exclude;
                    endRepeatCondition = EndRepeatCondition.None;
                    frequency = Frequency.None;
                    taskToEdit.setRecurrentRule(null);
                    createTaskView.updateMedia(taskOperation, attachmentStatus, taskToEdit);
                    createTaskView.updateUiForOperation(TaskOperation.Exclude, taskToEdit, currentTaskUser);
                }
            };

            final MaterialDialog.SingleButtonCallback positiveActionListener = new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    taskOperation = TaskOperation.Edit;
                    // When the rule has a positive start time, the start date moves to the series
                    // start, so the editor shows the first occurrence. The end date is not changed
                    // here.
                    if (taskToEdit.getRecurrentRule().getStarttime() != null && taskToEdit.getRecurrentRule().getStarttime() > 0) {
                        taskToEdit.setTaskStartDate(taskToEdit.getRecurrentRule().getStartSequenceDate());
                    }
                    createTaskView.updateMedia(taskOperation, attachmentStatus, taskToEdit);
                    createTaskView.updateUiForOperation(TaskOperation.Edit, taskToEdit, currentTaskUser);
                    createTaskView.updateContent(taskToEdit, taskUserList, null);
                }
            };

            MaterialDialog dialog = new MaterialDialog.Builder(createTaskView.getActivity())
                    .title(R.string.edit_dialog_title)
                    .content(R.string.edit_dialog_message)
                    .positiveText(R.string.edit_dialog_positive)
                    .negativeText(R.string.edit_dialog_negative)
                    .onPositive(positiveActionListener)
                    .onNegative(negativeActionListener)
                    .build();
            dialog.show();
        } else {
            taskOperation = TaskOperation.Edit;
            createTaskView.updateMedia(taskOperation, attachmentStatus, taskToEdit);
            createTaskView.updateUiForOperation(TaskOperation.Edit, taskToEdit, currentTaskUser);
        }
    }

    /**
     * Deleting takes two dialogs. The first asks for confirmation. The second appears only for
     * recurring tasks: positive fires onTaskDelete and negative fires onTaskOccurrenceDelete. A
     * task with no rule is deleted directly, and every delete path then dismisses the hosting
     * fragment, which must be a DialogFragment.
     */
    public void deleteTask() {
        if (taskToEdit.getTaskStatus() == TaskStatus.DONE
                || taskToEdit.getTaskStatus() == TaskStatus.UNABLE) {
            Toast.makeText(createTaskView.getActivity(),
                    R.string.warning_unable_to_modify, Toast.LENGTH_LONG).show();
            return;
        }
        MaterialDialog.SingleButtonCallback confirmListener = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                // The confirmation dialog is closed before the series-or-occurrence dialog opens.
                materialDialog.dismiss();
                final MaterialDialog.SingleButtonCallback negativeActionListener = new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (taskPlannerEventListener != null && taskToEdit != null) {
                            taskPlannerEventListener.onTaskOccurrenceDelete(taskToEdit);
                        }
                        ((DialogFragment) createTaskView.getFragment()).dismiss();
                    }
                };

                final MaterialDialog.SingleButtonCallback positiveActionListener = new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (taskPlannerEventListener != null && taskToEdit != null) {
                            taskPlannerEventListener.onTaskDelete(taskToEdit);
                        }
                        ((DialogFragment) createTaskView.getFragment()).dismiss();
                    }
                };

                if (taskToEdit.getRecurrentRule() != null) {
                    Activity activity = createTaskView.getActivity();
                    createTaskView.getFragment();
                    // With no activity attached, neither dialog nor delete happens.
                    if (activity != null) {
                        MaterialDialog dialog
                                = new MaterialDialog.Builder(activity)
                                .title(R.string.delete_dialog_title)
                                .content(R.string.delete_dialog_message)
                                .positiveText(R.string.delete_dialog_positive)
                                .negativeText(R.string.delete_dialog_negative)
                                .onPositive(positiveActionListener)
                                .onNegative(negativeActionListener)
                                .build();
                        dialog.show();
                    }
                } else {
                    if (taskPlannerEventListener != null && taskToEdit != null) {
                        taskPlannerEventListener.onTaskDelete(taskToEdit);
                    }
                    ((DialogFragment) createTaskView.getFragment()).dismiss();
                }

            }
        };

        // Cancel only closes the dialog, and the task is left untouched.
        new MaterialDialog.Builder(createTaskView.getActivity())
                .content(R.string.task_confirm_delete_message)
                .positiveText(R.string.task_confirm_delete)
                .negativeText(R.string.task_cancel_delete)
                .onPositive(confirmListener).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                materialDialog.dismiss();
            }
        }).show();
    }

    /**
     * First step of attaching media. The items are MediaType objects passed as list text, so the
     * callback casts the selected text back to MediaType and opens the source dialog for it.
     */
    public void pickMedia() {
        MaterialDialog.ListCallback callback = new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which,
                                    CharSequence text) {
                MediaType mediaType = (MediaType) text;
                pickMedia(mediaType);
                dialog.dismiss();
            }
        };
        MaterialDialog.Builder builder = new MaterialDialog.Builder(createTaskView.getActivity());
        builder.title(R.string.select_media_type_title);
        builder.items(
                new MediaType(MediaType.MediaTypeOption.Photo,
                        createTaskView.getActivity().getString(R.string.media_source_photo)),
                new MediaType(MediaType.MediaTypeOption.Video,
                        createTaskView.getActivity().getString(R.string.media_source_video)));
        builder.itemsCallback(callback);
        MaterialDialog materialDialog = builder.build();
        materialDialog.show();
    }

    /**
     * Acts only when an attachment is present. It replaces the attachment with one made of two
     * empty strings, rather than null, and refreshes the media area.
     */
    public void updateAttachmentStatus() {
        if (attachmentStatus == AttachmentStatus.HasAttachment) {
            attachmentStatus = AttachmentStatus.Empty;
            taskToEdit.setAttachment(new Attachment("", ""));
            createTaskView.updateMedia(taskOperation, attachmentStatus, taskToEdit);
        }
    }

    /**
     * Must receive the host's activity results. Only RESULT_OK is handled. Gallery picks supply a
     * URI that is checked for cloud origin and resolved to a path. Camera results supply a path
     * directly.
     */
    public void onMediaPicked(int requestCode, int resultCode, Intent data) {
        boolean isRemoteMedia = false;

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PICK_PHOTO_REQUEST_CODE: {
                    this.fileUri = data.getData();
                    isRemoteMedia = FileUtils.isFileFromCloud(fileUri);
                    this.filePath = FileUtils.getRealPathFromURI(createTaskView.getActivity(), this.fileUri);
                    break;
                }
                case PICK_VIDEO_REQUEST_CODE: {
                    this.fileUri = data.getData();
                    isRemoteMedia = FileUtils.isFileFromCloud(fileUri);
                    this.filePath = FileUtils.getRealPathFromURI(createTaskView.getActivity(), this.fileUri);
                    break;
                }
                case CAMERA_CAPTURE_PHOTO_REQUEST_CODE: {
                    // Both camera results read their file path from the same extra key.
                    this.filePath = data.getStringExtra("dk.daltario.stp.camera_video_file_path");
                    isRemoteMedia = false;
                    break;
                }
                case CAMERA_CAPTURE_VIDEO_REQUEST_CODE: {
                    this.filePath = data.getStringExtra("dk.daltario.stp.camera_video_file_path");
                    isRemoteMedia = false;
                    break;
                }
            }

            // A cloud file is first copied on the thread pool executor. savingFinished then
            // replaces filePath with the path of the copy before attaching it.
            if (isRemoteMedia) {
                new RemoteMediaLoaderTask(createTaskView.getActivity(), fileUri, new RemoteMediaLoaderTask.GoogleMediaLoaderListener() {

                    @Override
                    public void savingStarted() {
                    }

                    @Override
                    public void savingFinished(String photoPath, String type) {
                        CreateTaskPresenter.this.filePath = photoPath;
                        updatePickedMedia();
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // A local pick whose path came back empty is not attached, so the previous
                // attachment stays.
                if (!TextUtils.isEmpty(filePath)) {
                    updatePickedMedia();
                }
            }
        }
    }

    /**
     * The MIME type is derived from the file path. An empty type means nothing is attached and the
     * status is left unchanged.
     */
    private void updatePickedMedia() {
        String mimeType = FileUtils.getMimeType(filePath);
        if (!TextUtils.isEmpty(mimeType)) {
            Attachment attachment = new Attachment(mimeType, filePath);
            taskToEdit.setAttachment(attachment);
            attachmentStatus = AttachmentStatus.HasAttachment;
            createTaskView.updateMedia(taskOperation, attachmentStatus, taskToEdit);
        }
    }

    /**
     * Choosing any option, None included, creates the rule if it is missing and resets every
     * repeat detail: interval 1, no stop date or count, and no days or intervals. Choosing None
     * therefore still leaves a RecurrentRule on the task, with frequency None.
     */
    public void pickFrequency() {
        MaterialDialog.ListCallback callback = new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which,
                                    CharSequence text) {

                // The list items are RepeatPeriodOption objects passed as list text, so the
                // selected text is cast back to read its frequency.
                frequency = ((RepeatPeriodOption) text).getFrequency();
                dialog.dismiss();
                if (taskToEdit.getRecurrentRule() == null) {
                    taskToEdit.setRecurrentRule(new RecurrentRule());
                }
                taskToEdit.getRecurrentRule().setFrequency(frequency);
                taskToEdit.getRecurrentRule().setStopDate(null);
                taskToEdit.getRecurrentRule().setRepeatLength(null);
                taskToEdit.getRecurrentRule().setRepeatInterval(1);
                taskToEdit.getRecurrentRule().setDays(null);
                taskToEdit.getRecurrentRule().setIntervals(null);
                createTaskView.updateFrequency(((RepeatPeriodOption) text));
            }
        };
        MaterialDialog.Builder builder = new MaterialDialog.Builder(createTaskView.getActivity());
        builder.title("");

        builder.items(
                new RepeatPeriodOption(Frequency.None,
                        createTaskView.getActivity().getString(R.string.repeat_periods_none)),
                new RepeatPeriodOption(Frequency.Daily,
                        createTaskView.getActivity().getString(R.string.repeat_periods_daily)),
                new RepeatPeriodOption(Frequency.Weekly,
                        createTaskView.getActivity().getString(R.string.repeat_periods_weekly)),
                new RepeatPeriodOption(Frequency.Monthly,
                        createTaskView.getActivity().getString(R.string.repeat_periods_monthly)));
        builder.itemsCallback(callback);

        builder.show();
    }

    /**
     * The chosen day keeps the current time of day, because set(year, month, day) leaves the hour
     * alone. It is rejected if it falls before the task's end or start. For example, with the
     * clock at 10:00 and the task ending at 15:00 on that same day, 10:00 is earlier than 15:00,
     * so the toast shows. An accepted date only updates the view here, and the rule is not
     * touched.
     */
    public void pickRepeatEndDate() {
        DatePickerDialog datePickerDialog = DatePickerDialog
                .newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month,
                                          int day) {
                        Calendar calendar = DateUtils.getCalendarInstance();
                        calendar.set(year, month, day);
                        if ((taskToEdit.getTaskEndDate() != null && taskToEdit.getTaskEndDate().getTime() > calendar
                                .getTime().getTime()) || (taskToEdit.getTaskStartDate() != null && taskToEdit
                                .getTaskStartDate().getTime() > calendar.getTime().getTime())) {
                            Toast.makeText(createTaskView.getActivity(),
                                    R.string.error_message_wrong_time,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            createTaskView.updateRepeatEndDate(calendar.getTime());

                        }
                    }
                }, currentCalendar.get(Calendar.YEAR),
                        currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setColorTheme(color);
        datePickerDialog.show(createTaskView.getFragment().getChildFragmentManager(), "datePicker");
    }

    private void initializeTaskCreator() {
        try {
            TaskPlannerComponent taskPlannerComponent = DaggerTaskPlannerComponent.builder()
                    .taskPlannerConfiguration(TaskPlannerConfiguration.getInstance()).build();
            taskPlannerComponent.inject(this);
        } catch (TaskPlannerException e) {
            Log.e(TAG, "Can't get task factory from the task planner configuration", e);
        }
    }

    /**
     * Checks run in a fixed order, and the first failure shows its own toast and stops the rest:
     * title, description, start before end, start not on a past day, and at least one day for a
     * Weekly rule. The title and description are written into the task as soon as each passes.
     */
    private boolean isAllFieldsValid(String taskTitle, String description) {
        boolean isValid = false;
        if (TextUtils.isEmpty(taskTitle)) {
            Toast.makeText(createTaskView.getActivity(),
                    R.string.error_message_empty_title, Toast.LENGTH_LONG).show();
        } else {
            taskToEdit.setTaskName(taskTitle);
            if (TextUtils.isEmpty(description)) {
                Toast.makeText(createTaskView.getActivity(),
                        R.string.error_message_empty_description, Toast.LENGTH_LONG).show();
            } else {
                taskToEdit.setTaskDescription(description);
                // The end must be strictly after the start. Equal times are rejected. A start before
                // today is refused, but a whole series being edited keeps the day it started on.
                if (taskToEdit.getTaskStartDate().getTime() >= taskToEdit.getTaskEndDate().getTime()) {
                    Toast.makeText(createTaskView.getActivity(),
                            R.string.error_message_wrong_time,
                            Toast.LENGTH_LONG).show();
                } else if ((taskOperation != TaskOperation.Edit || taskToEdit.getRecurrentRule() == null)
                        && DateUtils.setTimeToMidnight(taskToEdit.getTaskStartDate()).getTime() < DateUtils.setTimeToMidnight(new Date()).getTime()) {
                    Toast.makeText(createTaskView.getActivity(), R.string.error_message_past_time, Toast.LENGTH_LONG).show();
                } else {
                    RecurrentRule recurrentRule = taskToEdit.getRecurrentRule();
                    // A Weekly rule with a null or empty day list fails with its own message.
                    // Other frequencies skip this check.
                    if (recurrentRule != null && recurrentRule.getFrequency() == Frequency.Weekly &&
                            (recurrentRule.getDays() == null || recurrentRule.getDays().size() == 0)) {
                        Toast.makeText(createTaskView.getActivity(), R.string.error_message_empty_week_day, Toast.LENGTH_LONG).show();
                    } else {
                        isValid = true;
                    }
                }
            }
        }
        return isValid;
    }

    /**
     * Second media step. Pick opens the system gallery for images or videos from the fragment, so
     * the result reaches the fragment's onActivityResult. Take launches StpCamera with the
     * matching camera request code.
     */
    private void pickMedia(MediaType mediaType) {
        MaterialDialog.ListCallback callback = new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which,
                                    CharSequence text) {

                MediaSource mediaSource = (MediaSource) text;
                switch (mediaSource.getMediaSourceOption()) {
                    case Pick: {
                        Intent intent = new Intent();
                        int requestCode;
                        // The media type picks both the content URI to browse and the request code
                        // that onMediaPicked later switches on.
                        if (mediaType.getMediaTypeOption() == MediaType.MediaTypeOption.Photo) {
                            intent.setAction(Intent.ACTION_PICK);
                            intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            requestCode = PICK_PHOTO_REQUEST_CODE;
                        } else {
                            intent.setAction(Intent.ACTION_PICK);
                            intent.setData(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                            requestCode = PICK_VIDEO_REQUEST_CODE;
                        }
                        createTaskView.getFragment().startActivityForResult(intent, requestCode);
                        break;
                    }
                    case Take: {
                        if (mediaType.getMediaTypeOption() == MediaType.MediaTypeOption.Photo) {
                            // Photo and video captures use different quality values, and only
                            // video also sets a file size through setVideoFileSize.
                            int mediaQuality = 12;
                            int requestCode = CAMERA_CAPTURE_PHOTO_REQUEST_CODE;
                            StpCameraConfiguration.Builder builder =
                                    new StpCameraConfiguration.Builder(createTaskView.getActivity(), requestCode);
                            // photo capture action
                            builder.setMediaAction(101).setMediaQuality(mediaQuality);
                            StpCamera stpCamera = new StpCamera(builder.build());
                            stpCamera.launchCamera();
                        } else {
                            int requestCode = CAMERA_CAPTURE_VIDEO_REQUEST_CODE;
                            int mediaQuality = 10;
                            long fileSize = 52428800L;
                            StpCameraConfiguration.Builder builder = new StpCameraConfiguration.Builder(
                                    createTaskView.getActivity(), requestCode);
                            // video capture action
                            builder.setMediaAction(100)
                                    .setMediaQuality(mediaQuality).setVideoFileSize(fileSize);
                            StpCamera stpCamera = new StpCamera(builder.build());
                            stpCamera.launchCamera();
                        }
                        break;
                    }
                }
                dialog.dismiss();
            }
        };

        MaterialDialog.Builder builder = new MaterialDialog.Builder(createTaskView.getActivity());
        builder.title(R.string.select_media_source_title);
        builder.items(
                new MediaSource(MediaSource.MediaSourceOption.Pick,
                        createTaskView.getActivity().getString(R.string.media_source_select)),
                new MediaSource(MediaSource.MediaSourceOption.Take,
                        createTaskView.getActivity().getString(R.string.media_source_create)));
        builder.itemsCallback(callback);
        MaterialDialog materialDialog = builder.build();
        materialDialog.show();
    }

    /**
     * The chosen day and today are compared at midnight, and before is strict, so today is allowed
     * and only earlier days are refused. An accepted day is applied to all three calendars without
     * changing their times. For example, a task from 09:00 to 10:00 moved to a later day keeps
     * 09:00 and 10:00 there.
     */
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {

        Calendar origin = DateUtils.getCalendarInstance();
        origin = DateUtils.setTimeToMidnight(origin);
        Calendar temp = DateUtils.getCalendarInstance();
        temp.set(year, month, day);
        temp = DateUtils.setTimeToMidnight(temp);
        if (temp.before(origin)) {
            Toast.makeText(createTaskView.getActivity(),
                    R.string.error_message_wrong_time,
                    Toast.LENGTH_LONG).show();
        } else {
            currentCalendar.set(year, month, day);
            if (startTaskCalendar != null) {
                startTaskCalendar.set(year, month, day);
                taskToEdit.setTaskStartDate(startTaskCalendar.getTime());
            }

            if (endTaskCalendar != null) {
                endTaskCalendar.set(year, month, day);
                taskToEdit.setTaskEndDate(endTaskCalendar.getTime());
            }

            createTaskView.updateContent(taskToEdit, taskUserList, null);
        }
    }

    private TimePickerDialog.OnTimeSetListener startTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
            // Cloning currentCalendar keeps the selected day and gives start its own Calendar
            // object. Seconds and milliseconds are zeroed, so 14:05 becomes exactly 14:05:00.000
            // for the start-before-end check.
            startTaskCalendar = (Calendar) currentCalendar.clone();
            startTaskCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            startTaskCalendar.set(Calendar.MINUTE, minute);
            startTaskCalendar.set(Calendar.SECOND, 0);
            startTaskCalendar.set(Calendar.MILLISECOND, 0);
            taskToEdit.setTaskStartDate(startTaskCalendar.getTime());
            createTaskView.updateContent(taskToEdit, taskUserList, null);

        }
    };

    private TimePickerDialog.OnTimeSetListener endTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
            // The end is built on the same day as the start, so an end earlier than the start is
            // never moved to the next day. A start of 23:00 with an end of 01:00 leaves the end
            // before the start, and validation refuses it.
            endTaskCalendar = (Calendar) currentCalendar.clone();
            endTaskCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            endTaskCalendar.set(Calendar.MINUTE, minute);
            endTaskCalendar.set(Calendar.SECOND, 0);
            endTaskCalendar.set(Calendar.MILLISECOND, 0);
            taskToEdit.setTaskEndDate(endTaskCalendar.getTime());
            createTaskView.updateContent(taskToEdit, taskUserList, null);
        }
    };
}
