package dk.daltario.stp.taskplanner;

import android.text.TextUtils;

import dagger.Provides;

import dk.daltario.stp.taskplanner.data.entity.Creator;
import dk.daltario.stp.taskplanner.data.entity.Task;
import dk.daltario.stp.taskplanner.data.entity.TaskUser;
import dk.daltario.stp.taskplanner.data.process.TaskPlannerDataProvider;
import dk.daltario.stp.taskplanner.error.TaskPlannerException;

import java.util.Locale;

/**
 * Dagger module backed by a process-wide singleton; the static instance is replaced on every
 * successful build().
 */
@dagger.Module
public class TaskPlannerConfiguration {
    private static TaskPlannerConfiguration taskPlannerConfiguration;

    private Builder builder;

    private TaskPlannerConfiguration(Builder builder) {
        this.builder = builder;
    }

    /**
     * Get the instance of the configured configuration
     * @return Configuration instance
     * @throws TaskPlannerException If the task planner configuration was not built first.
     */
    public static TaskPlannerConfiguration getInstance() throws TaskPlannerException {
        if (taskPlannerConfiguration == null)
            throw new TaskPlannerException("Task planner configuration not found. Please build it first.");

        return taskPlannerConfiguration;
    }

    @Provides
    public TaskPlannerDataProvider getTaskPlannerDataProvider() {
        // Reads the static instance, not this one, so after a second build() an older module
        // instance returns the newest builder's provider.
        return taskPlannerConfiguration.builder.taskPlannerDataProvider;
    }

    @Provides
    public Locale getTaskPlannerLocale() {
        // Like the data provider, reads the static instance rather than this module's own builder.
        return taskPlannerConfiguration.builder.taskPlannerLocale;
    }

    @Provides
    public Creator<Task> getTaskCreator() {
        // Reads this instance's builder, unlike the provider and locale methods above, which read
        // the static one.
        return builder.taskCreator;
    }

    @Provides
    public Creator<TaskUser> getTaskUserCreator() {
        // build() never checks this factory, so it can be null here and the Dagger factory then
        // throws.
        return builder.taskUserCreator;
    }

    public String getTaskPlannerApiUrl() {
        return builder.taskPlannerApiUrl;
    }

    public static class Builder {
        private TaskPlannerDataProvider taskPlannerDataProvider;
        private Locale taskPlannerLocale;
        private Creator<Task> taskCreator;
        private Creator<TaskUser> taskUserCreator;
        private String taskPlannerApiUrl;

        /**
         * The locale defaults to the device locale, so it is only null if set to null explicitly.
         */
        public Builder() {
            taskPlannerLocale = Locale.getDefault();
        }

        public Builder setTaskPlannerApiUrl(String taskPlannerApiUrl) {
            this.taskPlannerApiUrl = taskPlannerApiUrl;

            return this;
        }

        /**
         * Set the {@link TaskPlannerDataProvider} which will be responsible for
         * getting and updating all data related to tasks.
         * @param taskPlannerDataProvider The task planner data providing class.
         * @return Builder instance.
         */
        public Builder applyTaskPlannerDataProvider(TaskPlannerDataProvider taskPlannerDataProvider) {
            this.taskPlannerDataProvider = taskPlannerDataProvider;
            return this;
        }

        /**
         * Set the locale that the task planner should use as default when displaying data.
         * This will default to the device default locale if not set.
         * @param taskPlannerLocale The locale that the task planner should use as default.
         * @return Builder instance.
         */
        public Builder setTaskPlannerLocale(Locale taskPlannerLocale) {
            this.taskPlannerLocale = taskPlannerLocale;
            return this;
        }

        /**
         * Set a factory for creating new tasks
         * @param taskCreator
         */
        public Builder setTaskFactory( Creator<Task> taskCreator){
            this.taskCreator = taskCreator;
            return this;
        }

        /**
         * Set a factory for creating new task users
         * @param taskUserCreator
         */
        public Builder setTaskUserFactory(Creator<TaskUser> taskUserCreator){
            this.taskUserCreator = taskUserCreator;
            return this;
        }

        /**
         * Checks run in this order, so only the first missing setting is reported; the task user
         * factory is not required.
         */
        public TaskPlannerConfiguration build() throws TaskPlannerException {
            if (taskPlannerDataProvider == null) {
                throw new TaskPlannerException("No data provider attached to the task planner configuration.");
            }

            if (taskPlannerLocale == null) {
                throw new TaskPlannerException("No locale set for the task planner configuration.");
            }

            if (taskCreator == null) {
                throw new TaskPlannerException("No task factory set for the task planner configuration.");
            }

            // Rejects both a null and an empty string.
            if (TextUtils.isEmpty(taskPlannerApiUrl)) {
                throw new TaskPlannerException("No task api url set for task planner configuration");
            }

            // Replaces any earlier instance; getInstance() returns the newest one from now on.
            taskPlannerConfiguration = new TaskPlannerConfiguration(this);

            return taskPlannerConfiguration;
        }
    }
}
