/*
 * Hands Dagger the TaskPlannerDataProvider through the TaskPlannerConfiguration module and refuses
 * a null provider.
 */
package dk.daltario.stp.taskplanner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import dk.daltario.stp.taskplanner.data.process.TaskPlannerDataProvider;

public final class TaskPlannerConfiguration_GetTaskPlannerDataProviderFactory
    implements Factory<TaskPlannerDataProvider> {
  private final TaskPlannerConfiguration module;

  public TaskPlannerConfiguration_GetTaskPlannerDataProviderFactory(
      TaskPlannerConfiguration module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public TaskPlannerDataProvider get() {
    // getTaskPlannerDataProvider reads the static instance set by the latest build(), not this
    // module's own Builder, so building a second configuration changes what this returns.
    return Preconditions.checkNotNull(
        module.getTaskPlannerDataProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TaskPlannerDataProvider> create(TaskPlannerConfiguration module) {
    return new TaskPlannerConfiguration_GetTaskPlannerDataProviderFactory(module);
  }
}
