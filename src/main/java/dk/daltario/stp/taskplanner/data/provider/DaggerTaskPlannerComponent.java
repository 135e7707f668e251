/*
 * Implements TaskPlannerComponent by wiring factory providers from a TaskPlannerConfiguration
 * module. Callers get a Builder, must set a configuration, then call build. The constructor runs
 * initialize, which creates one provider per exposed dependency. It also creates an injector for
 * CreateTaskPresenter that reuses the task-creator and data-provider providers. Every getter and
 * inject call delegates to these, so whether instances are shared depends on the factories.
 */
package dk.daltario.stp.taskplanner.data.provider;

import dagger.MembersInjector;
import dagger.internal.Preconditions;

import dk.daltario.stp.taskplanner.TaskPlannerConfiguration;
import dk.daltario.stp.taskplanner.TaskPlannerConfiguration_GetTaskCreatorFactory;
import dk.daltario.stp.taskplanner.TaskPlannerConfiguration_GetTaskPlannerDataProviderFactory;
import dk.daltario.stp.taskplanner.TaskPlannerConfiguration_GetTaskPlannerLocaleFactory;
import dk.daltario.stp.taskplanner.TaskPlannerConfiguration_GetTaskUserCreatorFactory;
import dk.daltario.stp.taskplanner.data.entity.Creator;
import dk.daltario.stp.taskplanner.data.entity.Task;
import dk.daltario.stp.taskplanner.data.entity.TaskUser;
import dk.daltario.stp.taskplanner.data.process.TaskPlannerDataProvider;
import dk.daltario.stp.taskplanner.ui.presenter.CreateTaskPresenter;
import dk.daltario.stp.taskplanner.ui.presenter.CreateTaskPresenter_MembersInjector;

import java.util.Locale;

import javax.inject.Provider;

public final class DaggerTaskPlannerComponent implements TaskPlannerComponent {
  private Provider<Creator<Task>> getTaskCreatorProvider;

  private Provider<TaskPlannerDataProvider> getTaskPlannerDataProvider;

  private MembersInjector<CreateTaskPresenter> createTaskPresenterMembersInjector;

  private Provider<Locale> getTaskPlannerLocaleProvider;

  private Provider<Creator<TaskUser>> getTaskUserCreatorProvider;

  private DaggerTaskPlannerComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The task-creator and data-provider fields must be assigned before the injector is created,
   * because create receives their current values. Moving them later would pass null references.
   */
  private void initialize(final Builder builder) {

    this.getTaskCreatorProvider =
        TaskPlannerConfiguration_GetTaskCreatorFactory.create(builder.taskPlannerConfiguration);

    this.getTaskPlannerDataProvider =
        TaskPlannerConfiguration_GetTaskPlannerDataProviderFactory.create(
            builder.taskPlannerConfiguration);

    // The presenter's injected fields come from these two providers.
    this.createTaskPresenterMembersInjector =
        CreateTaskPresenter_MembersInjector.create(
            getTaskCreatorProvider, getTaskPlannerDataProvider);

    this.getTaskPlannerLocaleProvider =
        TaskPlannerConfiguration_GetTaskPlannerLocaleFactory.create(
            builder.taskPlannerConfiguration);

    this.getTaskUserCreatorProvider =
        TaskPlannerConfiguration_GetTaskUserCreatorFactory.create(builder.taskPlannerConfiguration);
  }

  @Override
  public void inject(CreateTaskPresenter createTaskPresenter) {
    createTaskPresenterMembersInjector.injectMembers(createTaskPresenter);
  }

  /**
   * Calls the provider's get() on every call, so whether repeated calls return the same instance
   * depends on the factory.
   */
  @Override
  public TaskPlannerDataProvider getTaskPlannerDataProvider() {
    return getTaskPlannerDataProvider.get();
  }

  @Override
  public Locale getTaskPlannerLocale() {
    return getTaskPlannerLocaleProvider.get();
  }

  @Override
  public Creator<Task> getTaskCreator() {
    return getTaskCreatorProvider.get();
  }

  @Override
  public Creator<TaskUser> getTaskUserCreator() {
    return getTaskUserCreatorProvider.get();
  }

  public static final class Builder {
    private TaskPlannerConfiguration taskPlannerConfiguration;

    private Builder() {}

    /**
     * The configuration setter already rejects null, so this check fires only when that setter was
     * never called.
     */
    public TaskPlannerComponent build() {
      if (taskPlannerConfiguration == null) {
        throw new IllegalStateException(
            TaskPlannerConfiguration.class.getCanonicalName() + " must be set");
      }
      return new DaggerTaskPlannerComponent(this);
    }

    public Builder taskPlannerConfiguration(TaskPlannerConfiguration taskPlannerConfiguration) {
      // A null configuration fails here with Dagger's checkNotNull, before any building starts.
      this.taskPlannerConfiguration = Preconditions.checkNotNull(taskPlannerConfiguration);
      return this;
    }
  }
}
