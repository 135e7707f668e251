/*
 * Supplies the Creator<Task> that TaskPlannerConfiguration holds to Dagger: each get call asks the
 * module's getTaskCreator again and rejects a null result.
 */
package dk.daltario.stp.taskplanner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import dk.daltario.stp.taskplanner.data.entity.Creator;
import dk.daltario.stp.taskplanner.data.entity.Task;

public final class TaskPlannerConfiguration_GetTaskCreatorFactory implements Factory<Creator<Task>> {
  private final TaskPlannerConfiguration module;

  public TaskPlannerConfiguration_GetTaskCreatorFactory(TaskPlannerConfiguration module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Creator<Task> get() {
    // The module reads its Builder by reference, so a later setTaskFactory(null) on that Builder
    // makes this throw NullPointerException even though build() checked it.
    return Preconditions.checkNotNull(
        module.getTaskCreator(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Creator<Task>> create(TaskPlannerConfiguration module) {
    return new TaskPlannerConfiguration_GetTaskCreatorFactory(module);
  }
}
