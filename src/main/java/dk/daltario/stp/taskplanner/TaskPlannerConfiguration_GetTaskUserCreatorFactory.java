/*
 * Supplies Dagger with the Creator<TaskUser> held by the TaskPlannerConfiguration module, asked
 * for again on each get call.
 */
package dk.daltario.stp.taskplanner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import dk.daltario.stp.taskplanner.data.entity.Creator;
import dk.daltario.stp.taskplanner.data.entity.TaskUser;

public final class TaskPlannerConfiguration_GetTaskUserCreatorFactory
    implements Factory<Creator<TaskUser>> {
  private final TaskPlannerConfiguration module;

  public TaskPlannerConfiguration_GetTaskUserCreatorFactory(TaskPlannerConfiguration module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Creator<TaskUser> get() {
    // Builder.build() does not require a task user factory, so when none was set this throws
    // NullPointerException on first injection rather than at build time.
    return Preconditions.checkNotNull(
        module.getTaskUserCreator(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Creator<TaskUser>> create(TaskPlannerConfiguration module) {
    return new TaskPlannerConfiguration_GetTaskUserCreatorFactory(module);
  }
}
