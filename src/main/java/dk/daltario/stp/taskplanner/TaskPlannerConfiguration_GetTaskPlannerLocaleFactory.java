/*
 * Hands Dagger the task planner Locale taken from the TaskPlannerConfiguration module, failing on
 * null.
 */
package dk.daltario.stp.taskplanner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Locale;

public final class TaskPlannerConfiguration_GetTaskPlannerLocaleFactory implements Factory<Locale> {
  private final TaskPlannerConfiguration module;

  public TaskPlannerConfiguration_GetTaskPlannerLocaleFactory(TaskPlannerConfiguration module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Locale get() {
    // The Locale comes from the static instance's Builder; it starts as Locale.getDefault(), and
    // build() rejects null.
    return Preconditions.checkNotNull(
        module.getTaskPlannerLocale(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Locale> create(TaskPlannerConfiguration module) {
    return new TaskPlannerConfiguration_GetTaskPlannerLocaleFactory(module);
  }
}
