/*
 * Drives one planner task screen in a dialog-style fragment: it shows an existing task read-only,
 * or lets the user create, edit or exclude one, acting as the passive view for
 * CreateTaskPresenter. onCreate builds the presenter and hands it the argument bundle;
 * onCreateView binds and tints every widget and only then calls the presenter's onCreateView. The
 * CreateTaskView methods (updateUiForOperation, updateContent, updateMedia, updateFrequency and
 * the rest) redraw widgets from the Task they are given. Input goes the other way, since text
 * watchers, check listeners and onClick forward each change to the presenter. Task events the
 * presenter raises come back here and are relayed to the listener set by
 * setTaskPlannerEventListener.
 */
package dk.daltario.stp.taskplanner.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import dk.daltario.stp.taskplanner.R;
import dk.daltario.stp.taskplanner.data.entity.Task;
import dk.daltario.stp.taskplanner.data.entity.TaskTemplate;
import dk.daltario.stp.taskplanner.data.entity.TaskUser;
import dk.daltario.stp.taskplanner.data.entity.extension.AttachmentStatus;
import dk.daltario.stp.taskplanner.data.entity.extension.Frequency;
import dk.daltario.stp.taskplanner.data.entity.extension.TaskOperation;
import dk.daltario.stp.taskplanner.data.entity.extension.TaskStatus;
import dk.daltario.stp.taskplanner.data.entity.extension.TaskUserRole;
import dk.daltario.stp.taskplanner.event.TaskPlannerEventListener;
import dk.daltario.stp.taskplanner.ui.helper.EndRepeatCondition;
import dk.daltario.stp.taskplanner.ui.helper.RepeatPeriodOption;
import dk.daltario.stp.taskplanner.ui.presenter.CreateTaskPresenter;
import dk.daltario.stp.taskplanner.ui.presenter.CreateTaskView;
import dk.daltario.stp.taskplanner.ui.view.MonthRepeatSettingsPanel;
import dk.daltario.stp.taskplanner.ui.view.WeekDayPicker;
import dk.daltario.stp.taskplanner.utils.FileUtils;
import dk.daltario.stp.taskplanner.utils.FormatUtils;
import dk.daltario.stp.taskplanner.utils.TaskPlannerUtils;
import dk.daltario.stp.taskplanner.utils.UiUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The fragment is its own click listener, radio check listener, presenter view and presenter event
 * listener, so one instance receives every callback. Listeners that depend on the mode are
 * attached in updateUiForOperation rather than in onCreateView.
 */
