/*
 * Fills the two injectable fields of a CreateTaskPresenter from two providers, one supplying a
 * Creator of Task and one supplying the TaskPlannerDataProvider. A caller can build an instance
 * through create and call injectMembers on each presenter. It can also use the static inject
 * methods to set one field at a time.
 */
package dk.daltario.stp.taskplanner.ui.presenter;

import dagger.MembersInjector;

import dk.daltario.stp.taskplanner.data.entity.Creator;
import dk.daltario.stp.taskplanner.data.entity.Task;
import dk.daltario.stp.taskplanner.data.process.TaskPlannerDataProvider;

import javax.inject.Provider;

public final class CreateTaskPresenter_MembersInjector implements MembersInjector<CreateTaskPresenter> {
  private final Provider<Creator<Task>> taskCreatorProvider;

  private final Provider<TaskPlannerDataProvider> taskPlannerDataProvider;

  public CreateTaskPresenter_MembersInjector(
      Provider<Creator<Task>> taskCreatorProvider,
      Provider<TaskPlannerDataProvider> taskPlannerDataProvider) {
    // These checks run only when Java assertions are enabled; otherwise a null provider is stored
    // as given and only surfaces when get() is called on it.
    assert taskCreatorProvider != null;
    this.taskCreatorProvider = taskCreatorProvider;
    assert taskPlannerDataProvider != null;
    this.taskPlannerDataProvider = taskPlannerDataProvider;
  }

  public static MembersInjector<CreateTaskPresenter> create(
      Provider<Creator<Task>> taskCreatorProvider,
      Provider<TaskPlannerDataProvider> taskPlannerDataProvider) {
    return new CreateTaskPresenter_MembersInjector(taskCreatorProvider, taskPlannerDataProvider);
  }

  @Override
  public void injectMembers(CreateTaskPresenter instance) {
    // A null presenter is rejected before either provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection calls get() once per field, so whatever each provider returns at that moment
    // is what the presenter keeps.
    instance.taskCreator = taskCreatorProvider.get();
    instance.taskPlannerDataProvider = taskPlannerDataProvider.get();
  }

  public static void injectTaskCreator(
      CreateTaskPresenter instance, Provider<Creator<Task>> taskCreatorProvider) {
    instance.taskCreator = taskCreatorProvider.get();
  }

  public static void injectTaskPlannerDataProvider(
      CreateTaskPresenter instance, Provider<TaskPlannerDataProvider> taskPlannerDataProvider) {
    instance.taskPlannerDataProvider = taskPlannerDataProvider.get();
  }
}
