/*
 * Configures the app's shared services when the process starts and exposes them through a static
 * instance. onCreate builds the dependency component, applies a fixed Danish locale and starts
 * crash reporting. It then registers the node and user entity models with their DAOs in the STP
 * database, using the visitor node DAO for visitor builds. After that it builds the task planner
 * configuration, the network layer and the color scheme, in that order. The locale is reapplied on
 * every configuration change, and the current task user is held here as mutable shared state.
 */
package dk.daltario.stp.dialognet;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;

import dk.daltario.stp.core.data.StpDataProvider;
import dk.daltario.stp.core.data.StpDatabaseConfiguration;
import dk.daltario.stp.core.data.StpDatabaseHelper;
import dk.daltario.stp.core.data.entity.StpBaseEntity;
import dk.daltario.stp.core.data.metadata.StpConfigurationMetaData;
import dk.daltario.stp.core.network.NetworkConfig;
import dk.daltario.stp.core.network.NetworkCore;
import dk.daltario.stp.core.utils.ColorManager;
import dk.daltario.stp.core.utils.user.GeneralUserResponse;
import dk.daltario.stp.core.utils.user.UserEntity;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.data.entity.TaskEntity;
import dk.daltario.stp.dialognet.data.entity.TaskUserEntity;
import dk.daltario.stp.dialognet.data.process.NodeDao;
import dk.daltario.stp.dialognet.data.process.NodeDaoVisitors;
import dk.daltario.stp.dialognet.data.process.TaskPlannerDataProviderImpl;
import dk.daltario.stp.dialognet.data.process.UserDao;
import dk.daltario.stp.dialognet.dependency.DaggerIDialogNetDependenciesComponent;
import dk.daltario.stp.dialognet.dependency.IDialogNetDependenciesComponent;
import dk.daltario.stp.dialognet.network.GeneralDataResponse;
import dk.daltario.stp.dialognet.utils.AppConfig;
import dk.daltario.stp.dialognet.utils.AppSettings;
import dk.daltario.stp.taskplanner.TaskPlannerConfiguration;
import dk.daltario.stp.taskplanner.data.entity.Creator;
import dk.daltario.stp.taskplanner.data.entity.Task;
import dk.daltario.stp.taskplanner.data.entity.TaskUser;
import dk.daltario.stp.taskplanner.error.TaskPlannerException;
import dk.daltario.stp.taskplanner.utils.DateUtils;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.wasabeef.takt.Takt;

/**
 * As an StpDataProvider, it hands STP core code the database helper and the entity class that
 * represents a project.
 */
public class DialogNetApplication extends MultiDexApplication implements StpDataProvider{


    /**
     * Access class extension
     */
    private static DialogNetApplication dialogNetApplication;

    /**
     * The fixed da_DK locale is applied at startup and again after each configuration change,
     * overriding whatever locale the device reports.
     */
    private final Locale locale = new Locale("da","DK");

    /**
     * Tag for debugging
     */
    private static final String TAG = "DialogNetApplication";

    /**
     * This is a shared configuration object fetched in onCreate. The helper read from it is only
     * taken after build() has registered the entity models.
     */
    private  StpDatabaseConfiguration stpDatabaseConfiguration;

    /**
     * Provide database operation and access for all application entity model
     */
    private StpDatabaseHelper stpDatabaseHelper;


    /**
     *  TaskPlanner configuration preference. Contain all customize changes
     */
    private TaskPlannerConfiguration taskPlannerConfiguration;

    /**
     * The task user stays null until setTaskUser is called. Nothing in this class assigns it.
     */
    private TaskUserEntity taskUser;


    /**
     * Dependencies preference. Contain some dependencies which handle some methods
     */
    private IDialogNetDependenciesComponent dependenciesProvider;

