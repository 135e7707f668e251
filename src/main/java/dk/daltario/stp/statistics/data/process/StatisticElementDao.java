/*
 * ORMLite DAO over the StatisticElement table, keyed by a String id, which StatisticsService uses
 * to queue elements locally until the server accepts them. Each method catches its own SQL errors
 * and logs them instead of throwing, so on failure callers see an empty list or an unchanged
 * table. The batch methods wrap repeated single saves or deletes in callBatchTasks.
 */
package dk.daltario.stp.statistics.data.process;

import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.support.ConnectionSource;

import dk.daltario.stp.statistics.data.model.StatisticElement;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class StatisticElementDao extends BaseDaoImpl<StatisticElement, String> {

    private static final String TAG = "StatisticElementDao";

    protected StatisticElementDao(ConnectionSource connectionSource, Class<StatisticElement> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Starts with an empty list, so a failed query returns empty rather than null.
     */
    public List<StatisticElement> retrieveElements() {
        List<StatisticElement> elements = new ArrayList<>();
        try {
            elements = this.queryForAll();
        } catch (Exception ex) {
            Log.e(TAG, "Can't retrieve elements from db.");
        }
        return elements;
    }

    public void saveElement(StatisticElement element) {
        try {
            // Inserts a new row or updates the row with the same id.
            this.createOrUpdate(element);
        } catch (SQLException e) {
            Log.e(TAG, "Can't insert record in db.");
        }
    }

    public void deleteElement(StatisticElement element) {
        try {
            this.delete(element);
        } catch (SQLException e) {
            Log.e(TAG, "Can't delete record from db.");
        }
    }

    public void saveElements(final List<StatisticElement> elements) {
        try {
            // saveElement catches errors for each element, so one bad element does not stop the
            // rest of the batch.
            callBatchTasks(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    for (StatisticElement element : elements) {
                        saveElement(element);
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            Log.e(TAG, "Can't insert records in db.");
        }
    }

    /**
     * Keeps only rows whose timeStamp appears in ids: with ids ["10", "20"] and stored timeStamps
     * 10, 20 and 30, only the row at 30 is deleted.
     */
    public void deleteExcept(List<String> ids) {

        DeleteBuilder<StatisticElement, String> deleteBuilder = this.deleteBuilder();

        try {
            deleteBuilder.where().notIn("timeStamp", ids);
            PreparedDelete<StatisticElement> preparedDelete = deleteBuilder.prepare();
            this.delete(preparedDelete);
        } catch (Exception ex) {
            Log.e(TAG, "Can't delete non failed elements.");
        }
    }

    public void deleteElements(final List<StatisticElement> statisticElements) {
        try {
            callBatchTasks(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    for (StatisticElement element : statisticElements) {
                        deleteElement(element);
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            Log.e(TAG, "Can't delete records from db.");
        }
    }

    public void deleteAll() {
        DeleteBuilder<StatisticElement, String> deleteBuilder = this.deleteBuilder();

        try {
            // Deletes each row whose timeStamp differs from the empty string; in SQL a null
            // timeStamp does not match this condition either.
            deleteBuilder.where().ne("timeStamp", "");
            PreparedDelete<StatisticElement> preparedDelete = deleteBuilder.prepare();
            this.delete(preparedDelete);
        } catch (Exception ex) {
            Log.e(TAG, "Can't delete non failed elements.");
        }
    }
}
