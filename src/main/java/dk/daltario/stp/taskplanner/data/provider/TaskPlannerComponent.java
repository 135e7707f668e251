/*
 * Declares the Dagger component for the task planner, built from the TaskPlannerConfiguration
 * module. It exposes the data provider, the locale, and the task and task-user creators, and fills
 * CreateTaskPresenter's injected members. DaggerTaskPlannerComponent is its implementation.
 */
package dk.daltario.stp.taskplanner.data.provider;

import dagger.Component;

import dk.daltario.stp.taskplanner.TaskPlannerConfiguration;
import dk.daltario.stp.taskplanner.data.entity.Creator;
import dk.daltario.stp.taskplanner.data.entity.Task;
import dk.daltario.stp.taskplanner.data.entity.TaskUser;
import dk.daltario.stp.taskplanner.data.process.TaskPlannerDataProvider;
import dk.daltario.stp.taskplanner.ui.presenter.CreateTaskPresenter;

import java.util.Locale;

@Component(
        modules = {TaskPlannerConfiguration.class}
)
public interface TaskPlannerComponent {
    TaskPlannerDataProvider getTaskPlannerDataProvider();
    Locale getTaskPlannerLocale();
    Creator<Task> getTaskCreator();
    Creator<TaskUser> getTaskUserCreator();

    // Fills the presenter's injected fields with the task creator and the data provider.
    void inject(CreateTaskPresenter createTaskPresenter);
}