public class TaskPlannerCreateFragment extends BaseFragment implements View.OnClickListener, CreateTaskView, TaskPlannerEventListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Tag string derived from the class's simple name.
     */
    public static final String TAG = TaskPlannerCreateFragment.class.getSimpleName();

    /**
     * Outside receiver for task events relayed by the onTask methods. It may be null, and then
     * those events are dropped.
     */
    private TaskPlannerEventListener taskPlannerEventListener;
    /**
     * Created in onCreate and never replaced. Every watcher, listener and click handler below
     * calls into it, so it must exist before onCreateView attaches them.
     */
    private CreateTaskPresenter createTaskPresenter;

    private EditText taskTitleEditText;
    private EditText taskDescriptionEditText;
    private EditText occurrencesNumber;
    private View occurrencesNumberContainer;
    private View recurrentRuleContainer;
    private TextView taskDatePickerTextView;
    private TextView taskStartTimePickerTextView;
    private TextView taskEndTimePickerTextView;
    private TextView taskEmployeePickerTextView;
    private TextView taskResidentPickerTextView;
    private TextView taskResidentLocationTextView;
    private TextView taskRepeatRuleTextView;
    private ImageButton confirmActionImageButton;
    private ImageButton cancelActionImageButton;
    private View mediaContainer;
    private ImageView mediaCoverImageView;
    private ImageView previewMediaCoverImageView;
    private TextView mediaCoverText;
    private EditText occurrencesInterval;
    private WeekDayPicker repeatWeekDaysPicker;

    private ViewGroup taskRepeatSettingsContainer;
    private RadioButton repeatOccurrences;
    private RadioButton repeatToDate;
    private EditText repeatToDatePickerView;
    private MonthRepeatSettingsPanel monthRepeatSettingsPicker;
    private TextView taskRangeLabel;
    private Button taskStatusToggleButton;
    private ImageButton editTaskImageButton;
    private ImageButton deleteTaskImageButton;
    private TextView titleTextView;
    private FloatingActionButton attachCoverMedia;
    private View titleBar;
    private View editTaskLayout;
    /**
     * Task color read in onCreate from "color_key", or the default planner color when the key is
     * absent. It tints the title bar, icons, radio buttons and pickers in onCreateView.
     */
    private int taskColor;
    /**
     * Created lazily on the first tap of the status button and then reused, so it stays anchored
     * to the view passed on that first call.
     */
    private PopupMenu popupMenu;
    private TextView taskTemplateName;
    private CheckBox taskHideIcon;
    private ImageView playVideoButton;

    /**
     * Packs the operation, acting user, target user, user list, existing tasks and color into the
     * arguments under fixed keys, which the presenter and onCreate read back. The lists are cast
     * to Serializable, so the caller must pass list types that really implement it, or the cast
     * throws ClassCastException. No task is stored, which suits a new task.
     */
    public static TaskPlannerCreateFragment newInstance(TaskOperation taskOperation,
                                                        TaskUser taskUser,
                                                        TaskUser forTaskUser,
                                                        List<TaskUser> taskUserList,
                                                        List<Task> existingTasks,
                                                        int color) {
        Bundle args = new Bundle();

        TaskPlannerCreateFragment fragment = new TaskPlannerCreateFragment();

        args.putSerializable("operation_key", taskOperation);
        args.putSerializable("TaskUser", taskUser);
        args.putSerializable("for_user_key", forTaskUser);
        args.putSerializable("user_list_key", (Serializable) taskUserList);
        args.putSerializable("existing_tasks_key", (Serializable) existingTasks);
        args.putInt("color_key", color);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Same as the overload above, but it also stores the task under the "Task" key, for screens
     * that open, edit or exclude an existing task.
     */
    public static TaskPlannerCreateFragment newInstance(TaskOperation taskOperation,
                                                        TaskUser taskUser,
                                                        TaskUser forTaskUser,
                                                        List<TaskUser> taskUserList,
                                                        List<Task> existingTasks,
                                                        Task task,
                                                        int color) {
        Bundle args = new Bundle();

        TaskPlannerCreateFragment fragment = new TaskPlannerCreateFragment();

        args.putSerializable("operation_key", taskOperation);
        args.putSerializable("TaskUser", taskUser);
        args.putSerializable("for_user_key", forTaskUser);
        args.putSerializable("user_list_key", (Serializable) taskUserList);
        args.putSerializable("existing_tasks_key", (Serializable) existingTasks);
        args.putSerializable("Task", task);
        args.putInt("color_key", color);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The presenter is built and registered with this fragment as its event listener before its
     * OnCreate runs, so any event it raises during setup already has a receiver. The saved state
     * goes to it as well, letting it restore what onSaveInstanceState wrote.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createTaskPresenter = new CreateTaskPresenter(this);
        createTaskPresenter.setTaskPlannerEventListener(this);
        createTaskPresenter.OnCreate(savedInstanceState, getArguments());
        // Falls back to the default planner color resource when no color was passed. Every tinting
        // step in onCreateView depends on this value.
        taskColor = getArguments().getInt("color_key", ContextCompat.getColor(getContext(), R.color.default_task_planner_color));

        setStyle(STYLE_NO_TITLE, R.style.DialogFragmentStyle);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The presenter writes its own state into the same bundle, and its OnCreate reads that
        // state back on recreation.
        createTaskPresenter.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so layout attributes on its root element get no
        // parent to be resolved against.
        View root = inflater.inflate(R.layout.task_create_layout, null);

        // Loads one icon per labelled row and for the edit and delete buttons. Each is tinted with
        // the task color below before being attached.
        Drawable timeDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.create_time_icon);
        Drawable employeeDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.create_employee_icon);
        Drawable residentDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.create_resident_icon);
        Drawable repeatDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.create_repeat_icon);
        Drawable locationDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.create_location_icon);
        Drawable editDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_mode_edit_white_24dp);
        Drawable deleteDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_delete_white_24dp);
        Drawable templateDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.template_icon);

        titleBar = root.findViewById(R.id.title_bar);
        titleTextView = (TextView) root.findViewById(R.id.title);
        editTaskLayout = root.findViewById(R.id.edit_task_layout);
        cancelActionImageButton = (ImageButton) root.findViewById(R.id.cancel_action);
        confirmActionImageButton = (ImageButton) root.findViewById(R.id.confirm_action);
        editTaskImageButton = (ImageButton) root.findViewById(R.id.edit_task);
        deleteTaskImageButton = (ImageButton) root.findViewById(R.id.delete_task);
        attachCoverMedia = (FloatingActionButton) root.findViewById(R.id.media_picker_button);
        playVideoButton = (ImageView) root.findViewById(R.id.play_video);
        recurrentRuleContainer = root.findViewById(R.id.recurrent_rule_container);
        taskRepeatSettingsContainer = (ViewGroup) root.findViewById(R.id.task_repeat_details);
        repeatOccurrences = (RadioButton) root.findViewById(R.id.end_after_occurrences);
        repeatToDate = (RadioButton) root.findViewById(R.id.end_after_date);
        occurrencesNumberContainer = root.findViewById(R.id.occurrences_number_container);
        repeatToDatePickerView = (EditText) root.findViewById(R.id.end_date);
        taskTitleEditText = (EditText) root.findViewById(R.id.task_title);
        taskDescriptionEditText = (EditText) root.findViewById(R.id.task_description);
        occurrencesNumber = (EditText) root.findViewById(R.id.occurrences_number);
        taskDatePickerTextView = (TextView) root.findViewById(R.id.task_date);
        taskStartTimePickerTextView = (TextView) root.findViewById(R.id.task_start_time);
        taskEndTimePickerTextView = (TextView) root.findViewById(R.id.task_end_time);
        taskRepeatRuleTextView = (TextView) root.findViewById(R.id.task_repeat_rule);
        taskEmployeePickerTextView = (TextView) root.findViewById(R.id.task_employee);
        taskResidentPickerTextView = (TextView) root.findViewById(R.id.task_resident);
        taskResidentLocationTextView = (TextView) root.findViewById(R.id.task_resident_location);
        taskStatusToggleButton = (Button) root.findViewById(R.id.task_status_button);
        mediaContainer = root.findViewById(R.id.media_container);
        mediaCoverImageView = (ImageView) root.findViewById(R.id.media_cover);
        mediaCoverText = (TextView) root.findViewById(R.id.media_cover_text);
        previewMediaCoverImageView = (ImageView) root.findViewById(R.id.preview_media_cover);
        occurrencesInterval = (EditText) root.findViewById(R.id.task_repeat_interval);
        repeatWeekDaysPicker = (WeekDayPicker) root.findViewById(R.id.task_repeat_week_days_picker);
        monthRepeatSettingsPicker = (MonthRepeatSettingsPanel) root.findViewById(R.id.month_repeat_settings);
        taskRangeLabel = (TextView) root.findViewById(R.id.task_range_occurs_label);
        taskTemplateName = (TextView) root.findViewById(R.id.template_name);
        taskHideIcon = (AppCompatCheckBox) root.findViewById(R.id.hide_icon);

        titleBar.setBackgroundColor(taskColor);
        // MULTIPLY blends the icon pixels with the task color, so light or white icon areas take
        // on that color and transparent areas stay transparent.
        timeDrawable.setColorFilter(taskColor, PorterDuff.Mode.MULTIPLY);
        employeeDrawable.setColorFilter(taskColor, PorterDuff.Mode.MULTIPLY);
        residentDrawable.setColorFilter(taskColor, PorterDuff.Mode.MULTIPLY);
        repeatDrawable.setColorFilter(taskColor, PorterDuff.Mode.MULTIPLY);
        locationDrawable.setColorFilter(taskColor, PorterDuff.Mode.MULTIPLY);
        editDrawable.setColorFilter(taskColor, PorterDuff.Mode.MULTIPLY);
        deleteDrawable.setColorFilter(taskColor, PorterDuff.Mode.MULTIPLY);
        templateDrawable.setColorFilter(taskColor, PorterDuff.Mode.MULTIPLY);
        repeatWeekDaysPicker.setButtonsColor(taskColor);
        monthRepeatSettingsPicker.setControlsColor(taskColor);
        // Each radio button gets its own StateListDrawable from a separate call, because one
        // Drawable instance keeps a single callback view and cannot serve two buttons.
        repeatOccurrences.setButtonDrawable(getCheckBoxColoredDrawable());
        repeatToDate.setButtonDrawable(getCheckBoxColoredDrawable());

        // The tinted icons go to the left of each row's text, at their intrinsic size.
        taskDatePickerTextView.setCompoundDrawablesWithIntrinsicBounds(timeDrawable, null, null, null);
        taskEmployeePickerTextView.setCompoundDrawablesWithIntrinsicBounds(employeeDrawable, null, null, null);
        taskResidentPickerTextView.setCompoundDrawablesWithIntrinsicBounds(residentDrawable, null, null, null);
        taskResidentLocationTextView.setCompoundDrawablesWithIntrinsicBounds(locationDrawable, null, null, null);
        taskRepeatRuleTextView.setCompoundDrawablesWithIntrinsicBounds(repeatDrawable, null, null, null);
        taskTemplateName.setCompoundDrawablesWithIntrinsicBounds(templateDrawable, null, null, null);

        editTaskImageButton.setImageDrawable(editDrawable);
        deleteTaskImageButton.setImageDrawable(deleteDrawable);
        attachCoverMedia.setBackgroundTintList(ColorStateList.valueOf(taskColor));

        // These listeners apply in every mode. The date, time, employee, resident and template
        // rows get theirs only from updateUiForOperation, which also removes them in read-only
        // mode.
        cancelActionImageButton.setOnClickListener(this);
        confirmActionImageButton.setOnClickListener(this);
        attachCoverMedia.setOnClickListener(this);
        mediaCoverText.setOnClickListener(this);
        repeatToDatePickerView.setOnClickListener(this);
        taskRepeatRuleTextView.setOnClickListener(this);
        repeatOccurrences.setOnCheckedChangeListener(this);
        repeatToDate.setOnCheckedChangeListener(this);

        // The status button opens the status popup instead of going through onClick.
        taskStatusToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(v);
            }
        });

        // Runs last, once every field is bound, tinted and wired, because the view methods this
        // call may lead to read those fields.
        createTaskPresenter.onCreateView(savedInstanceState, getArguments());

        return root;
    }

    /**
     * Builds the radio button image. The checked state shows the selected-circle shape filled with
     * the task color, and the unchecked state shows the bordered circle. The two state sets are
     * exact opposites, so exactly one entry matches at any time. The cast assumes the selected
     * resource inflates to a GradientDrawable.
     */
    private StateListDrawable getCheckBoxColoredDrawable() {
        GradientDrawable gradientDrawableSelected = (GradientDrawable) ContextCompat.getDrawable(getContext(), R.drawable.radio_button_selected_circle);
        gradientDrawableSelected.setColor(taskColor);

        Drawable gradientDrawableNormal = ContextCompat.getDrawable(getContext(), R.drawable.radio_button_normal_circle_border);

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, gradientDrawableSelected);
        stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, gradientDrawableNormal);

        return stateListDrawable;
    }

    /**
     * Registers who receives the created, edited, excluded and deleted task events relayed below.
     * Without it those events are dropped.
     */
    public void setTaskPlannerEventListener(TaskPlannerEventListener taskPlannerEventListener) {
        this.taskPlannerEventListener = taskPlannerEventListener;
    }

    /**
     * Hands the presenter this fragment as a Fragment, through the CreateTaskView interface.
     */
    @Override
    public Fragment getFragment() {
        return this;
    }

    /**
     * Create, Edit and Exclude share an editable layout: status button and edit bar hidden,
     * confirm shown, pickers clickable, bold labels, and watchers that forward every change to the
     * presenter. Open gives a read-only layout with edit and delete buttons and the media preview.
     * The task is dereferenced in both branches, so it must be non-null for those operations. Any
     * other operation changes nothing here apart from the status button.
     */
    @Override
    public void updateUiForOperation(TaskOperation taskOperation, final Task task, TaskUser taskUser) {
        if (taskOperation == TaskOperation.Create || taskOperation == TaskOperation.Edit || taskOperation == TaskOperation.Exclude) {
            taskStatusToggleButton.setVisibility(View.GONE);
            editTaskLayout.setVisibility(View.GONE);
            confirmActionImageButton.setVisibility(View.VISIBLE);
            recurrentRuleContainer.setVisibility(View.VISIBLE);
            taskDatePickerTextView.setOnClickListener(this);
            taskStartTimePickerTextView.setOnClickListener(this);
            taskEndTimePickerTextView.setOnClickListener(this);
            taskEmployeePickerTextView.setOnClickListener(this);
            taskResidentPickerTextView.setOnClickListener(this);
            taskTitleEditText.setEnabled(true);
            taskDescriptionEditText.setEnabled(true);
            mediaCoverImageView.setOnClickListener(null);
            mediaContainer.setVisibility(View.VISIBLE);
            mediaCoverText.setVisibility(View.VISIBLE);
            attachCoverMedia.setVisibility(View.VISIBLE);
            mediaCoverImageView.setVisibility(View.VISIBLE);
            previewMediaCoverImageView.setVisibility(View.GONE);
            taskDatePickerTextView.setTypeface(Typeface.DEFAULT_BOLD);
            taskStartTimePickerTextView.setTypeface(Typeface.DEFAULT_BOLD);
            taskEndTimePickerTextView.setTypeface(Typeface.DEFAULT_BOLD);
            taskRepeatRuleTextView.setTypeface(Typeface.DEFAULT_BOLD);
            taskEmployeePickerTextView.setTypeface(Typeface.DEFAULT_BOLD);
            taskResidentPickerTextView.setTypeface(Typeface.DEFAULT_BOLD);
            taskResidentLocationTextView.setTypeface(Typeface.DEFAULT_BOLD);
            taskTemplateName.setTypeface(Typeface.DEFAULT_BOLD);
            taskHideIcon.setTypeface(Typeface.DEFAULT_BOLD);
            taskTemplateName.setOnClickListener(this);
            taskHideIcon.setEnabled(true);
            // This checkbox writes straight into the task object passed in, not through the
            // presenter, so the change lives in that shared instance.
            taskHideIcon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    task.setHideTemplateIcon(isChecked);
                }
            });

            taskTitleEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The full text is sent on every keystroke, so the presenter always holds the
                    // field's current title.
                    createTaskPresenter.onTitleChanged(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            taskDescriptionEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    createTaskPresenter.onDescriptionChanged(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            occurrencesNumber.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The whole text is parsed on each change, so "12" sends 12 as an occurrence
                    // count. Empty text or a value beyond the long range throws
                    // NumberFormatException and is skipped, so clearing the field leaves the last
                    // valid count in the presenter.
                    try {
                        Long numberOfOccurrences = Long.parseLong(s.toString());
                        createTaskPresenter.onEndRepeatValueChanged(new Pair<EndRepeatCondition, Long>(EndRepeatCondition.Occurrence, numberOfOccurrences));
                    } catch (Exception exc) {
                        // Ignore
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            occurrencesInterval.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // An empty interval field counts as 1, which matches the "1" that
                    // updateContent and updateFrequency put in the field. Text that does not parse
                    // as an int, such as a value over the int range, is skipped, and the presenter
                    // keeps its previous interval.
                    if (TextUtils.isEmpty(charSequence)) {
                        createTaskPresenter.onRepeatIntervalChanged(1);
                    } else {
                        try {
                            int interval = Integer.parseInt(charSequence.toString());
                            createTaskPresenter.onRepeatIntervalChanged(interval);
                        } catch (Exception exc) {
                            // Ignore
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // Each change sends the full current list of selected week day numbers, not just the
            // toggled day.
            repeatWeekDaysPicker.setListener(new WeekDayPicker.WeekDayPickerCallbacks() {
                @Override
                public void onWeekDayPicked(List<Integer> selectedWeekDaysNumbers) {
                    createTaskPresenter.onRepeatWeekDaysChanged(selectedWeekDaysNumbers);
                }
            });

            // The month panel offers two modes. Picking the date option clears both the day list
            // and the interval list in the presenter. Picking a day or an interval sends it as a
            // one-element list, so the presenter holds at most one of each from this panel.
            monthRepeatSettingsPicker.setListener(new MonthRepeatSettingsPanel.MonthRepeatSettingsPanelCallbacks() {
                @Override
                public void onDateOptionChecked() {
                    createTaskPresenter.onRepeatWeekDaysChanged(null);
                    createTaskPresenter.onRepeatIntervalsChanged(null);
                }

                @Override
                public void onDaySelected(int day) {
                    createTaskPresenter.onRepeatWeekDaysChanged(Collections.singletonList(day));
                }

                @Override
                public void onIntervalSelected(int interval) {
                    createTaskPresenter.onRepeatIntervalsChanged(Collections.singletonList(interval));
                }
            });

            // Posted so the keyboard request runs on the UI thread after the current layout pass,
            // once the title field is attached and can take focus.
            taskTitleEditText.post(new Runnable() {
                @Override
                public void run() {
                    UiUtils.showSoftKeyboard(getActivity(), taskTitleEditText);
                }
            });

            // A missing rule, a missing frequency and Frequency.None all count as "no repeat". The
            // repeat details are hidden, both end-condition inputs are disabled, and the label
            // reads the none period.
            if (task.getRecurrentRule() == null || task.getRecurrentRule().getFrequency() == null || task.getRecurrentRule().getFrequency() == Frequency.None) {
                taskRepeatSettingsContainer.setVisibility(View.GONE);
                repeatToDatePickerView.setEnabled(false);
                occurrencesNumber.setEnabled(false);
                taskRepeatRuleTextView.setText(getString(R.string.task_repeat_period) + ": " + getString(R.string.repeat_periods_none));
            } else {
                taskRepeatSettingsContainer.setVisibility(View.VISIBLE);
            }

            // When editing a task that already has a title, the cursor moves to the end of the
            // text so typing appends.
            if (taskOperation == TaskOperation.Edit && !TextUtils.isEmpty(taskTitleEditText.getText())) {
                taskTitleEditText.setSelection(taskTitleEditText.getText().length());
            }

        } else if (taskOperation == TaskOperation.Open) {
            // Read-only mode. The template row and hide-icon box stop reacting, the rule editor is
            // hidden, confirm is made invisible but still takes its space, and the picker rows
            // lose their click listeners.
            taskHideIcon.setEnabled(false);
            taskTemplateName.setOnClickListener(null);
            recurrentRuleContainer.setVisibility(View.GONE);
            editTaskLayout.setVisibility(View.VISIBLE);
            confirmActionImageButton.setVisibility(View.INVISIBLE);
            editTaskImageButton.setOnClickListener(this);
            deleteTaskImageButton.setOnClickListener(this);
            taskDatePickerTextView.setOnClickListener(null);
            taskStartTimePickerTextView.setOnClickListener(null);
            taskEndTimePickerTextView.setOnClickListener(null);
            taskEmployeePickerTextView.setOnClickListener(null);
            taskResidentPickerTextView.setOnClickListener(null);

            // The preview image and its tap-to-preview handler appear only when the task has a
            // local attachment or a non-empty media URL. Otherwise the whole media area is hidden.
            if (task.getAttachment() != null || !TextUtils.isEmpty(task.getMediaUrl())) {
                previewMediaCoverImageView.setVisibility(View.VISIBLE);
                previewMediaCoverImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        createTaskPresenter.previewMedia();
                    }
                });
                mediaCoverText.setVisibility(View.GONE);
            } else {
                mediaContainer.setVisibility(View.GONE);
            }

            attachCoverMedia.setVisibility(View.GONE);
            mediaCoverImageView.setVisibility(View.GONE);
            taskDatePickerTextView.setTypeface(Typeface.DEFAULT);
            taskStartTimePickerTextView.setTypeface(Typeface.DEFAULT);
            taskEndTimePickerTextView.setTypeface(Typeface.DEFAULT);
            taskRepeatRuleTextView.setTypeface(Typeface.DEFAULT);
            taskEmployeePickerTextView.setTypeface(Typeface.DEFAULT);
            taskResidentPickerTextView.setTypeface(Typeface.DEFAULT);
            taskResidentLocationTextView.setTypeface(Typeface.DEFAULT);
            taskTitleEditText.setEnabled(false);
            taskDescriptionEditText.setEnabled(false);
        }

        // Only Admin and AdminEmployee users get the status text and color. updateUIForTaskStatus
        // never changes visibility, so in the editing modes, where the button was hidden above, it
        // stays hidden even for admins.
        if (taskUser.getTaskUserRole() == TaskUserRole.Admin || taskUser.getTaskUserRole() == TaskUserRole.AdminEmployee) {
            updateUIForTaskStatus(task, taskUser);
        } else {
            taskStatusToggleButton.setVisibility(View.GONE);
        }
    }

    /**
     * The popup is built once and then reused. Undone, done and unable map to the NEW, DONE and
     * UNABLE statuses. Any other item id returns false, so the click is reported as not handled.
     */
    private void showPopupMenu(View view) {
        if (popupMenu == null) {
            popupMenu = new PopupMenu(getContext(), view);
            popupMenu.inflate(R.menu.task_status_menu);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    boolean toReturn = false;
                    int menuId = item.getItemId();

                    if (menuId == R.id.undone) {
                        createTaskPresenter.changeTaskStatus(TaskStatus.NEW);
                        toReturn = true;
                    } else if (menuId == R.id.done) {
                        createTaskPresenter.changeTaskStatus(TaskStatus.DONE);
                        toReturn = true;
                    } else if (menuId == R.id.unable) {
                        createTaskPresenter.changeTaskStatus(TaskStatus.UNABLE);
                        toReturn = true;
                    }

                    return toReturn;
                }
            });
        }

        popupMenu.show();
    }

    /**
     * Sets the status button's label and background from the task status. A status outside the
     * three cases leaves the button unchanged. A null status would make the enum switch throw
     * NullPointerException, so the task must carry a status.
     */
    @Override
    public void updateUIForTaskStatus(Task task, TaskUser taskUser) {
        switch (task.getTaskStatus()) {
            case NEW:
                taskStatusToggleButton.setText(R.string.task_status_undone);
                taskStatusToggleButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.status_undone));
                break;
            case DONE:
                taskStatusToggleButton.setText(R.string.task_status_done);
                taskStatusToggleButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.status_done));
                break;
            case UNABLE:
                taskStatusToggleButton.setText(R.string.task_status_unable_to_do);
                taskStatusToggleButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.status_unable_to_do));
                break;
        }
    }

    /**
     * Create shows the fixed "new task" title. Edit and Open show the task name when a task is
     * given. Exclude, or a null task, leaves the current title in place.
     */
    @Override
    public void updateTitle(TaskOperation taskOperation, Task task) {
        switch (taskOperation) {
            case Create:
                titleTextView.setText(getString(R.string.task_create_new_task));
                break;
            case Edit:
                if (task != null) {
                    titleTextView.setText(task.getTaskName());
                }
                break;
            case Open:
                if (task != null) {
                    titleTextView.setText(task.getTaskName());
                }
                break;
        }
    }

    /**
     * HasAttachment draws the media into the editable cover in Create, Edit and Exclude, and into
     * the preview in Open. A task with no local attachment but a media URL is treated as remote: a
     * video gets a frame pulled from the URL, and the play icon appears only in Open. Anything
     * else at the URL is loaded by Glide. Otherwise the local attachment is drawn as a micro video
     * thumbnail or a downsampled image. That branch dereferences the attachment, so HasAttachment
     * must only come with an attachment or a URL.
     */
    @Override
    public void updateMedia(TaskOperation taskOperation, AttachmentStatus attachmentStatus, Task task) {
        if (attachmentStatus == AttachmentStatus.HasAttachment) {
            playVideoButton.setVisibility(View.GONE);
            mediaCoverImageView.setVisibility(View.VISIBLE);
            previewMediaCoverImageView.setVisibility(View.GONE);
            mediaCoverText.setText(R.string.create_screen_remove_photo_label);
            ImageView targetImageView = mediaCoverImageView;
            if (taskOperation == TaskOperation.Create || taskOperation == TaskOperation.Edit || taskOperation == TaskOperation.Exclude) {
                targetImageView = mediaCoverImageView;
            } else if (taskOperation == TaskOperation.Open) {
                targetImageView = previewMediaCoverImageView;
            }

            if (task.getAttachment() == null && !TextUtils.isEmpty(task.getMediaUrl())) {
                if (FileUtils.getMimeType(task.getMediaUrl()).contains("video")) {

                    if (taskOperation == TaskOperation.Open) {
                        playVideoButton.setVisibility(View.VISIBLE);
                    }

                    FileUtils.retrieveVideoFrameFromVideo(task.getMediaUrl(), targetImageView);
                } else {
                    Glide.with(TaskPlannerCreateFragment.this)
                            .load(task.getMediaUrl())
                            .into(targetImageView);
                }
            } else if (task.getAttachment().getMimeType().contains("video")) {
                targetImageView.setImageBitmap(ThumbnailUtils.createVideoThumbnail(task.getAttachment().getPath(), MediaStore.Video.Thumbnails.MICRO_KIND));
            } else {
                targetImageView.setImageBitmap(decodeFile(new File(task.getAttachment().getPath())));
            }
        } else if (attachmentStatus == AttachmentStatus.Empty) {
            playVideoButton.setVisibility(View.GONE);
            previewMediaCoverImageView.setVisibility(View.GONE);
            mediaCoverImageView.setVisibility(View.GONE);
            previewMediaCoverImageView.setImageDrawable(null);
            mediaCoverImageView.setImageDrawable(null);
            mediaCoverText.setText(R.string.create_screen_add_photo_label);
        }
    }

    /**
     * Decodes in two passes. The first pass reads only the dimensions; the second decodes with a
     * power-of-two sample size chosen so the longer side ends up at most 400 pixels. Any failure,
     * such as a missing or unreadable file, returns null, and setImageBitmap then shows no image.
     */
    private Bitmap decodeFile(File f) {
        Bitmap b = null;

        //Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;

        try {
            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            int scale = 1;
            // Images of 400 pixels or less on both sides keep scale 1. Otherwise scale is 2 raised
            // to ceil(log2(longer side / 400)). For example, 3000 gives log2(7.5) ≈ 2.91, rounded
            // up to 3, so scale 8 and a decoded longer side of 375. A longer side of 800 gives
            // exactly 1, so scale 2 and 400.
            if (o.outHeight > 400 || o.outWidth > 400) {
                scale = (int) Math.pow(2, (int) Math.ceil(Math.log(400 /
                        (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            // A fresh stream is opened because the bounds pass has already consumed and closed the
            // first one.
            fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();

        } catch (Exception e) {

        }
        return b;
    }

    /**
     * Fills every field from the task and does nothing when the task is null. The template name is
     * set only when a template is given, so otherwise the row keeps its previous text. The
     * employee and resident rows show the names built from the task's ids and the user list, and
     * the location row shows the resident locations after the address label.
     */
    @Override
    public void updateContent(Task task, List<TaskUser> taskUserList, TaskTemplate taskTemplate) {
        if (task != null) {
            if (taskTemplate != null) {
                taskTemplateName.setText(taskTemplate.getTemplateName());
            }

            taskHideIcon.setChecked(task.getHideTemplateIcon());

            taskTitleEditText.setText(task.getTaskName());
            taskDescriptionEditText.setText(task.getTaskDescription());
            taskDatePickerTextView.setText(getString(R.string.task_date) + ": " + FormatUtils.formatDate(task.getTaskStartDate(), FormatUtils.DateFormat.ShortMonthDayYear));
            taskStartTimePickerTextView.setText(getString(R.string.task_start) + ": " + FormatUtils.formatDate(task.getTaskStartDate(), FormatUtils.DateFormat.HoursMinutes));
            taskEndTimePickerTextView.setText(getString(R.string.task_end) + ": " + FormatUtils.formatDate(task.getTaskEndDate(), FormatUtils.DateFormat.HoursMinutes));

            StringBuilder locationListStringBuilder = new StringBuilder();
            String employeeLabel = getString(R.string.task_employee);
            String employeeListStr = TaskPlannerUtils.createUserListString(task.getTaskEmployeeId(), taskUserList);
            String residentLabel = getString(R.string.task_resident_label);
            locationListStringBuilder.append(getString(R.string.task_address_label)).append(": ");
            String residentListStr = TaskPlannerUtils.createUserListString(task.getTaskResidentId(), taskUserList);
            String locationsStr = TaskPlannerUtils.createUserLocationListString(task.getTaskResidentId(), taskUserList);
            locationListStringBuilder.append(locationsStr);

            taskEmployeePickerTextView.setText(employeeLabel + ": " + employeeListStr);
            taskResidentPickerTextView.setText(residentLabel + ": " + residentListStr);
            taskResidentLocationTextView.setText(locationListStringBuilder.toString());

            // Frequency decides which picker is visible and which range label is used. Weekly
            // restores the selected days. Monthly restores the first stored day and the first
            // stored interval, using 0 when either list is null.
            if (task.getRecurrentRule() != null && task.getRecurrentRule().getFrequency() != null && task.getRecurrentRule().getFrequency() != Frequency.None) {
                if (task.getRecurrentRule().getFrequency() == Frequency.Daily) {
                    taskRepeatRuleTextView.setText(getString(R.string.task_repeat_period) + ": " + getString(R.string.repeat_periods_daily));
                    monthRepeatSettingsPicker.setVisibility(View.GONE);
                    repeatWeekDaysPicker.setVisibility(View.GONE);
                    taskRangeLabel.setText(R.string.repeat_days_label);
                } else if (task.getRecurrentRule().getFrequency() == Frequency.Weekly) {
                    taskRepeatRuleTextView.setText(getString(R.string.task_repeat_period) + ": " + getString(R.string.repeat_periods_weekly));
                    repeatWeekDaysPicker.setVisibility(View.VISIBLE);
                    monthRepeatSettingsPicker.setVisibility(View.GONE);
                    repeatWeekDaysPicker.setSelection(task.getRecurrentRule().getDays());
                    taskRangeLabel.setText(R.string.repeat_weeks_label);
                } else if (task.getRecurrentRule().getFrequency() == Frequency.Monthly) {
                    taskRepeatRuleTextView.setText(getString(R.string.task_repeat_period) + ": " + getString(R.string.repeat_periods_monthly));
                    repeatWeekDaysPicker.setVisibility(View.GONE);
                    monthRepeatSettingsPicker.setVisibility(View.VISIBLE);
                    monthRepeatSettingsPicker.setFieldValues(task.getRecurrentRule().getDays() == null ? 0 : task.getRecurrentRule().getDays().get(0),
                            task.getRecurrentRule().getIntervals() == null ? 0 : task.getRecurrentRule().getIntervals().get(0));
                    taskRangeLabel.setText(R.string.repeat_months_label);
                }

                // A stored interval of 0 is shown as "1", which is also what an empty interval
                // field stands for.
                if (task.getRecurrentRule().getRepeatInterval() != 0) {
                    occurrencesInterval.setText(String.valueOf(task.getRecurrentRule().getRepeatInterval()));
                } else {
                    occurrencesInterval.setText("1");
                }

                // The end condition is chosen in a fixed order: a non-null, non-zero stop date
                // wins, then a repeat length above zero, then neither radio is checked. For
                // example, a stop date together with a length of 5 shows only the date. setChecked
                // fires onCheckedChanged when the state changes, so the presenter learns the end
                // condition too. If the watchers from updateUiForOperation are already attached,
                // the setText calls here are also forwarded to the presenter.
                if (task.getRecurrentRule().getStopDate() != null && task.getRecurrentRule().getStopDate() != 0) {
                    repeatToDate.setChecked(true);
                    repeatToDatePickerView.setEnabled(true);
                    repeatToDatePickerView.setText(FormatUtils.formatDate(task.getRecurrentRule().getStopDateAsDate(), FormatUtils.DateFormat.ShortMonthDayYear));
                } else if (task.getRecurrentRule().getRepeatLength() != null && task.getRecurrentRule().getRepeatLength() > 0) {
                    repeatOccurrences.setChecked(true);
                    occurrencesNumber.setEnabled(true);
                    occurrencesNumber.setText(String.valueOf(task.getRecurrentRule().getRepeatLength()));
                } else {
                    repeatOccurrences.setChecked(false);
                    occurrencesNumber.setEnabled(false);
                    occurrencesNumber.setText("");
                }
            } else {
                taskRepeatRuleTextView.setText(getString(R.string.task_repeat_period) + ": " + getString(R.string.repeat_periods_none));
            }
        }
    }

    /**
     * Hands the presenter the picked end date as epoch milliseconds under the Date condition, then
     * shows it in short month-day-year form. endDate must be non-null.
     */
    @Override
    public void updateRepeatEndDate(Date endDate) {
        createTaskPresenter.onEndRepeatValueChanged(new Pair<EndRepeatCondition, Long>(EndRepeatCondition.Date, endDate.getTime()));
        repeatToDatePickerView.setText(FormatUtils.formatDate(endDate, FormatUtils.DateFormat.ShortMonthDayYear));
    }

    /**
     * Dispatches on the clicked view's id. Most actions hide the keyboard first, then let the
     * presenter open the matching picker or run the action. Confirm dismisses only when the
     * presenter's confirmAction returns true, so a refused confirm keeps the dialog open with its
     * input. Delete does not dismiss here.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_action) {
            UiUtils.hideSoftKeyboard(getActivity(), taskTitleEditText);
            dismiss();
        } else if (v.getId() == R.id.confirm_action) {
            UiUtils.hideSoftKeyboard(getActivity(), v);
            if (createTaskPresenter.confirmAction(taskTitleEditText.getText().toString(), taskDescriptionEditText.getText().toString())) {
                dismiss();
            }
        } else if (v.getId() == R.id.task_date) {
            UiUtils.hideSoftKeyboard(getActivity(), v);
            createTaskPresenter.pickTaskDate();
        } else if (v.getId() == R.id.task_start_time) {
            UiUtils.hideSoftKeyboard(getActivity(), v);
            createTaskPresenter.pickTaskStartTime();
        } else if (v.getId() == R.id.task_end_time) {
            UiUtils.hideSoftKeyboard(getActivity(), v);
            createTaskPresenter.pickTaskEndTime();
        } else if (v.getId() == R.id.task_employee) {
            UiUtils.hideSoftKeyboard(getActivity(), v);
            createTaskPresenter.pickEmployee();
        } else if (v.getId() == R.id.task_resident) {
            UiUtils.hideSoftKeyboard(getActivity(), v);
            createTaskPresenter.pickResident();
        } else if (v.getId() == R.id.edit_task) {
            UiUtils.hideSoftKeyboard(getActivity(), v);
            createTaskPresenter.turnOnEditOperation();
        } else if (v.getId() == R.id.delete_task) {
            createTaskPresenter.deleteTask();
        } else if (v.getId() == R.id.media_picker_button) {
            UiUtils.hideSoftKeyboard(getActivity(), v);

            // Media picking runs only through runWithPermissions with storage, camera and audio
            // permissions; pickMedia is the deferred action.
            runWithPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                    new Runnable() {
                        @Override
                        public void run() {
                            createTaskPresenter.pickMedia();
                        }
                    });
        } else if (v.getId() == R.id.media_cover_text) {
            // Tapping the cover label lets the presenter change the attachment state, and that
            // label reads add or remove as set by updateMedia.
            createTaskPresenter.updateAttachmentStatus();
        } else if (v.getId() == R.id.end_date) {
            createTaskPresenter.pickRepeatEndDate();
        } else if (v.getId() == R.id.task_repeat_rule) {
            createTaskPresenter.pickFrequency();
        } else if (v.getId() == R.id.template_name) {
            UiUtils.hideSoftKeyboard(getActivity(), v);
            createTaskPresenter.pickTemplate();
        }

        // Runs after every branch, including ids that match no branch, so any click ends with the
        // keyboard hidden.
        UiUtils.hideSoftKeyboard(getActivity());
    }

    /**
     * Applied when a new repeat period is picked. None hides the details and tells the presenter
     * there is no end condition. Other frequencies show the matching picker and range label. In
     * every case the inputs are then reset to defaults: no days, no end radio, interval "1", empty
     * count and date, cleared month panel.
     */
    @Override
    public void updateFrequency(RepeatPeriodOption repeatPeriodOption) {
        taskRepeatRuleTextView.setText(getString(R.string.task_repeat_period) + ": " + repeatPeriodOption.getValue());
        if (repeatPeriodOption.getFrequency() == Frequency.None) {
            taskRepeatSettingsContainer.setVisibility(View.GONE);
            createTaskPresenter.onEndRepeatConditionChanged(EndRepeatCondition.None);
        } else {
            if (repeatPeriodOption.getFrequency() == Frequency.Daily) {
                repeatWeekDaysPicker.setVisibility(View.GONE);
                monthRepeatSettingsPicker.setVisibility(View.GONE);
                taskRangeLabel.setText(R.string.repeat_days_label);
            } else if (repeatPeriodOption.getFrequency() == Frequency.Weekly) {
                repeatWeekDaysPicker.setVisibility(View.VISIBLE);
                monthRepeatSettingsPicker.setVisibility(View.GONE);
                taskRangeLabel.setText(R.string.repeat_weeks_label);
            } else if (repeatPeriodOption.getFrequency() == Frequency.Monthly) {
                repeatWeekDaysPicker.setVisibility(View.GONE);
                monthRepeatSettingsPicker.setVisibility(View.VISIBLE);
                taskRangeLabel.setText(R.string.repeat_months_label);
            }

            taskRepeatSettingsContainer.setVisibility(View.VISIBLE);
        }

        // The resets fire the listeners above. The interval text "1" is forwarded as an interval
        // of 1, the empty count fails to parse and is skipped, and unchecking a radio only
        // disables its input without telling the presenter anything.
        repeatWeekDaysPicker.resetSelection();
        repeatToDate.setChecked(false);
        repeatOccurrences.setChecked(false);
        occurrencesInterval.setText("1");
        occurrencesNumber.setText("");
        repeatToDatePickerView.setText("");
        monthRepeatSettingsPicker.reset();
    }

    /**
     * Every activity result is forwarded to the presenter as a possible media pick, and the
     * presenter checks the request and result codes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        createTaskPresenter.onMediaPicked(requestCode, resultCode, data);
    }

    /**
     * Relays the created task to the registered listener, if there is one.
     */
    @Override
    public void onTaskCreate(Task task) {
        if (taskPlannerEventListener != null) {
            taskPlannerEventListener.onTaskCreate(task);
        }
    }

    /**
     * Relays the deleted task to the registered listener, if there is one.
     */
    @Override
    public void onTaskDelete(Task task) {
        if (taskPlannerEventListener != null) {
            taskPlannerEventListener.onTaskDelete(task);
        }
    }

    /**
     * Relays the deleted single occurrence to the registered listener, if there is one.
     */
    @Override
    public void onTaskOccurrenceDelete(Task task) {
        if (taskPlannerEventListener != null) {
            taskPlannerEventListener.onTaskOccurrenceDelete(task);
        }
    }

    /**
     * Relays the edited task to the registered listener, if there is one.
     */
    @Override
    public void onTaskEdit(Task task) {
        if (taskPlannerEventListener != null) {
            taskPlannerEventListener.onTaskEdit(task);
        }
    }

    /**
     * Relays the excluded task to the registered listener, if there is one.
     */
    @Override
    public void onTaskExclude(Task task) {
        if (taskPlannerEventListener != null) {
            taskPlannerEventListener.onTaskExclude(task);
        }
    }

    /**
     * The two end-condition radios are kept mutually exclusive here, not by a group. For example,
     * checking "to date" while "occurrences" is checked first tells the presenter Date. Then
     * unchecking occurrences re-enters this method with false, which disables the count field, and
     * finally the date field is enabled. Only checking a radio reports a condition to the
     * presenter; unchecking one just disables its input.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton == repeatOccurrences) {
            if (isChecked) {
                createTaskPresenter.onEndRepeatConditionChanged(EndRepeatCondition.Occurrence);
                repeatToDate.setChecked(false);
                occurrencesNumber.setEnabled(true);
                occurrencesNumberContainer.setEnabled(true);
                repeatToDatePickerView.setEnabled(false);
            } else {
                occurrencesNumberContainer.setEnabled(false);
                occurrencesNumber.setEnabled(false);
            }
        } else if (compoundButton == repeatToDate) {
            if (isChecked) {
                createTaskPresenter.onEndRepeatConditionChanged(EndRepeatCondition.Date);
                repeatOccurrences.setChecked(false);
                occurrencesNumber.setEnabled(false);
                occurrencesNumberContainer.setEnabled(false);
                repeatToDatePickerView.setEnabled(true);
            } else {
                repeatToDatePickerView.setEnabled(false);
            }
        }
    }
}