    /**
     * The instance is stored as soon as the system constructs the application, so getInstance is
     * usable before onCreate runs.
     */
    public DialogNetApplication() {
        dialogNetApplication = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The component is built first, so getDependenciesProvider returns a non-null component
        // for any code that runs later.
        dependenciesProvider = DaggerIDialogNetDependenciesComponent.builder().build();
        // This also sets Locale.getDefault, so the task planner configuration built further down
        // receives da_DK as its locale.
        updateLanguageLocale(new Configuration(), locale);
        // init crashlytics
        final Crashlytics crashlyticsKit = new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(BuildConfig.DEBUG).build()).build();
        // The crash reporting core is disabled when BuildConfig.DEBUG is true, so only non-debug
        // builds report crashes.
        Fabric.with(this, crashlyticsKit);
        dialogNetApplication = this;
        stpDatabaseConfiguration = StpDatabaseConfiguration.getInstance(this);
        final int DATABASE_VERSION = AppConfig.getInstance().getDatabaseVersionNumber();
        final String DATABASE_NAME = AppConfig.getInstance().getDatabaseName();
        // The if and else each govern one whole chained statement. Both branches register UserDao
        // for users, but node data uses NodeDaoVisitors in visitor builds and NodeDao otherwise.
        if(!AppConfig.getInstance().isVisitorApp())
        stpDatabaseConfiguration
                .setStpMetaData(new StpConfigurationMetaData(DATABASE_VERSION, DATABASE_NAME))
                .addNewDataModelWithDao(NodeEntity.class, NodeDao.class)
                .addNewDataModelWithDao(UserEntity.class, UserDao.class)
                .build();
        else
            stpDatabaseConfiguration
                    .setStpMetaData(new StpConfigurationMetaData(DATABASE_VERSION, DATABASE_NAME))
                    .addNewDataModelWithDao(NodeEntity.class, NodeDaoVisitors.class)
                    .addNewDataModelWithDao(UserEntity.class, UserDao.class)
                    .build();
        // The helper must be read after build(), because getStpDatabaseHelper returns this field
        // to STP core code.
        stpDatabaseHelper = stpDatabaseConfiguration.getStpDatabaseHelper();
        setupTaskPlannerConfiguration();
        setupNetworkService();
        setupColorScheme(ContextCompat.getColor(this, R.color.default_application_color));
    }

    @Override
    public void onTerminate() {
        // Takt.finish stops the Takt frame monitor before the application shuts down.
        Takt.finish();
        super.onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The fixed locale is laid over the new configuration, so a system language change does
        // not move the app away from da_DK.
        updateLanguageLocale(newConfig, locale);
    }

    /**
     * The builder gets the API URL from AppSettings, a data provider, the default locale, and
     * factories the planner uses to create and copy tasks and task users. Any exception is logged
     * and swallowed, which leaves taskPlannerConfiguration null, so getTaskPlannerConfiguration
     * can return null.
     */
    private void setupTaskPlannerConfiguration() {
        TaskPlannerConfiguration.Builder taskPlannerConfigurationBuilder = new TaskPlannerConfiguration.Builder();
        try {
            taskPlannerConfigurationBuilder
                    .setTaskPlannerApiUrl(AppSettings.getInstance().getTaskPlannerApiUrl())
                    .applyTaskPlannerDataProvider(new TaskPlannerDataProviderImpl())
                    .setTaskPlannerLocale(Locale.getDefault())
                    .setTaskFactory(new Creator<Task>() {
                        @Override
                        public Task create() {
                            // A new task starts and ends at the current time from DateUtils, which
                            // gives a zero-length range until it is edited.
                            final TaskEntity taskEntity = new TaskEntity();
                            taskEntity.setTaskStartDate(DateUtils.getCalendarInstance().getTime());
                            taskEntity.setTaskEndDate(DateUtils.getCalendarInstance().getTime());
                            return taskEntity;
                        }

                        @Override
                        public Task copy(Task task) throws TaskPlannerException {
                            return new TaskEntity(task);
                        }
                    })
                    .setTaskUserFactory(new Creator<TaskUser>() {
                        @Override
                        public TaskUser create() {
                            return new TaskUserEntity();
                        }
                    });
            taskPlannerConfiguration = taskPlannerConfigurationBuilder.build();
        } catch (Exception e) {
            Log.e(TAG, "Can't build configuration", e);
        }
    }

    /**
     * The JVM default locale is set first. The given configuration is then copied, so the caller's
     * object is not changed. The locale is set on the copy, and the copy is pushed into the base
     * context's resources.
     */
    private void updateLanguageLocale(Configuration config, Locale locale) {
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(config);
        setLocale(configuration, locale);
        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
    }

    @SuppressLint("NewApi")
    private void setLocale(Configuration configuration, Locale locale) {
        // Above JELLY_BEAN, that is API 17 and up, setLocale is called. On older releases the
        // public locale field is assigned directly. SuppressLint silences the API-level warning
        // for the newer call.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
    }

    /**
     * Setup and update network configuration variables which needed for network communication
     */
    private void setupNetworkService() {
        // The URL values go into NetworkConfig's request map under the keys baseUrl and
        // stp_api_version.
        Map<String, String> urlMap = new HashMap<>();
        urlMap.put("baseUrl", AppSettings.getInstance().getBaseUrl());
        urlMap.put("stp_api_version", AppSettings.getInstance().getApiVersion());
        // The context goes into a NetworkConfig instance, while the map, the response models and
        // the visitor flag are set as static values. NetworkCore.init takes the instance only
        // after all of those are set.
        NetworkConfig networkConfig = new NetworkConfig(this);
        NetworkConfig.setRequestMap(urlMap);
        NetworkConfig.setUserModel(GeneralUserResponse.class);
        NetworkConfig.setDataModel(GeneralDataResponse.class);
        NetworkConfig.setIsVisitorApp(AppConfig.getInstance().isVisitorApp());
        NetworkCore.init(networkConfig);
    }

    private void setupColorScheme(int defaultApplicationColor) {
        // ColorManager is initialised with the default color resource.
        // CatalogEntity.getCatalogColor later resolves colors through it.
        ColorManager.init(defaultApplicationColor);
    }

    /**
     * Returns null if called before onCreate has built the component.
     */
    public static IDialogNetDependenciesComponent getDependenciesProvider() {
        return getInstance().dependenciesProvider;
    }

    @Override
    public StpDatabaseHelper getStpDatabaseHelper() {
        return stpDatabaseHelper;
    }

    @Override
    public Class<? extends StpBaseEntity> getStpProjectEntity() {
        // NodeEntity is the class reported to STP core as the project entity.
        return NodeEntity.class;
    }

    /**
     * Returns null only if no application instance has been constructed yet.
     */
    public static DialogNetApplication getInstance() {
        return dialogNetApplication;
    }

    public TaskUserEntity getTaskUser() {
        return taskUser;
    }

    public void setTaskUser(TaskUserEntity taskUser) {
        this.taskUser = taskUser;
    }

    public TaskPlannerConfiguration getTaskPlannerConfiguration() {
        return taskPlannerConfiguration;
    }

}
