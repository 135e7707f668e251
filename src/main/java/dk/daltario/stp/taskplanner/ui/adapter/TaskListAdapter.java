/*
 * Backs a list view of tasks, and its count and item lookups read its own tasks field. Unless
 * showUnAssigned is set, tasks with a null or empty employee id are filtered out on construction
 * and on each add. getView reuses row views through a ViewHolder kept in the view's tag. Each row
 * is styled from the task's template, or the default template, using a colour strip and a
 * Glide-loaded icon. The task's status and how soon it starts choose the background and the corner
 * marker. The two corner drawables are static: the first construction loads them and every
 * instance shares them.
 */
package dk.daltario.stp.taskplanner.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import dk.daltario.stp.taskplanner.R;
import dk.daltario.stp.taskplanner.data.entity.Task;
import dk.daltario.stp.taskplanner.data.entity.TaskTemplate;
import dk.daltario.stp.taskplanner.data.entity.TaskUser;
import dk.daltario.stp.taskplanner.data.entity.extension.TaskStatus;
import dk.daltario.stp.taskplanner.utils.DateUtils;
import dk.daltario.stp.taskplanner.utils.FormatUtils;
import dk.daltario.stp.taskplanner.utils.TaskPlannerUtils;
import dk.daltario.stp.taskplanner.utils.UiUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class TaskListAdapter extends ArrayAdapter<Task> {

    /**
     * Static, so the drawable is loaded only once, through the context of the first adapter built,
     * and every instance reuses it.
     */
    private static Drawable unableToDoIcon;
    private static Drawable upcomingIcon;

    private LayoutInflater layoutInflater;
    private List<TaskUser> taskUsers = new ArrayList<>();
    private List<Task> tasks = new ArrayList<>();
    /**
     * Maps template ids to templates. getView looks up each task's template here by its template
     * id.
     */
    private SparseArray<TaskTemplate> templates;
    private int bgColor;

    private boolean showUnAssigned = false;
    private int lineColor = Color.BLACK;

    /**
     * The same data list is handed to the base adapter and kept as tasks. The filter below empties
     * and refills that list in place, so the caller's list loses its unassigned tasks too.
     */
    public TaskListAdapter(Context context, List<Task> data, List<TaskUser> users, boolean showUnassigned, SparseArray<TaskTemplate> templates) {
        super(context, 0, data);
        layoutInflater = LayoutInflater.from(context);
        taskUsers = users;
        tasks = data;
        showUnAssigned = showUnassigned;
        this.templates = templates;
        if (!showUnassigned) {
            removeUnassignedTasks(tasks);
        }

        if (unableToDoIcon == null) {
            unableToDoIcon = ContextCompat.getDrawable(context, R.drawable.top_corner_unable_to_do);
        }
        if (upcomingIcon == null) {
            upcomingIcon = ContextCompat.getDrawable(context, R.drawable.top_corner_upcoming);
        }

        bgColor = ContextCompat.getColor(getContext(), R.color.alternate_row_color_odd);
    }

    /**
     * Hides unassigned tasks and starts with an empty template map. With no templates, every row
     * hides both its icon and its colour strip.
     */
    public TaskListAdapter(Context context, List<Task> data, List<TaskUser> users) {
        this(context, data, users, false, new SparseArray<TaskTemplate>());
    }

    /**
     * Keeps only tasks whose employee id is non-null and non-empty, then clears and refills the
     * same list object. For example, [A with "5", B with null, C with ""] becomes [A]. A null list
     * is left alone.
     */
    private void removeUnassignedTasks(List<Task> tasks) {
        if (tasks != null) {
            List<Task> assignedTasks = new ArrayList<>();
            for (Task t : tasks) {
                if (t.getTaskEmployeeId() != null && !t.getTaskEmployeeId().isEmpty()) {
                    assignedTasks.add(t);
                }
            }

            tasks.clear();
            tasks.addAll(assignedTasks);
        }
    }

    public void clearTasks() {
        if (tasks != null) {
            tasks.clear();
        }
    }

    public void clearUsers() {
        if (taskUsers != null) {
            taskUsers.clear();
        }
    }

    /**
     * The input is copied, so filtering never touches the caller's list. The copy replaces tasks
     * outright, so earlier tasks are dropped and not appended. Nothing here notifies the view of
     * the change.
     */
    public void addAllTasks(List<Task> data) {
        List<Task> tds = new ArrayList<>(data);
        if (!showUnAssigned) {
            removeUnassignedTasks(tds);
        }
        tasks = tds;
    }

    public void addAllUsers(List<TaskUser> data) {
        taskUsers = new ArrayList<>(data);
    }

    /**
     * When unassigned tasks are hidden, the whole list is filtered again after the add. A new task
     * with no employee id is therefore removed straight away.
     */
    public void addTask(Task data) {
        if (tasks != null) {
            tasks.add(data);
        } else {
            tasks = new ArrayList<>();
            tasks.add(data);
        }
        if (!showUnAssigned) {
            removeUnassignedTasks(tasks);
        }
    }

    public void addUser(TaskUser data) {
        if (taskUsers != null) {
            taskUsers.add(data);
        } else {
            taskUsers = new ArrayList<>();
            taskUsers.add(data);
        }
    }

    public void setLineColor(@ColorInt int newColor) {
        lineColor = newColor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        Task task = getItem(position);
        // A fresh row is inflated and its child views are cached in a ViewHolder stored as the
        // tag. Recycled rows read that holder back instead of searching for the views again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_list_item_layout2, null);

            viewHolder.taskView = convertView.findViewById(R.id.parent);
            viewHolder.taskTime = (TextView) convertView.findViewById(R.id.task_time);
            viewHolder.taskUser = (TextView) convertView.findViewById(R.id.task_resident);
            viewHolder.taskTitle = (TextView) convertView.findViewById(R.id.task_title);
            viewHolder.taskTemplateColor = convertView.findViewById(R.id.template_color_indicator);
            viewHolder.topCorner = (AppCompatImageView) convertView.findViewById(R.id.top_corner);
            viewHolder.templateIcon = (AppCompatImageView) convertView.findViewById(R.id.templateIcon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // If the task's template id has no entry, the id from the default_template_id resource is
        // tried. If neither exists, the else branch below hides both the icon and the strip.
        TaskTemplate taskTemplate = templates.get(task.getTemplateId());
        if (taskTemplate == null) {
            taskTemplate = templates.get(convertView.getContext().getResources().getInteger(R.integer.default_template_id));
        }
        if (taskTemplate != null) {
            // color stays 0 when the template colour is missing or fails to parse. The icon tint
            // below treats 0 as no colour, and so does a parsed fully transparent value.
            int color = 0;
            if (!TextUtils.isEmpty(taskTemplate.getTemplateColor())) {
                // Color.parseColor throws on text it cannot read. The catch hides the strip
                // instead of crashing the row.
                try {
                    color = Color.parseColor(taskTemplate.getTemplateColor());
                    viewHolder.taskTemplateColor.setBackgroundColor(color);
                    viewHolder.taskTemplateColor.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    viewHolder.taskTemplateColor.setVisibility(View.GONE);
                }
            } else {
                viewHolder.taskTemplateColor.setVisibility(View.GONE);
            }
            // Every branch sets visibility explicitly, because a recycled row would otherwise keep
            // the icon state of the task it showed before.
            if (!task.getHideTemplateIcon() && !TextUtils.isEmpty(taskTemplate.getTemplateMedia())) {
                viewHolder.templateIcon.setVisibility(View.VISIBLE);

                // The icon is requested at 40 dp by 40 dp, converted to pixels, and fitted inside
                // that box.
                Glide.with(getContext())
                        .load(taskTemplate.getTemplateMedia())
                        .override(UiUtils.convertDipToPixels(getContext(), 40), UiUtils.convertDipToPixels(getContext(), 40))
                        .fitCenter()
                        .into(viewHolder.templateIcon);
                // Done tasks get a grey icon, and other tasks get the template colour. Otherwise
                // the filter is cleared, so a recycled icon does not keep the tint of an earlier
                // row.
                if (task.getTaskStatus() == TaskStatus.DONE) {
                    viewHolder.templateIcon.setColorFilter(Color.GRAY);
                } else if (color != 0) {
                    viewHolder.templateIcon.setColorFilter(color);
                } else {
                    viewHolder.templateIcon.clearColorFilter();
                }
            } else {

                viewHolder.templateIcon.setVisibility(View.GONE);
                convertView.invalidate();
            }

        } else {
            viewHolder.templateIcon.setVisibility(View.GONE);
            viewHolder.taskTemplateColor.setVisibility(View.GONE);
        }
        viewHolder.taskTitle.setText(task.getTaskName());
        viewHolder.taskUser.setText(getResidentLabel(task.getTaskResidentId()));

        viewHolder.taskTime.setText(FormatUtils.formatDate(task.getTaskStartDate(), FormatUtils.DateFormat.HoursMinutes)
                + " - " + FormatUtils.formatDate(task.getTaskEndDate(), FormatUtils.DateFormat.HoursMinutes));
        // The task is stored on the row's root view under the task_tag_id key, so code that has
        // the view can get the task back.
        viewHolder.taskView.setTag(R.integer.task_tag_id, task);
        if (task.getTaskStatus() == TaskStatus.DONE) {
            viewHolder.topCorner.setVisibility(View.GONE);

            viewHolder.taskView.setBackgroundResource(R.drawable.task_background_transparent);
        } else if (task.getTaskStatus() == TaskStatus.UNABLE) {
            viewHolder.topCorner.setBackground(unableToDoIcon);
            viewHolder.topCorner.setVisibility(View.VISIBLE);
            viewHolder.taskView.setBackgroundResource(R.drawable.task_background_white);
        } else {
            viewHolder.taskView.setBackgroundResource(R.drawable.task_background_white);

            // Now is shifted by the default zone's UTC and daylight-saving offset from DateUtils
            // before it is subtracted from the start time. For example, a start of 10:30 against a
            // shifted now of 10:00 gives a dateDiff of 1,800,000 ms.
            long taskStartDate = task.getTaskStartDate().getTime();
            long currentDate = System.currentTimeMillis();
            long dateDiff = taskStartDate - (currentDate +
                    DateUtils.getTimeZoneUTCAndDSTOffset(new Date(currentDate), TimeZone.getDefault()));

            // The row is marked upcoming when dateDiff is at or below the threshold resource. A
            // task whose start has already passed gives a negative dateDiff, so it also gets the
            // upcoming corner until it is done or unable.
            if (dateDiff <= getContext().getResources().getInteger(R.integer.minutes_to_notify_in_millisecond)) {
                viewHolder.topCorner.setBackground(upcomingIcon);
                viewHolder.topCorner.setVisibility(View.VISIBLE);
            } else {
                viewHolder.topCorner.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Two or more residents give the count plus a label, for example [4, 9] gives "2 " and the
     * label. Exactly one resident gives that user's alternate name, or an empty string if the user
     * is not found or has no such name. A null or empty list gives the no-residents label.
     */
    private String getResidentLabel(List<Long> taskResidentId) {
        String name;
        if (taskResidentId != null && taskResidentId.size() > 0) {
            if (taskResidentId.size() > 1) {
                name = String.valueOf(taskResidentId.size() + " " + getContext().getResources().getString(R.string.task_list_amount_residents_label));
            } else {
                TaskUser taskUser = TaskPlannerUtils.findUserById(taskResidentId.get(0), taskUsers);
                name = taskUser != null ? TextUtils.isEmpty(taskUser.getTaskUserAlternateName()) ? "" : taskUser.getTaskUserAlternateName() : "";
            }
        } else {
            name = getContext().getResources().getString(R.string.task_list_no_residents_label);
        }
        return name;
    }

    /**
     * Count, item and position all read the tasks field rather than the base adapter's storage.
     * After addAllTasks replaces that field, the new list is what the rows show.
     */
    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public Task getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public int getPosition(Task item) {
        return tasks.indexOf(item);
    }

    @Override
    public boolean isEmpty() {
        return tasks.isEmpty();
    }

    /**
     * Holds the child views of one row, so getView skips findViewById on recycled rows.
     */
    private class ViewHolder {
        TextView taskTitle;
        TextView taskUser;
        TextView taskTime;
        AppCompatImageView topCorner;
        View taskTemplateColor;
        AppCompatImageView templateIcon;
        View taskView;
    }
}
