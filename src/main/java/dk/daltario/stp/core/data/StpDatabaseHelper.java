package dk.daltario.stp.core.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import dk.daltario.stp.core.data.entity.StpBaseEntity;
import dk.daltario.stp.core.data.error.StpDataException;
import dk.daltario.stp.core.data.process.StpBaseDao;
import dk.daltario.stp.core.data.process.impl.StpBaseDaoImpl;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class StpDatabaseHelper extends OrmLiteSqliteOpenHelper {

    /** Class Tag **/
    private static final String TAG = "StpDatabaseHelper";

    /** Singleton instance */
    private static StpDatabaseHelper instance;

    /** Map for entity and dao pairs **/
    private Map<Class<? extends StpBaseEntity>, Class<? extends StpBaseDao>> stpBaseDaoMap;

    /** Storage for constructed and configured Daos **/
    private Map<Class<? extends StpBaseEntity>, StpBaseDao> stpBaseDaoObjectMap;

    /**
     * Returns singleton instance of this Helper class.
     * @param context service's context
     * @return singleton instance of this helper class
     */
    public static synchronized StpDatabaseHelper getInstance(Context context, int databaseVersion, String databaseName) {
        // Only the first call's version and name are used; later arguments are ignored.
        if (instance == null) {
            instance = new StpDatabaseHelper(context, databaseVersion, databaseName);
        }
        return instance;
    }

    /**
     * Creates the helper for the given database name and version.
     * @param context service context
     */
    public StpDatabaseHelper(Context context, int databaseVersion, String databaseName) {
        super(context, databaseName, null, databaseVersion);
    }

    /**
     * Sets the entity-dao pair for the conversion to the database table
     */
    public void add(Class<? extends StpBaseEntity> entity, Class<? extends StpBaseDao> dao) {

        if (stpBaseDaoMap == null) {
            stpBaseDaoMap = new HashMap<>();
        }

        stpBaseDaoMap.put(entity, dao);
    }

    /**
     * Sets all entity-dao pairs for the conversion to the database tables
     */
    public void addAll(Map<Class<? extends StpBaseEntity>, Class<? extends StpBaseDao>> stpEntityDaoMap) {

        if (stpBaseDaoMap == null) {
            stpBaseDaoMap = new HashMap<>();
        }

        // Must run before the database is first opened: onCreate and onUpgrade walk this map and
        // throw a NullPointerException if it was never filled.
        stpBaseDaoMap.putAll(stpEntityDaoMap);
    }

    //--------------------------------------------------------------------
    // OVERRIDE METHODS FROM BASE CLASS (OrmLiteSqliteOpenHelper)
    //--------------------------------------------------------------------

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            // A failure stops the loop, is logged and rethrown, so the database is not marked as
            // created and creation runs again on the next open.
            for (Map.Entry<Class<? extends StpBaseEntity>, Class<? extends StpBaseDao>> entry : stpBaseDaoMap.entrySet()) {
                TableUtils.createTable(connectionSource, entry.getKey());
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not create tables", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Upgrading drops every registered table, ignoring errors for absent tables, and recreates it,
     * so all stored rows are lost on any version change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Map.Entry<Class<? extends StpBaseEntity>, Class<? extends StpBaseDao>> entry : stpBaseDaoMap.entrySet()) {
                TableUtils.dropTable(connectionSource, entry.getKey(), true);
            }
            onCreate(sqLiteDatabase, connectionSource);
        } catch (Exception e) {
            Log.e(TAG, "Could not upgrade tables", e);
        }
    }

    /**
     * Returns a dao for current Entity, created, configured and cached in this database helper
     * @param dataClass entity storage. Usually one of the definitions of the entities, added to the database
     * helper to the tables creation initialization step
     * @param <T> any class, which is an instance or one of 'children' of {@link StpBaseDaoImpl}
     * @return configured Dao for current entity
     */
    @SuppressWarnings("unchecked")
    public synchronized <T extends StpBaseDaoImpl> T getStpDao(Class<? extends StpBaseEntity> dataClass) throws StpDataException {

        StpBaseDaoImpl  stpDao = null;

        if (stpBaseDaoMap == null) {
            throw new StpDataException("Dao/entity not initialized. Please check that you finish configuration process.");
        }

        if (stpBaseDaoObjectMap == null) {
            stpBaseDaoObjectMap = new HashMap<>();
        }

        // Daos are cached per entity class, so each entity gets one dao instance for the helper's
        // lifetime.
        if (stpBaseDaoObjectMap.get(dataClass) != null) {
            stpDao = (StpBaseDaoImpl) stpBaseDaoObjectMap.get(dataClass);
        } else {

            //Dao class
            Class daoClass = stpBaseDaoMap.get(dataClass);

            if (daoClass == null) {
                throw new StpDataException("Dao not found for current entity: "+dataClass+". Please check it.");
            }

            // The dao class needs a public constructor taking exactly (ConnectionSource, Class);
            // any reflection or constructor failure is reported as the same StpDataException and
            // the original cause is dropped.
            try {

                //Dao constructor
                Constructor<? extends StpBaseDaoImpl> daoConstructor =  daoClass.getConstructor(ConnectionSource.class, Class.class);
                //Initiating and caching dao
                stpBaseDaoObjectMap.put(dataClass, daoConstructor.newInstance(this.getConnectionSource(), dataClass));
                //Returning dao
                stpDao = (StpBaseDaoImpl) stpBaseDaoObjectMap.get(dataClass);

            } catch (Exception e) {
                throw new StpDataException("Can't create dao for entity: "+daoClass+". Dao constructor does not match 'super'. Please check the implementation.");
            }
        }

        // Unchecked cast: a caller asking for the wrong dao subtype gets a ClassCastException at
        // its assignment, not here.
        return (T) stpDao;
    }
}
