/*
 * Groups tasks under the users they belong to and shows one row per user that has tasks. Each row
 * holds a colored bar, a name, an expand arrow, an optional status indicator and a nested ListView
 * fed by a TaskListAdapter. prepareData rebuilds the grouping maps and the row list from taskList
 * and taskUsers, and every count and bind reads from them, so changes to those lists show only
 * after a notifyDataSetChanged overload runs. The user type decides whether tasks match on
 * resident or employee ids and which placeholder user collects unassigned tasks. Expand state
 * lives in residentViewModeMap, which survives rebuilds, and clicks in the nested lists are
 * forwarded to one external listener.
 */
package dk.daltario.stp.taskplanner.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dk.daltario.stp.taskplanner.R;
import dk.daltario.stp.taskplanner.data.entity.Task;
import dk.daltario.stp.taskplanner.data.entity.TaskTemplate;
import dk.daltario.stp.taskplanner.data.entity.TaskUser;
import dk.daltario.stp.taskplanner.data.entity.extension.TaskStatus;
import dk.daltario.stp.taskplanner.utils.SortUtils;
import dk.daltario.stp.taskplanner.utils.TaskPlannerUtils;
import dk.daltario.stp.taskplanner.utils.UiUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Task list resident adapter.
 */
public class TaskListResidentAdapter extends ArrayAdapter<TaskUser> implements android.widget.AdapterView.OnItemClickListener {

  /**
   * Resident view-mode.
   */
  public enum ResidentViewMode {Collapsed, Expanded}

  /**
   * Chooses the task id field that users are matched on, the placeholder user returned by
   * obtainUser, and in getView whether rows show the status bar and indicator.
   */
  public enum UserType {
    Resident,
    Employee
  }

  /**
   * Resident tasks status.
   */
  public enum ResidentTasksStatus {Done, Progress, Undone}

  /**
   * Holds resident view-mode.
   */
  private Map<TaskUser, ResidentViewMode> residentViewModeMap = new LinkedHashMap<>();

  /**
   * Store task-user relation.
   */
  private Map<TaskUser, List<Task>> taskUserMap = new LinkedHashMap<>();

  /**
   * Store relation between resident and its task(s) status.
   */
  private Map<TaskUser, ResidentTasksStatus> taskResidentStatusMap = new LinkedHashMap<>();

  /**
   * Stores list of residents, that we provide to listview.
   */
  private List<TaskUser> residentsToProcess = new LinkedList<>();

  /**
   * User type.
   */
  private UserType userType = UserType.Resident;

  /**
   * Stores list of tasks.
   */
  private List<Task> taskList;

  /**
   * Stores the list of users.
   */
  private List<TaskUser> taskUsers;

  private LayoutInflater layoutInflater;

  /**
   * Task templates.
   */
  private SparseArray<TaskTemplate> templates;

  /**
   * Click listener.
   */
  private AdapterView.OnItemClickListener onItemClickListener;

  /**
   * Constructs object.
   *
   * @param context      {@link Context}
   * @param taskList     {@link List<Task>}
   * @param taskUserList {@link List<TaskUser>}
   */
  public TaskListResidentAdapter(Context context, List<Task> taskList, List<TaskUser> taskUserList, UserType userType, SparseArray<TaskTemplate> templates) {
    // No backing list is given to super, so ArrayAdapter's own storage stays empty; getCount,
    // getItem, getPosition and isEmpty are overridden to read residentsToProcess instead.
    super(context, 0);
    // Both lists are kept by reference, so clearTasks and clearUsers empty the caller's lists
    // until addAllTasks or addAllUsers swap in copies.
    this.taskList = taskList;
    this.taskUsers = taskUserList;
    this.userType = userType;
    this.templates = templates;
    layoutInflater = LayoutInflater.from(context);
    // The first grouping collapses every row that gets tasks.
    prepareData(false);
  }

