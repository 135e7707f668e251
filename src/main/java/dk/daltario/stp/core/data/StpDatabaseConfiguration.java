package dk.daltario.stp.core.data;

import android.content.Context;

import dk.daltario.stp.core.data.entity.StpBaseEntity;
import dk.daltario.stp.core.data.metadata.StpConfigurationMetaData;
import dk.daltario.stp.core.data.process.StpBaseDao;
import dk.daltario.stp.core.data.process.impl.StpBaseDaoImpl;

import java.util.HashMap;
import java.util.Map;

public class StpDatabaseConfiguration {
    /** Singleton instance of this configuration provider */
    private static StpDatabaseConfiguration databaseConfiguration;

    /** Database helper instance */
    private StpDatabaseHelper stpDatabaseHelper;

    /** Database helper init params */
    private StpConfigurationMetaData metaData;

    /** Map for entity and dao pairs **/
    private Map<Class<? extends StpBaseEntity>, Class<? extends StpBaseDao>> stpBaseDaoMap;

    //Application context
    private Context context;

    /**
     * Private constructor for {@code StpDatabaseConfiguration}
     * @param context android application context
     */
    private StpDatabaseConfiguration(Context context) {
        this.context = context;
    }

    /**
     * This method will return an instance of {@code StpDatabaseConfiguration}.
     * It can be any existing instance (persistent for app. runtime) or newly instantiated object.
     * @param context android application context
     * @return instance of {@code StpDatabaseConfiguration}
     */
    public static StpDatabaseConfiguration getInstance(Context context) {
        // Lazily created on first call and not synchronized; later calls return the existing
        // instance and ignore the context they pass.
        if (databaseConfiguration == null) {
            databaseConfiguration = new StpDatabaseConfiguration(context);
        }

        return databaseConfiguration;
    }

    /**
     * This methods adds an entity-dao pair, which will be registered in the
     * {@code StpDatabaseHelper} on {@link #build()}.
     *
     * @param entityClass dao model class
     * @param daoClass dao class for the model
     * @return link to the {@code StpDatabaseConfiguration}
     */
    public StpDatabaseConfiguration addNewDataModelWithDao(Class<? extends StpBaseEntity> entityClass, Class<? extends StpBaseDao> daoClass) {
        // The map is created on first registration; registering the same entity class again
        // replaces its earlier dao class.
        if (stpBaseDaoMap == null) {
            stpBaseDaoMap = new HashMap<>();
        }

        stpBaseDaoMap.put(entityClass, daoClass);

        // Returns the singleton field rather than this, so chained calls always act on the shared
        // instance.
        return databaseConfiguration;
    }

    /**
     * This methods adds an entity and sets StpBaseDaoImpl as a corresponding Dao manager.
     * Afterwards this pair of classes will be registered in {@code StpDatabaseHelper} on {@link #build()}.
     *
     * @param entityClass dao model class
     * @return link to the {@code StpDatabaseConfiguration}
     */
    public StpDatabaseConfiguration addNewDataModel(Class<? extends StpBaseEntity> entityClass) {
        if (stpBaseDaoMap == null) {
            stpBaseDaoMap = new HashMap<>();
        }

        // Pairs the entity with the generic StpBaseDaoImpl, so getStpDao will construct that class
        // for it.
        stpBaseDaoMap.put(entityClass, StpBaseDaoImpl.class);

        return databaseConfiguration;
    }

    /**
     * Sets the metadata for the database configuration
     * @param metaData database startup parameters
     * @return link to the {@code StpDatabaseConfiguration} instance, which is unique for application process
     */
    public StpDatabaseConfiguration setStpMetaData(StpConfigurationMetaData metaData) {
        this.metaData = metaData;

        return databaseConfiguration;
    }

    /**
     * This method will summarize the configuration and instantiate {@link #stpDatabaseHelper}.
     * It will also add default class pair to the database helper when no pairs were added
     */
    public void build() {

        // setStpMetaData must be called before build, or metaData is null here; the helper is a
        // singleton, so version and name only take effect on the first build.
        stpDatabaseHelper = StpDatabaseHelper.getInstance(context, metaData.getDatabaseVersion(), metaData.getDataBaseName());

        //Default stp translation entity
        if (stpBaseDaoMap == null || stpBaseDaoMap.isEmpty()) {
            // With no registered models the base entity alone is used, so at least one table is
            // always created.
            stpBaseDaoMap = new HashMap<>();
            stpBaseDaoMap.put(StpBaseEntity.class, StpBaseDaoImpl.class);
        }

        //(re)configuring database helper will commit default and on-demand database models
        stpDatabaseHelper.addAll(stpBaseDaoMap);
    }

    /**
     * Method returns a link to the stp database helper
     * this method is synchronized
     * @return link to the stp database helper.
     */
    public synchronized StpDatabaseHelper getStpDatabaseHelper() {
        return stpDatabaseHelper;
    }
}
