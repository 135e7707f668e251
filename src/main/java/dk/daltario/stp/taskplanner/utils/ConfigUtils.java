/*
 * Holds the string keys used to store and read the default template and the user, template, task
 * and task-user lists.
 */
package dk.daltario.stp.taskplanner.utils;

public final class ConfigUtils {

  public interface SharedKeys {
    static final String DEFAULT_TEMPLATE = "default_template_key";
    static final String USER_LIST = "user_list_key";
    static final String TEMPLATES_LIST = "templates_list_key";
    static final String TASK_LIST = "task_list_key";
    static final String TASK_USER_LIST = "task_user_list_key";
  }

}