  /**
   * Prepares data. Used in constructor or notifyDataSet Changed of adapter to group tasks
   * and put them to the corresponded resident/employee.
   */
  private void prepareData(boolean saveResidentViewStates) {
    // residentViewModeMap is not cleared here, so expand states carry across rebuilds; a user who
    // loses all tasks keeps its entry but gets no row.
    taskUserMap.clear();
    residentsToProcess.clear();
    taskResidentStatusMap.clear();

    // Users form the outer loop and tasks the inner one, so each user's tasks follow taskList
    // order and map keys follow taskUsers order; a task is added under every user it matches.
    for (TaskUser taskUser : taskUsers) {
      for (Task task : taskList) {
        // The placeholder user collects only tasks with a null or empty employee id; if the
        // placeholder is not in taskUsers, such tasks appear under no row.
        if (obtainUser().equals(taskUser) && isTaskNotAssigned(task)) {
          // Handle empty user.
          if (taskUserMap.get(taskUser) == null) {
            taskUserMap.put(taskUser, new LinkedList<Task>());
          }
          taskUserMap.get(taskUser).add(task);

          // With saveResidentViewStates false, each user that receives a task is reset to
          // Collapsed, once per matching task.
          if (!saveResidentViewStates) {
            residentViewModeMap.put(obtainUser(), ResidentViewMode.Collapsed);
          }
        } else if (isTaskContainsUser(task, taskUser) && task.getTaskEmployeeId() != null && !task.getTaskEmployeeId().isEmpty()) {
          if (taskUserMap.get(taskUser) == null) {
            taskUserMap.put(taskUser, new LinkedList<Task>());
          }
          taskUserMap.get(taskUser).add(task);
          if (!saveResidentViewStates) {
            residentViewModeMap.put(taskUser, ResidentViewMode.Collapsed);
          }
        }
      }
    }

    // Collect data about residents tasks statuses.
    for (Map.Entry<TaskUser, List<Task>> entryNew : taskUserMap.entrySet()) {
      // Only NEW counts as undone and only DONE as done; other statuses such as UNABLE count
      // toward neither. Example: 2 DONE and 1 NEW give Progress, 0 DONE and 3 NEW give Undone, and
      // a lone UNABLE task gives Done because no NEW task remains.
      int doneTaskCount = 0;
      int undoneTaskCount = 0;
      for (Task task : entryNew.getValue()) {
        if (task.getTaskStatus() == TaskStatus.DONE) {
          doneTaskCount++;
        } else if (task.getTaskStatus() == TaskStatus.NEW) {
          undoneTaskCount++;
        }
      }

      if (undoneTaskCount == 0) {
        taskResidentStatusMap.put(entryNew.getKey(), ResidentTasksStatus.Done);
      } else if (doneTaskCount != 0) {
        taskResidentStatusMap.put(entryNew.getKey(), ResidentTasksStatus.Progress);
      } else {
        taskResidentStatusMap.put(entryNew.getKey(), ResidentTasksStatus.Undone);
      }
    }

    // Rows are exactly the users that matched at least one task, in taskUsers order.
    this.residentsToProcess.addAll(taskUserMap.keySet());
  }

  /**
   * A null or empty employee id counts as unassigned.
   */
  private boolean isTaskNotAssigned(Task task) {
    return task.getTaskEmployeeId() == null || task.getTaskEmployeeId().isEmpty();
  }

  /**
   * Callers compare the result with equals, so matching relies on TaskUser equality rather than on
   * the same instance.
   */
  private TaskUser obtainUser() {
    return this.userType == UserType.Resident
        ? TaskPlannerUtils.obtainResidentUser()
        : TaskPlannerUtils.obtainEmployeeUser();
  }

  /**
   * Null is not treated as the empty user; the result only picks the name text and color in
   * getView.
   */
  private boolean isEmptyUser(TaskUser user) {
    if (user == null) {
      return false;
    }

    if (this.userType == UserType.Resident) {
      return TaskPlannerUtils.isEmptyResident(user);
    }

    return TaskPlannerUtils.isEmptyEmployee(user);
  }

  private boolean isTaskContainsUser(Task task, TaskUser taskUser) {
    if (task == null || taskUser == null) {
      return false;
    }

    if (userType == UserType.Resident) {
      return task.getTaskResidentId() != null && task.getTaskResidentId().contains(taskUser.getTaskUserId());
    }

    return task.getTaskEmployeeId() != null && task.getTaskEmployeeId().contains(taskUser.getTaskUserId());
  }

