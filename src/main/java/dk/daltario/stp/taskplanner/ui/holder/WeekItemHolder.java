/*
 * Renders one row of the weekly planner: a header for a single task user followed by seven day
 * columns, each filled with cards for that user's tasks that start on that day. The constructor
 * resolves the row's views and, on first use, loads drawables, colors and layout params into
 * static fields shared by every holder. bindView stores the listeners and the user list, sets the
 * header, tags the add button and rebuilds each column through getTaskListForDayOfWeek and
 * fillContainerWithTasks. onClick uses the tags set during binding to route a tap on the add
 * button to the add listener and a tap on a task card to the task listener.
 */
package dk.daltario.stp.taskplanner.ui.holder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import dk.daltario.stp.taskplanner.R;
import dk.daltario.stp.taskplanner.data.entity.Task;
import dk.daltario.stp.taskplanner.data.entity.TaskTemplate;
import dk.daltario.stp.taskplanner.data.entity.TaskUser;
import dk.daltario.stp.taskplanner.data.entity.extension.TaskStatus;
import dk.daltario.stp.taskplanner.data.entity.extension.TaskUserRole;
import dk.daltario.stp.taskplanner.event.OnTaskAddClickListener;
import dk.daltario.stp.taskplanner.event.TaskPlannerClickListener;
import dk.daltario.stp.taskplanner.utils.DateUtils;
import dk.daltario.stp.taskplanner.utils.FormatUtils;
import dk.daltario.stp.taskplanner.utils.TaskPlannerUtils;
import dk.daltario.stp.taskplanner.utils.UiUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Implements the {@link RecyclerView.ViewHolder} pattern to be used by the RecyclerView adapter in the
 * weekly view, to provide a view which will display a single row containing the
 * tasks of one task user by day of week.
 * It also provides the functionality of adding new task and by that the listener {@link OnTaskAddClickListener}
 * is used to receives information about the task creation for the specific task user etc.
 * In addition, {@link OnTaskAddClickListener#onTaskAdd} is called when the
 * add new task button is pressed.
 */
public class WeekItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Context context;

    private View parentView;

    private View taskUserContainer;

    private ImageView taskUserIcon;

    private TextView taskUserNameTextView;

    private ImageButton addTaskGorUserImageButton;

    private LinearLayout monday, tuesday, wednesday, thursday, friday, saturday, sunday;

    private LayoutInflater layoutInflater;

    /**
     * Role of the users listed by this row's adapter. It is fixed per holder and decides both the
     * add button icon and whether task cards show resident or employee names.
     */
    private TaskUserRole forTaskUserRole;

    /**
     * These static caches are shared by all holders and loaded by whichever constructor runs
     * first. Later holders reuse them whatever context they were given.
     */
    private static Drawable residentIcon;

    private static Drawable employeeIcon;

    /**
     * Zero marks a color as not yet loaded, so a color resource that resolves to 0 is fetched
     * again by every constructor.
     */
    private static int residentColor = 0;

    private static int employeeColor = 0;

    private static int unassignedColor = 0;

    private static Drawable unableToDoIcon;

    private static Drawable upcomingIcon;

    private OnTaskAddClickListener taskAddClickListener;

    private TaskPlannerClickListener listener;

    /**
     * Kept from the latest bindView so that fillContainerWithTasks can turn the user ids on task
     * cards into names.
     */
    private List<TaskUser> taskUserList;

    /**
     * A single instance, filling the day column with a 2dp margin on each side, is passed to every
     * addView of every holder.
     */
    private static LinearLayout.LayoutParams layoutParams;

    public WeekItemHolder(Context context, TaskUserRole forTaskUserRole, View view) {
        super(view);
        this.context = context;
        this.forTaskUserRole = forTaskUserRole;
        this.parentView = view;

        if (unableToDoIcon == null) {
            unableToDoIcon = ContextCompat.getDrawable(context, R.drawable.top_corner_unable_to_do);
        }

        if (upcomingIcon == null) {
            upcomingIcon = ContextCompat.getDrawable(context, R.drawable.top_corner_upcoming);
        }

        if (employeeColor == 0) {
            employeeColor = ContextCompat.getColor(context, R.color.employee_row_color);
        }

        if (residentColor == 0) {
            residentColor = ContextCompat.getColor(context, R.color.resident_row_color);
        }

        if (unassignedColor == 0) {
            unassignedColor = ContextCompat.getColor(context, R.color.un_assigned_row_color);
        }

        if (residentIcon == null) {
            residentIcon = ContextCompat.getDrawable(context, R.drawable.resident_icon);
            // The filter is applied once to the cached drawable, so every holder that shows it
            // gets the same tint.
            residentIcon.setColorFilter(ContextCompat.getColor(context, R.color.user_icon_color), PorterDuff.Mode.MULTIPLY);
        }

        if (employeeIcon == null) {
            employeeIcon = ContextCompat.getDrawable(context, R.drawable.employee_icon);
            employeeIcon.setColorFilter(ContextCompat.getColor(context, R.color.employee_task_planner_color), PorterDuff.Mode.MULTIPLY);
        }

        if (layoutParams == null) {
            layoutParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(UiUtils.convertDipToPixels(context, 2), UiUtils.convertDipToPixels(context, 2), UiUtils.convertDipToPixels(context, 2), UiUtils.convertDipToPixels(context, 2));
        }

        taskUserContainer = parentView.findViewById(R.id.task_user_container);

        taskUserIcon = (ImageView)parentView.findViewById(R.id.task_user_icon);

        taskUserNameTextView = (TextView)parentView.findViewById(R.id.task_user_name);

        addTaskGorUserImageButton = (ImageButton)parentView.findViewById(R.id.task_add_button);
        // The role never changes for a holder, so the add icon is chosen once here rather than on
        // each bind.
        addTaskGorUserImageButton.setImageResource(
                (forTaskUserRole == TaskUserRole.Resident) ? R.drawable.icon_add_task : R.drawable.icon_add_task_blue);

        monday = (LinearLayout)parentView.findViewById(R.id.monday_container);
        tuesday = (LinearLayout)parentView.findViewById(R.id.tuesday_container);
        wednesday = (LinearLayout)parentView.findViewById(R.id.wednesday_container);
        thursday = (LinearLayout)parentView.findViewById(R.id.thursday_container);
        friday = (LinearLayout)parentView.findViewById(R.id.friday_container);
        saturday = (LinearLayout)parentView.findViewById(R.id.saturday_container);
        sunday = (LinearLayout)parentView.findViewById(R.id.sunday_container);

        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Binds local view fields with the data, which will be displayed to the UI.
     *
     * @param currentWeekCalendar - represents the object containing information about
     *                            currently selected week in the weekly view.
     * @param taskUser - represents the object which contains information about the {@link TaskUser}
     *                , which contains information about selected user, like name, image and etc.
     * @param taskList - represents list of {@link Task} to be used to fill the week with appropriate
     *                 data as a task example.
     * @param listener - represents the {@link TaskPlannerClickListener} which will receive information
     *                 about task interactions.
     * @param taskAddClickListener - represents the {@link OnTaskAddClickListener} which will receive information
     *                 about new task creation.
     */
    public void bindView(Calendar currentWeekCalendar,
                         TaskUser taskUser,
                         List<Task> taskList,
                         List<TaskUser> taskUserList,
                         SparseArray<TaskTemplate> templates,
                         TaskPlannerClickListener listener,
                         OnTaskAddClickListener taskAddClickListener) {
        // These assignments must come before the columns are filled, because the task cards read
        // taskUserList and register this holder as their click handler.
        this.taskUserList = taskUserList;
        this.listener = listener;
        this.taskAddClickListener = taskAddClickListener;

        // A placeholder user of either role gets the not-assigned title, white text and the
        // unassigned color, with the icon hidden. Otherwise a non-null user gets the resident or
        // employee icon and color and its alternate name.
        if (TaskPlannerUtils.isEmptyEmployee(taskUser) || TaskPlannerUtils.isEmptyResident(taskUser)) {
            taskUserNameTextView.setText(R.string.task_not_assigned_employee_title);
            taskUserNameTextView.setTextColor(ContextCompat.getColor(context, R.color.white_text_color));
            taskUserContainer.setBackgroundColor(unassignedColor);
            taskUserIcon.setVisibility(View.GONE);
        } else if (taskUser != null) {
            taskUserIcon.setImageDrawable(
                    (taskUser.getTaskUserRole() == TaskUserRole.Resident) ? residentIcon : employeeIcon);
            taskUserContainer.setBackgroundColor((taskUser.getTaskUserRole() == TaskUserRole.Resident) ? residentColor : employeeColor);
            taskUserIcon.setVisibility(View.VISIBLE);
            taskUserNameTextView.setTextColor(ContextCompat.getColor(context, R.color.resident_label_text_color));
            taskUserNameTextView.setText(taskUser.getTaskUserAlternateName());
        }

        addTaskGorUserImageButton.setOnClickListener(this);
        // onClick reads both tags back, so the add listener receives the user and the full task
        // list of whichever row the button was last bound to.
        addTaskGorUserImageButton.setTag(R.integer.task_user_tag_id, taskUser);
        addTaskGorUserImageButton.setTag(R.integer.task_list_for_current_user, taskList);

        // Each call clears and rebuilds one column. getTaskListForDayOfWeek never returns null, so
        // even a day with no tasks is emptied of views left over from a recycled row.
        fillContainerWithTasks(monday, getTaskListForDayOfWeek(currentWeekCalendar, Calendar.MONDAY, taskList), templates);
        fillContainerWithTasks(tuesday, getTaskListForDayOfWeek(currentWeekCalendar, Calendar.TUESDAY, taskList), templates);
        fillContainerWithTasks(wednesday, getTaskListForDayOfWeek(currentWeekCalendar, Calendar.WEDNESDAY, taskList), templates);
        fillContainerWithTasks(thursday, getTaskListForDayOfWeek(currentWeekCalendar, Calendar.THURSDAY, taskList), templates);
        fillContainerWithTasks(friday, getTaskListForDayOfWeek(currentWeekCalendar, Calendar.FRIDAY, taskList), templates);
        fillContainerWithTasks(saturday, getTaskListForDayOfWeek(currentWeekCalendar, Calendar.SATURDAY, taskList), templates);
        fillContainerWithTasks(sunday, getTaskListForDayOfWeek(currentWeekCalendar, Calendar.SUNDAY, taskList), templates);
    }

    /**
     * Rebuilds one day column from scratch. For each task it inflates a card and applies the
     * template color and icon, the other party's names, the time range, a status corner and a
     * background, then appends the card with the shared layoutParams. A null container or list
     * leaves the column untouched.
     */
    private void fillContainerWithTasks(LinearLayout taskContainer, List<Task> taskList, SparseArray<TaskTemplate> templates) {
        if (taskContainer == null || taskList == null) return;

        taskContainer.removeAllViews();

        for (final Task task : taskList) {
            final View root = LayoutInflater.from(context).inflate(R.layout.task_week_day_item_layout, null);
            final View taskView = root.findViewById(R.id.parent);

            final TextView taskTime = (TextView) root.findViewById(R.id.task_time);
            final TextView taskUser = (TextView) root.findViewById(R.id.task_resident);
            final TextView taskTitle = (TextView) root.findViewById(R.id.task_title);
            final View taskTemplateColor =  root.findViewById(R.id.template_color_indicator);
            final AppCompatImageView topCorner = (AppCompatImageView) root.findViewById(R.id.top_corner);

            // The template is looked up by the task's id first, then by the default template id
            // from resources. If neither exists, the color strip is hidden and only the plain name
            // is shown.
            TaskTemplate template = templates.get(task.getTemplateId());
            if (template == null) {
                // fall back to the default template
                template = templates.get(context.getResources().getInteger(R.integer.default_template_id));
            }

            if (template != null) {
                // Stays 0 when the template has no color string or the string fails to parse, and
                // in that case a task that is not done gets an untinted icon.
                int templateColor = 0;
                if (!TextUtils.isEmpty(template.getTemplateColor())) {
                    // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
                    // IllegalArgumentException for anything else, which hides the strip.
                    try {
                        templateColor = Color.parseColor(template.getTemplateColor());
                        taskTemplateColor.setBackgroundColor(templateColor);
                        taskTemplateColor.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        taskTemplateColor.setVisibility(View.GONE);
                    }
                }

                // The anonymous Glide target can capture only effectively final locals, and
                // templateColor is reassigned above, so a final copy is needed.
                final int iconColor = templateColor;

                if (task.getHideTemplateIcon() || TextUtils.isEmpty(template.getTemplateMedia())) {
                    taskTitle.setText(task.getTaskName());
                } else {
                    // The icon loads asynchronously, so until it arrives the title shows the plain
                    // name, and a late result can land on a row that has been rebound.
                    taskTitle.setText(task.getTaskName());
                    // The template media is loaded as an 18dp square, fit-centered, into a
                    // SimpleTarget rather than an ImageView, because the result is drawn inline
                    // within the title text.
                    Glide
                            .with(context)
                            .load(template.getTemplateMedia())
                            .override(UiUtils.convertDipToPixels(context, 18), UiUtils.convertDipToPixels(context, 18))
                            .fitCenter()
                            .into(new SimpleTarget<GlideDrawable>() {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    if (resource != null) {
                                        // An ImageSpan draws its drawable within the drawable's
                                        // bounds, which default to zero size, so they are set to
                                        // the intrinsic size first.
                                        resource.setBounds( 0, 0, resource.getIntrinsicWidth(), resource.getIntrinsicHeight());

                                        // mutate gives this drawable its own state, so the tint
                                        // does not carry over to other uses of the same cached
                                        // image. Done tasks are always gray; other tasks take the
                                        // template color only when one was parsed.
                                        if (task.getTaskStatus() == TaskStatus.DONE) {
                                            resource.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                                        } else if (iconColor != 0) {
                                            resource.mutate().setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
                                        }

                                        ImageSpan imageSpan = new ImageSpan(resource, ImageSpan.ALIGN_BOTTOM);

                                        // The span over range 0 to 1 replaces the first of the two
                                        // leading spaces with the icon, and the second space keeps
                                        // a gap before the name.
                                        SpannableString taskTitleString = new SpannableString("  " + task.getTaskName());
                                        taskTitleString.setSpan(imageSpan, 0, 1, Spannable.SPAN_INTERMEDIATE);

                                        taskTitle.setText(taskTitleString);
                                    }
                                }
                            });
                }
            } else {
                taskTemplateColor.setVisibility(View.GONE);
                taskTitle.setText(task.getTaskName());
            }

            // An employee row lists the task's residents and a resident row lists its employees.
            // When the matching id is null, the label keeps its inflated text.
            if ((forTaskUserRole == TaskUserRole.Employee) && task.getTaskResidentId() != null) { // resident
                taskUser.setText(TaskPlannerUtils.createUserListString(task.getTaskResidentId(), taskUserList));
            } else if ((forTaskUserRole == TaskUserRole.Resident) && task.getTaskEmployeeId() != null) {
                taskUser.setText(TaskPlannerUtils.createUserListString(task.getTaskEmployeeId(), taskUserList));
            }

            // Start and end are each formatted as hours and minutes and joined by " - ".
            taskTime.setText(FormatUtils.formatDate(task.getTaskStartDate(), FormatUtils.DateFormat.HoursMinutes)
                    + " - " +
                    FormatUtils.formatDate(task.getTaskEndDate(), FormatUtils.DateFormat.HoursMinutes));

            // The task is tagged on the card so that onClick can pass it to the listener.
            taskView.setTag(R.integer.task_tag_id, task);
            taskView.setOnClickListener(this);

            // DONE cards get no corner and a transparent background, UNABLE cards show the unable
            // corner, and a card with any other status gets the upcoming corner only when the task
            // starts soon.
            if (task.getTaskStatus() == TaskStatus.DONE) {
                topCorner.setVisibility(View.GONE);
                taskView.setBackgroundResource(R.drawable.task_background_transparent);
            } else if (task.getTaskStatus() == TaskStatus.UNABLE) {
                topCorner.setBackground(unableToDoIcon);
                topCorner.setVisibility(View.VISIBLE);
                taskView.setBackgroundResource(R.drawable.task_background_white);
            } else {
                taskView.setBackgroundResource(R.drawable.task_background_white);

                long time = task.getTaskStartDate().getTime();
                Date now = new Date(System.currentTimeMillis());
                // Before it is compared with the task's start millis, the current time is shifted
                // by the default zone's UTC and DST offset from DateUtils.
                long currentDateInMillis = now.getTime() + DateUtils.getTimeZoneUTCAndDSTOffset(now, TimeZone.getDefault());

                // A start that has already passed gives a negative difference and also shows the
                // upcoming corner. For example, with a threshold of 900000 ms, a task starting in
                // 10 minutes gives 600000, which is below it.
                long millisUntilFinished = time - currentDateInMillis;
                if (millisUntilFinished <= context.getResources()
                        .getInteger(R.integer.minutes_to_notify_in_millisecond)) {
                    topCorner.setBackground(upcomingIcon);
                    topCorner.setVisibility(View.VISIBLE);
                } else {
                    topCorner.setVisibility(View.GONE);
                }
            }

            taskContainer.addView(taskView, layoutParams);
        }
    }

    /**
     * Filters the list of tasks received as a parameter and return only the tasks for the specified
     * day of week.
     *
     * @param currentDate - the current date according to which filtering will be done.
     * @param dayOfWeek - the day of week, which defines which Calendar field should be used to determine date.
     *                  It should be one of {@link java.util.Calendar} values. e.g.
     *                  {@link java.util.Calendar#MONDAY}.
     * @param taskList - list of {@link Task} to be used for filtering.
     *
     * @return list of {@link Task} that were filtered according to the input parameters.
     */
    private List<Task> getTaskListForDayOfWeek(Calendar currentDate, int dayOfWeek, List<Task> taskList) {
        // A null list is treated as empty, so the result is never null.
        if (taskList == null) {
            taskList = new ArrayList<>();
        }

        List<Task> resultTaskList = new ArrayList<>();
        // Working on a clone leaves the caller's week calendar unchanged for the next weekday's
        // call.
        Calendar currentDateWorkingCopy = (Calendar) currentDate.clone();
        // Setting DAY_OF_WEEK moves to that weekday within the same calendar week. Which dates
        // Sunday and Monday fall on therefore depends on the calendar's first day of week.
        currentDateWorkingCopy.set(Calendar.DAY_OF_WEEK, dayOfWeek);

        // Each bound is captured as a Date at once, so later changes to the working copy cannot
        // alter it.
        Date startDate = DateUtils.setTimeToMidnight(currentDateWorkingCopy).getTime();
        Date endDate = DateUtils.setTimeToEndOfTheDay(currentDateWorkingCopy).getTime();

        // Both bounds are inclusive. Once the start is at or after midnight, the end check can
        // fail only for a task whose end lies before its start.
        for (Task task : taskList) {
            // A task is shown on the day it starts, midnight included, even when it runs past the
            // end of that day.
            if ((!task.getTaskStartDate().before(startDate) && (!task.getTaskStartDate().after(endDate)))
                    &&
                (!task.getTaskEndDate().before(startDate))) {
                resultTaskList.add(task);
            }
        }

        return resultTaskList;
    }

    @Override
    public void onClick(View view) {
        // The add button is the only ImageButton that has this holder as its listener. Any other
        // view is a task card carrying its task tag.
        if (view instanceof ImageButton) {
            if (taskAddClickListener != null) {
                // The list tag is cast without a check. It holds the full task list set in
                // bindView, not the subset for one day.
                taskAddClickListener.onTaskAdd((TaskUser)view.getTag(R.integer.task_user_tag_id),
                        (List<Task>)view.getTag(R.integer.task_list_for_current_user),
                        forTaskUserRole);
            }
        } else if (listener != null) {
            Task task = (Task)view.getTag(R.integer.task_tag_id);
            listener.onTaskClick(task);
        }
    }
}
