/*
 * Receives each StatisticElement sent by Statistics.next, stores it in the local database and,
 * when the network is up, uploads every stored element. As an IntentService it runs onHandleIntent
 * on a worker thread, one intent at a time. Api calls back into requestSuccess or requestFailed on
 * that same thread. On success the rows the server accepted are deleted; on failure nothing is
 * removed, so those rows are sent again with the next event.
 */
package dk.daltario.stp.statistics;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import dk.daltario.stp.statistics.data.model.StatisticElement;
import dk.daltario.stp.statistics.data.process.DatabaseHelper;
import dk.daltario.stp.statistics.data.process.StatisticElementDao;
import dk.daltario.stp.statistics.io.Api;
import dk.daltario.stp.statistics.io.RequestCallback;
import dk.daltario.stp.statistics.io.RequestErrorType;
import dk.daltario.stp.statistics.utils.External;

import java.util.List;

public class StatisticsService extends IntentService implements RequestCallback {

    private static final String TAG = "StatisticsService";

    /**
     * Created in onCreate and used for every DAO lookup.
     */
    private DatabaseHelper databaseHelper;

    public StatisticsService() {
        super("StatisticsService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {

        // If no elements then nothing to do
        if (workIntent == null || workIntent.getExtras() == null || workIntent.getExtras().getParcelable("StatisticElement") == null)
            return;

        StatisticElement element = workIntent.getExtras().getParcelable("StatisticElement");

        // Save the data locally anyway
        saveStatistics(element);

        // Try to send the data to server if internet connection available
        if (External.isNetworkAvailable(this))
            sendStatistics();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        databaseHelper = new DatabaseHelper(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void sendStatistics() {

        try {
            List<StatisticElement> elements = getStatisticElementDao().retrieveElements();
            Api.pushStatistic(this, elements, this);
        } catch (Exception ex) {
            Log.e(TAG, "Can't retrieve elements.");
        }
    }

    private void saveStatistics(StatisticElement element) {
        try {
            getStatisticElementDao().saveElement(element);
        } catch (Exception ex) {
            Log.e(TAG, "Can't save statistics.");
        }
    }

    /**
     * Returns null if the helper is missing or the DAO cannot be built; the callers then throw
     * inside their try blocks, which only log.
     */
    private StatisticElementDao getStatisticElementDao() {
        try {
            if (databaseHelper != null)
                return databaseHelper.getStatisticElementDao();
        } catch (Exception ex) {
            Log.e(TAG, "Can't get statistic dao.");
        }
        return null;
    }

    @Override
    public void requestSuccess(List<String> failedStatistics) {
        Log.i(TAG, "All is ok!");
        try {
            // A non-empty list names the failed elements by timeStamp, and those rows are kept; a
            // null or empty list, as when the reply lacks d, deletes every row.
            if (failedStatistics != null && !failedStatistics.isEmpty()) {
                getStatisticElementDao().deleteExcept(failedStatistics);
            } else {
                getStatisticElementDao().deleteAll();
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void requestFailed(RequestErrorType errorType) {
        Log.i(TAG, "Request failed.");
    }
}