  /**
   * Set on item click listener.
   *
   * @param onItemClickListener {@link AdapterView.OnItemClickListener}
   */
  public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
    this.onItemClickListener = onItemClickListener;
  }

  /**
   * Clear tasks.
   */
  public void clearTasks() {
    // Clears in place without regrouping, so rows stay as they were until a notifyDataSetChanged
    // overload runs.
    if (taskList != null) {
      taskList.clear();
    }
  }

  /**
   * Clear users.
   */
  public void clearUsers() {
    if (taskUsers != null) {
      taskUsers.clear();
    }
  }

  /**
   * Add all tasks.
   *
   * @param taskList {@link List}
   */
  public void addAllTasks(List<Task> taskList) {
    // A copy is stored, so later changes to the caller's list do not reach the adapter; nothing is
    // regrouped until notifyDataSetChanged.
    this.taskList = new LinkedList<>(taskList);
  }

  /**
   * Add all users.
   *
   * @param taskUsers {@link List}
   */
  public void addAllUsers(List<TaskUser> taskUsers) {
    this.taskUsers = new LinkedList<>(taskUsers);
  }

  @Override
  public int getCount() {
    return residentsToProcess.size();
  }

  @Override
  public TaskUser getItem(int position) {
    return residentsToProcess.get(position);
  }

  @Override
  public int getPosition(TaskUser item) {
    return residentsToProcess.indexOf(item);
  }

  @Override
  public boolean isEmpty() {
    return residentsToProcess.isEmpty();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final TaskUser resident = residentsToProcess.get(position);
    ViewHolder holder;
    // mutate gives this row a drawable whose state is not shared with other drawables loaded from
    // the same resource.
    Drawable viewOptionDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_keyboard_arrow_right_white_24dp).mutate();

    if (convertView == null) {
      holder = new ViewHolder();
      convertView = layoutInflater.inflate(R.layout.task_list_resident_layout, parent, false);
      holder.residentBar = convertView.findViewById(R.id.resident_bar);
      holder.residentName = (TextView) convertView.findViewById(R.id.resident_name);
      holder.viewOptionIndicator = (ImageView) convertView.findViewById(R.id.view_option_indicator);
      holder.taskStatusIndicator = (ImageView) convertView.findViewById(R.id.task_status_indicator);
      holder.taskList = (ListView) convertView.findViewById(R.id.resident_task_list);
      // Created once per inflated row with the tasks of the row that inflated it; every bind below
      // replaces its users and tasks, since the holder may be reused for another row.
      holder.taskListAdapter = new TaskListAdapter(getContext(), taskUserMap.get(resident), taskUsers, true, templates);
      // This adapter receives nested-list clicks and forwards them in onItemClick.
      holder.taskList.setOnItemClickListener(this);

      // Setup adapter.
      holder.taskList.setAdapter(holder.taskListAdapter);

      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    // Set on every bind, so after recycling a click toggles the mode of the resident now shown.
    final ViewHolder holderTmp = holder;
    // Set on every bind so a recycled row toggles the user it now shows; the click updates the
    // map, arrow and nested list directly without notifying, with 270° marking expanded and 90°
    // collapsed as in the bind below.
    convertView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (residentViewModeMap.get(resident) == ResidentViewMode.Collapsed) {
          residentViewModeMap.put(resident, ResidentViewMode.Expanded);
          holderTmp.viewOptionIndicator.setImageResource(R.drawable.ic_keyboard_arrow_right_white_24dp);
          holderTmp.viewOptionIndicator.setRotation(270f);
          holderTmp.taskList.setVisibility(View.VISIBLE);
        } else {
          residentViewModeMap.put(resident, ResidentViewMode.Collapsed);
          holderTmp.viewOptionIndicator.setImageResource(R.drawable.ic_keyboard_arrow_right_white_24dp);
          holderTmp.viewOptionIndicator.setRotation(90f);
          holderTmp.taskList.setVisibility(View.GONE);
        }
      }
    });

    // Employee-mode starting color; the final value also tints the arrow and becomes the nested
    // list's line color.
    int color = ContextCompat.getColor(getContext(), R.color.employee_task_planner_color);

    if (userType == UserType.Resident) {
      // Resident bar.
      holder.residentBar.setVisibility(View.VISIBLE);

      holder.taskStatusIndicator.setVisibility(View.VISIBLE);

      // Set resident bar color.
      color = ContextCompat.getColor(getContext(), R.color.resident_row_color);

      // In resident mode the placeholder row gets the unassigned color and no status indicator.
      if (obtainUser().equals(resident)) {
        color = ContextCompat.getColor(getContext(), R.color.un_assigned_row_color);
        holder.residentBar.setBackgroundColor(color);
        holder.taskStatusIndicator.setVisibility(View.GONE);
      } else if (taskResidentStatusMap.get(resident) == ResidentTasksStatus.Done) {
        holder.residentBar.setBackgroundColor(color);
        holder.taskStatusIndicator.setBackgroundColor(color);
        holder.taskStatusIndicator.setImageResource(R.drawable.ic_check_circle_white_36dp);
      } else if (taskResidentStatusMap.get(resident) == ResidentTasksStatus.Progress) {
        holder.residentBar.setBackgroundColor(color);
        holder.taskStatusIndicator.setBackgroundResource(R.drawable.circle_white_background);
        holder.taskStatusIndicator.setImageBitmap(drawPieChart(taskUserMap.get(resident)));
      } else if (taskResidentStatusMap.get(resident) == ResidentTasksStatus.Undone) {
        holder.residentBar.setBackgroundColor(color);
        holder.taskStatusIndicator.setBackgroundColor(color);
        holder.taskStatusIndicator.setImageResource(R.drawable.ic_not_interested_white_36dp);
      }
    } else {
      holder.taskStatusIndicator.setVisibility(View.GONE);

      // In employee mode only the placeholder row shows its bar, in the unassigned status color.
      if (obtainUser().equals(resident)) {
        // Setup status un-assigned color.
        color = ContextCompat.getColor(getContext(), R.color.status_un_assigned);

        holder.residentBar.setBackgroundColor(color);
        holder.residentBar.setVisibility(View.VISIBLE);
      } else {
        holder.residentBar.setVisibility(View.GONE);
        // Real employees are forced Expanded on every bind, so a collapse by click lasts only
        // until the row is bound again.
        residentViewModeMap.put(resident, ResidentViewMode.Expanded);
      }
    }

    // Applied on every bind because a recycled row would otherwise keep the previous user's arrow
    // and list visibility.
    if (residentViewModeMap.get(resident) == ResidentViewMode.Expanded) {
      holder.viewOptionIndicator.setImageDrawable(viewOptionDrawable);
      holder.viewOptionIndicator.setRotation(270f);
      holder.taskList.setVisibility(View.VISIBLE);
    } else {
      holder.viewOptionIndicator.setImageDrawable(viewOptionDrawable);
      holder.viewOptionIndicator.setRotation(90f);
      holder.taskList.setVisibility(View.GONE);
    }

    // Colorize arrow.
    holder.viewOptionIndicator.clearColorFilter();
    // The arrow tint matches the bar color chosen above.
    holder.viewOptionIndicator.setColorFilter(color);

    // The empty user is shown with the not-assigned title instead of a name.
    if (isEmptyUser(resident)) {
      holder.residentName.setTextColor(ContextCompat.getColor(getContext(), R.color.white_text_color));
      holder.residentName.setText(R.string.task_not_assigned_resident_title);
    } else {
      holder.residentName.setTextColor(ContextCompat.getColor(getContext(), R.color.resident_text_color));
      holder.residentName.setText(resident.getTaskUserAlternateName());
    }

    holder.taskListAdapter.addAllUsers(taskUsers);
    holder.taskListAdapter.addAllTasks(taskUserMap.get(resident));
    holder.taskListAdapter.setLineColor(color);
    // Must run before the height recalculation below, which measures the refreshed child rows.
    holder.taskListAdapter.notifyDataSetChanged();

    // Refresh child list view height based on all its childes.
    UiUtils.setListViewHeightBasedOnChildren(holder.taskList);

    return convertView;
  }

  private void rotateAnim(View view) {
  }

  /**
   * Draw piechart.
   *
   * @param taskList {@link List<Task>}
   * @return {@link Bitmap}
   */
  public Bitmap drawPieChart(List<Task> taskList) {
    // A 32dp square bitmap using 4 bits per channel.
    Bitmap bitmap = Bitmap.createBitmap(UiUtils.convertDipToPixels(getContext(), 32), UiUtils.convertDipToPixels(getContext(), 32), Bitmap.Config.ARGB_4444);
    Canvas canvas = new Canvas(bitmap);
    // The oval is inset 2 px on each side.
    RectF rectf = new RectF(2, 2, bitmap.getWidth() - 2, bitmap.getHeight() - 2);

    // One equal slice per task; an empty list skips both loops and returns the blank bitmap.
    int j = taskList.size();

    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStyle(Paint.Style.FILL_AND_STROKE);
    paint.setStrokeWidth(1f);

    Paint paintRadial = new Paint();
    paintRadial.setAntiAlias(true);
    paintRadial.setStyle(Paint.Style.STROKE);
    paintRadial.setStyle(Paint.Style.FILL_AND_STROKE);
    paintRadial.setStrokeWidth(3);
    paintRadial.setColor(Color.WHITE);

    float startPoint = 0f;
    // Integer division happens before widening, so r is half the width rounded down and the radial
    // lines reach the bitmap edge, 2 px past the oval.
    double r = bitmap.getWidth() / 2;
    float px = bitmap.getWidth() / 2;
    float py = bitmap.getHeight() / 2;

    // Sort tasks by status
    List<Task> sortedTasks = new ArrayList<>(taskList);
    // Sorting a copy makes equal statuses form contiguous slices without reordering the caller's
    // list.
    SortUtils.sortTasksByStatus(sortedTasks);

    for (int i = 0; i < j; i++) {
      // Statuses other than DONE, UNABLE and NEW fall back to the done color.
      int statusColor = ContextCompat.getColor(getContext(), R.color.status_done);

      if (sortedTasks.get(i).getTaskStatus() == TaskStatus.DONE) {
        statusColor = ContextCompat.getColor(getContext(), R.color.status_done);
      } else if (sortedTasks.get(i).getTaskStatus() == TaskStatus.UNABLE) {
        statusColor = ContextCompat.getColor(getContext(), R.color.status_unable_to_do);
      } else if (sortedTasks.get(i).getTaskStatus() == TaskStatus.NEW) {
        statusColor = ContextCompat.getColor(getContext(), R.color.status_undone);
      }

      paint.setColor(statusColor);

      // Example: 4 tasks give 90° slices starting at 0°, 90°, 180° and 270°, measured clockwise
      // from the 3 o'clock direction.
      float spanAngle = 360f / j;

      canvas.drawArc(rectf, startPoint, spanAngle, true, paint);
      startPoint += spanAngle;
    }

    // Draw radials.
    for (int i = 0; i < j; i++) {
      float spanAngle = 360f / j;
      // After the first loop startPoint is 360, so lines land at 360 + span up to 720, the same
      // slice boundaries modulo 360; with 3 tasks at 480°, 600° and 720°, that is 120°, 240° and
      // 0°.
      startPoint += spanAngle;

      float x1 = px + (float) (Math.cos(Math.toRadians(startPoint)) * r);
      // Adding the sine to y on a y-down canvas turns clockwise, matching drawArc.
      float y1 = py + (float) (Math.sin(Math.toRadians(startPoint)) * r);
      canvas.drawLine(px, py, x1, y1, paintRadial);
    }

    return bitmap;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // parent is the nested ListView and position is within that user's task list, not a row of
    // this adapter.
    if (this.onItemClickListener != null) {
      this.onItemClickListener.onItemClick(parent, view, position, id);
    }
  }

  @Override
  public void notifyDataSetChanged() {
    // Regrouping before super means getCount already reflects the new data when views refresh;
    // this overload collapses all rows.
    prepareData(false);
    super.notifyDataSetChanged();
  }

  public void notifyDataSetChanged(boolean saveResidentViewStates) {
    // Same as notifyDataSetChanged, but passing true keeps the current expand states.
    prepareData(saveResidentViewStates);
    super.notifyDataSetChanged();
  }


  /**
   * View holder.
   */
  private class ViewHolder {
    View residentBar;
    TextView residentName;
    ImageView viewOptionIndicator;
    ImageView taskStatusIndicator;
    ListView taskList;
    /**
     * Lives with the row view and is reused when the row is recycled.
     */
    TaskListAdapter taskListAdapter;
  }

}
