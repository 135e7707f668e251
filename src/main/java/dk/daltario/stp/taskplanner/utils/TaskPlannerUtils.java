/*
 * Gathers static helpers over task and user lists: lookups by id, role and location; display
 * strings built from assigned users; filtered task lists sorted by start time; a recurrence rule
 * check; and a scheduling check that reports failure with a toast. Two placeholder users, one
 * resident and one employee, are created lazily from the configured task user creator and cached
 * in static fields, so every caller shares the same instances. Task ordering is handled by
 * SortUtils and date text by FormatUtils.
 */
package dk.daltario.stp.taskplanner.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import dk.daltario.stp.taskplanner.R;
import dk.daltario.stp.taskplanner.TaskPlannerConfiguration;
import dk.daltario.stp.taskplanner.data.entity.Task;
import dk.daltario.stp.taskplanner.data.entity.TaskUser;
import dk.daltario.stp.taskplanner.data.entity.extension.Frequency;
import dk.daltario.stp.taskplanner.data.entity.extension.TaskUserRole;
import dk.daltario.stp.taskplanner.utils.FormatUtils.DateFormat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class TaskPlannerUtils {

  /**
   * Cached placeholders shared app-wide; each stays null until the configured creator yields an
   * instance.
   */
  private static TaskUser residentUser;
  private static TaskUser employeeUser;

  /**
   * Returns the cached resident placeholder, building it on the first call with id Long.MIN_VALUE
   * and role Resident. With no creator and nothing cached it returns null, and an exception while
   * building returns whatever is cached.
   */
  public static TaskUser obtainResidentUser() {
    try {
      if (TaskPlannerConfiguration.getInstance().getTaskUserCreator() != null || residentUser != null) {
        if (residentUser == null) {
          residentUser = (TaskUser) TaskPlannerConfiguration.getInstance().getTaskUserCreator().create();
          residentUser.setTaskUserId(Long.MIN_VALUE);
          residentUser.setTaskUserRole(TaskUserRole.Resident);
        }
        return residentUser;
      }
    } catch (Exception e) {}
    return residentUser;
  }

  /**
   * Works like obtainResidentUser but uses id Long.MAX_VALUE and role Employee, so the two
   * placeholders never share an id.
   */
  public static TaskUser obtainEmployeeUser() {
    try {
      if (TaskPlannerConfiguration.getInstance().getTaskUserCreator() != null || employeeUser != null) {
        if (employeeUser == null) {
          employeeUser = (TaskUser) TaskPlannerConfiguration.getInstance().getTaskUserCreator().create();
          employeeUser.setTaskUserId(Long.MAX_VALUE);
          employeeUser.setTaskUserRole(TaskUserRole.Employee);
        }
        return employeeUser;
      }
    } catch (Exception e) {}
    return employeeUser;
  }

  /**
   * Matches through the user's equals against the employee placeholder; a null user throws inside
   * the try and yields false.
   */
  public static boolean isEmptyEmployee(TaskUser user) {
    try {return user.equals(TaskPlannerUtils.obtainEmployeeUser());} catch (Exception e) {}
    return false;
  }

  public static boolean isEmptyResident(TaskUser user) {
    try {return user.equals(TaskPlannerUtils.obtainResidentUser());} catch (Exception e) {}
    return false;
  }

  /**
   * Joins the alternate names of the users found for userIds, in userIds order, separated by
   * commas. Ids with no matching user add nothing, and a null or empty alternate name adds an
   * empty string.
   */
  public static String createUserListString(List<Long> userIds, List<TaskUser> users) {
    if (userIds == null || users == null) {
      return "";
    }
    TaskUser user;
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < userIds.size(); i++) {
      user = TaskPlannerUtils.findUserById(userIds.get(i), users);
      if (user != null) {
        result.append(TextUtils.isEmpty(user.getTaskUserAlternateName()) ? "" : user.getTaskUserAlternateName());
        if (i < userIds.size() - 1) {
          result.append(", ");
        }
      }
    }
    return result.toString();
  }

  /**
   * Walks the ids like createUserListString but appends each found user's address as returned,
   * with no emptiness check.
   */
  public static String createUserLocationListString(List<Long> userIds, List<TaskUser> users) {
    if (userIds == null || users == null) {
      return "";
    }
    TaskUser user;
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < userIds.size(); i++) {
      user = TaskPlannerUtils.findUserById(userIds.get(i), users);
      if (user != null) {
        result.append(user.getTaskUserAddress());
        if (i < userIds.size() - 1) {
          result.append(", ");
        }
      }
    }
    return result.toString();
  }

  /**
   * Keeps users whose role is identical to role, in input order; a null role or null list gives a
   * new empty list rather than null.
   */
  public static List<TaskUser> getTaskUsersByRole(TaskUserRole role, List<TaskUser> users) {
    List<TaskUser> result;
    if (role == null || users == null) {
      result = new ArrayList<>();
    } else {
      result = new ArrayList<>();
      for (TaskUser user : users) {
        if (user.getTaskUserRole() == role) {
          result.add(user);
        }
      }
    }
    return result;
  }

  /**
   * The Resident role filters by each task's resident ids; any other role, including null, filters
   * by employee ids. The matches are then sorted by ascending start date.
   */
  public static List<Task> getSortedTaskListForUser(TaskUser user,
                                                    TaskUserRole role, List<Task> taskList) {
    if (user == null || taskList == null) {
      return new ArrayList<>();
    }
    List<Task> result = new ArrayList<>();
    for (Task task : taskList) {
      if (role == TaskUserRole.Resident) {
        if (task.getTaskResidentId() != null && task.getTaskResidentId().contains(user.getTaskUserId())) {
          result.add(task);
        }
      } else {
        if (task.getTaskEmployeeId() != null && task.getTaskEmployeeId().contains(user.getTaskUserId())) {
          result.add(task);
        }
      }
    }
    SortUtils.sortTasks(result);
    return result;
  }

  /**
   * Collects tasks that have no assignee, meaning a null or empty id list, on the side chosen by
   * role, with the same Resident-versus-other split, then sorts them by start date.
   */
  public static List<Task> getSortedEmptyTaskListForUser(List<Task> taskList, TaskUserRole role) {
    if (taskList == null) {
      return new ArrayList<>();
    }
    List<Task> result = new ArrayList<>();
    for (Task task : taskList) {
      if (role == TaskUserRole.Resident) {
        if (task.getTaskResidentId() == null || task.getTaskResidentId().isEmpty()) {
          result.add(task);
        }
      } else {
        if (task.getTaskEmployeeId() == null || task.getTaskEmployeeId().isEmpty()) {
          result.add(task);
        }
      }
    }
    SortUtils.sortTasks(result);
    return result;
  }

  /**
   * Linear search for the first user whose id equals userId by long value, which avoids comparing
   * Long objects by reference; null inputs or no match give null.
   */
  public static TaskUser findUserById(Long userId, List<TaskUser> users) {
    if (userId == null || users == null) {
      return null;
    }
    for (TaskUser user : users) {
      if (user.getTaskUserId().longValue() == userId.longValue()) {
        return user;
      }
    }
    return null;
  }

  /**
   * True when the task has no rule, its frequency is None, or it has a frequency plus an end
   * condition. For example, a set frequency with repeat length 0 and no stop date gives false, and
   * a rule with a null frequency also gives false.
   */
  public static boolean checkRecurrentRule(Task task) {
    return (task.getRecurrentRule() == null) ||
            (Frequency.None == task.getRecurrentRule().getFrequency()) ||
            (task.getRecurrentRule().getFrequency() != null &&
                    (task.getRecurrentRule().getRepeatLength() > 0 || task.getRecurrentRule().getStopDate() != null));
  }

  /**
   * For each assigned employee, rejects the task if another of that employee's tasks overlaps it,
   * or if the day's total exceeds the daily limit. It shows a toast and
   * returns false on the first failure.
   */
  public static boolean checkTheTimeFrame(Context context, Task selectedTask, List<Task> taskList, List<TaskUser> users) {
    // A task with no employees passes without any checks.
    if (selectedTask.getTaskEmployeeId() != null && !selectedTask.getTaskEmployeeId().isEmpty()) {
      for (Long employeeId : selectedTask.getTaskEmployeeId()) {
        // Running total, in milliseconds, of this employee's other tasks that start on the
        // selected task's day.
        long result = 0;
        TaskUser employeeUser = TaskPlannerUtils.findUserById(employeeId, users);
        // Employee ids with no matching user are skipped, so those ids are never checked.
        if (employeeUser != null) {
          // Check if this employeeUser already busy in this time frame
          for (Task task : taskList) {
            // The selected task is excluded by id, so a task being edited does not clash with
            // itself.
            if (!task.getTaskId().equals(selectedTask.getTaskId()) && task.getTaskEmployeeId().contains(employeeId)) {
              // Days are compared by start date only, so a task that starts the day before adds
              // nothing to the total even if it runs into this day.
              if (DateUtils.isSameDay(selectedTask.getTaskStartDate(), task.getTaskStartDate())) {
                result += Math.abs(task.getTaskEndDate().getTime() - task.getTaskStartDate().getTime());
              }
              // Uses strict comparisons, so tasks that only touch at an edge are not flagged.
              if (task.getTaskStartDate().getTime() < selectedTask.getTaskEndDate().getTime() &&
                      task.getTaskEndDate().getTime() > selectedTask.getTaskStartDate().getTime()) {
                Toast.makeText(context,
                        String.format(context.getString(R.string.error_message_already_busy),
                                employeeUser.getTaskUserAlternateName(),
                                FormatUtils.formatDate(selectedTask.getTaskStartDate(), DateFormat.HoursMinutes) + " - " +
                                        FormatUtils.formatDate(selectedTask.getTaskEndDate(), DateFormat.HoursMinutes),
                                FormatUtils.formatDate(selectedTask.getTaskStartDate(), DateFormat.ShortMonthDayYear)),
                        Toast.LENGTH_LONG).show();
                return false;
              } else if (task.getTaskEndDate().getTime() > selectedTask.getTaskStartDate().getTime() &&
                      task.getTaskEndDate().getTime() < selectedTask.getTaskEndDate().getTime()) {
                Toast.makeText(context,
                        String.format(context.getString(R.string.error_message_already_busy),
                                employeeUser.getTaskUserAlternateName(),
                                FormatUtils.formatDate(selectedTask.getTaskStartDate(), DateFormat.HoursMinutes) + " - " +
                                        FormatUtils.formatDate(selectedTask.getTaskEndDate(), DateFormat.HoursMinutes),
                                FormatUtils.formatDate(selectedTask.getTaskStartDate(), DateFormat.ShortMonthDayYear)),
                        Toast.LENGTH_LONG).show();
                return false;
              }
            }
          }
          // Check the limit by hours

          result += Math.abs(selectedTask.getTaskEndDate().getTime() - selectedTask.getTaskStartDate().getTime());
          // Converts the daily limit from hours to milliseconds. Example: a limit of 8 gives
          // 28,800,000; 5 hours already booked plus a 4-hour task gives 32,400,000, which is
          // higher, so a toast is shown and false is returned.
          double result2 = employeeUser.getTaskUserWorkingHoursDayLimit() * 60.0 * 60.0 * 1000.0;
          if (result > result2) {
            Toast.makeText(context,
                    String.format(context.getString(R.string.error_message_exceed_time_limit),
                            employeeUser.getTaskUserAlternateName(),
                            String.valueOf(employeeUser.getTaskUserWorkingHoursDayLimit())),
                    Toast.LENGTH_LONG).show();
            return false;
          }
        }
      }
    }
    return true;
  }

  /**
   * Collects non-empty resident locations and drops duplicates through a HashSet, so the order of
   * the returned list is not defined. It always returns a new list, which is empty for null or
   * empty input.
   */
  public static List<String> fetchDistinctLocations(List<TaskUser> users) {
    Set<String> distinctLocations = new HashSet<>();
    if (users != null && !users.isEmpty()) {
      for (TaskUser user : users) {
        if (TaskUserRole.Resident.equals(user.getTaskUserRole()) && !TextUtils.isEmpty(user.getResidentLocation())) {
          distinctLocations.add(user.getResidentLocation());
        }
      }
      return new ArrayList<>(distinctLocations);
    } else {
      return new ArrayList<>(distinctLocations);
    }
  }

  /**
   * With an empty location or a null or empty list, returns the users argument itself, not a copy.
   * Otherwise returns a new list of residents whose location equals location exactly.
   */
  public static List<TaskUser> findUsersByLocation(String location, List<TaskUser> users) {
    List<TaskUser> result = users;
    if (!TextUtils.isEmpty(location) && users != null && !users.isEmpty()) {
      result = new ArrayList<>();
      for (TaskUser user : users) {
        if (TaskUserRole.Resident == user.getTaskUserRole() && location.equals(user.getResidentLocation())) {
          result.add(user);
        }
      }
    }
    return result;
  }

}
