/*
 * Provides comparators for users by sort order and for tasks by start time or status, plus
 * null-tolerant helpers that sort lists in place. Collections.sort is stable, so sorting by start
 * time and then by status rank leaves tasks of equal rank in start order.
 */
package dk.daltario.stp.taskplanner.utils;

import dk.daltario.stp.taskplanner.data.entity.Task;
import dk.daltario.stp.taskplanner.data.entity.TaskUser;
import dk.daltario.stp.taskplanner.data.entity.extension.TaskStatus;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class SortUtils {

  /**
   * Orders users by ascending sort order, so smaller values come first.
   */
  public static Comparator<TaskUser> userListComparator = new Comparator<TaskUser>() {

    @Override
    public int compare(TaskUser lhs, TaskUser rhs) {
      return lhs.getTaskUserSortOrder() - rhs.getTaskUserSortOrder();
    }

    @Override
    public boolean equals(Object object) {
      return false;
    }

  };

  public static Comparator<Task> taskListComparator = new Comparator<Task>() {

    @Override
    public int compare(Task lhs, Task rhs) {
      // The long difference is mapped to -1, 0 or 1 rather than cast to int, because a cast could
      // drop high bits and flip the sign for dates far apart.
      long diff = lhs.getTaskStartDate().getTime() - rhs.getTaskStartDate().getTime();
      return diff > 0 ? 1 : diff < 0 ? -1 : 0;
    }

    @Override
    public boolean equals(Object object) {
      return false;
    }

  };

  public static Comparator<Task> taskStatusListComparator = new Comparator<Task>() {

    @Override
    public int compare(Task lhs, Task rhs) {
      // Places DONE tasks after tasks in any other status.
      return lhs.getTaskStatus() == TaskStatus.DONE && rhs.getTaskStatus() != TaskStatus.DONE ? 1 :
              lhs.getTaskStatus() != TaskStatus.DONE && rhs.getTaskStatus() == TaskStatus.DONE ? -1 :
                      lhs.getTaskStatus() == TaskStatus.DONE && rhs.getTaskStatus() == TaskStatus.DONE ? 0 : -1;
    }

    @Override
    public boolean equals(Object object) {
      return false;
    }

  };

  public static Comparator<Task> taskStatusRankComparator = new Comparator<Task>() {

    @Override
    public int compare(Task lhs, Task rhs) {
      // Ranks NEW as 0, UNABLE as 5 and DONE as 10, and any other status also counts as 0.
      // Example: NEW against DONE gives 0 - 10 = -10, so NEW sorts first.
      int lValue = 0, rValue = 0;
      if (lhs.getTaskStatus() == TaskStatus.DONE) {
        lValue = 10;
      } else if (lhs.getTaskStatus() == TaskStatus.UNABLE) {
        lValue = 5;
      } else if (lhs.getTaskStatus() == TaskStatus.NEW) {
        lValue = 0;
      }
      if (rhs.getTaskStatus() == TaskStatus.DONE) {
        rValue = 10;
      } else if (rhs.getTaskStatus() == TaskStatus.UNABLE) {
        rValue = 5;
      } else if (rhs.getTaskStatus() == TaskStatus.NEW) {
        rValue = 0;
      }
      return lValue - rValue;
    }

    @Override
    public boolean equals(Object object) {
      return false;
    }


  };

  /**
   * Null lists are ignored; otherwise the list is reordered in place.
   */
  public static void sortTaskUsers(final List<TaskUser> userListToSort) {
    if (userListToSort != null) {
      Collections.sort(userListToSort, userListComparator);
    }
  }

  public static void sortTasks(final List<Task> taskListToSort) {
    if (taskListToSort != null) {
      Collections.sort(taskListToSort, taskListComparator);
    }
  }

  /**
   * Uses the rank comparator, not taskStatusListComparator, giving the order NEW, UNABLE, DONE.
   */
  public static void sortTasksByStatus(final List<Task> taskListToSort) {
    if (taskListToSort != null) {
      Collections.sort(taskListToSort, taskStatusRankComparator);
    }
  }

}
