/*
 * Opens statistics.db through ORMLite, creates the StatisticElement table on first open and hands
 * out one cached DAO for it. Creation and upgrade errors are logged rather than thrown, so callers
 * only learn of a missing table when they use the DAO.
 */
package dk.daltario.stp.statistics.data.process;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import dk.daltario.stp.statistics.data.model.StatisticElement;

import java.sql.SQLException;

/**
 * The statistics' own database, apart from the app's; a version change drops the stored rows.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "DatabaseHelper";
    private static final String DATABASE_NAME = "statistics.db";
    /**
     * Raising this makes onUpgrade drop and recreate the table.
     */
    private static final int DATABASE_VERSION = 1;

    private StatisticElementDao statisticElementDao;

    public DatabaseHelper(Context context) {
        // A null cursor factory leaves SQLite's default in place.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, StatisticElement.class);
        } catch (SQLException e) {
            Log.e(TAG, "Could not create table", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true argument ignores errors from dropping, so a missing table does not stop the
            // table from being created again.
            TableUtils.dropTable(connectionSource, StatisticElement.class, true);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            Log.e(TAG, "Could not upgrade table", e);
        }
    }

    /**
     * Built here rather than by DaoManager, since the dao's constructor is protected.
     */
    public synchronized StatisticElementDao getStatisticElementDao() throws SQLException {
        // Synchronized so that concurrent first calls share a single DAO instance.
        if (statisticElementDao == null)
            statisticElementDao = new StatisticElementDao(getConnectionSource(), StatisticElement.class);
        return statisticElementDao;
    }
}
