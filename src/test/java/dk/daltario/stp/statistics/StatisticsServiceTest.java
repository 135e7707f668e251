/*
 * Runs the statistics path end to end against a BackendStub. Each test starts a fresh stub and
 * routes the JVM's HTTP through it before initialising Statistics, and @After stops it again.
 * open() plays the service start by hand: Robolectric records the intent that Statistics.next
 * starts instead of running it. The test therefore builds StatisticsService and calls
 * onHandleIntent with that intent on the test thread. Results are read in two places: the
 * statistics array the stub holds, and the row count of the local statistics DAO.
 */
package dk.daltario.stp.statistics;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dk.daltario.stp.statistics.data.model.StatisticRecord;
import dk.daltario.stp.statistics.data.process.DatabaseHelper;
import dk.daltario.stp.stub.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Statistics.next hands a record to StatisticsService, which stores it and posts the stored rows to
 * Api.STATISTIC_URL; that constant host is reached through the backend stand-in's JVM proxy route.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatisticsServiceTest {

    private BackendStub stub;

    @Before
    public void startBackend() throws Exception {
        stub = BackendStub.start(0);
        stub.routeJvmHttp();
        // These init values are the customer, location, device id and user id that
        // recordIsStoredPostedAndRemoved later finds on the posted record.
        Statistics.init(RuntimeEnvironment.getApplication(), "Billund", "home-1", "DK", "device-9", 42L, false);
    }

    @After
    public void stopBackend() {
        stub.stop();
    }

    /**
     * An anonymous StatisticRecord that overrides only event, URL and URL id. The node id passed
     * in becomes the urlId the server reports, which is how the tests tell records apart.
     */
    private static StatisticRecord record(final long nodeId) {
        return new StatisticRecord() {
            public String getEvent() { return "OPEN"; }
            public String getUrl() { return "news/" + nodeId; }
            public long getUrlId() { return nodeId; }
        };
    }

    /** Records one node opening through Statistics and runs the service on the intent it starts. */
    private void open(long nodeId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Statistics.next(app, record(nodeId));
        // getNextStartedService returns the intent recorded by Statistics.next; the next assertion
        // checks it targets StatisticsService before the service is run.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(StatisticsService.class.getName(), intent.getComponent().getClassName());
        // onHandleIntent is called directly and synchronously, so storing and posting have both
        // been attempted by the time open returns.
        Robolectric.buildService(StatisticsService.class, intent).create().get().onHandleIntent(intent);
        Thread.sleep(2); // the millisecond timestamp is the row id
    }

    private long storedRows() throws Exception {
        // A new DatabaseHelper is opened on the same application, so the count reflects what the
        // service left in the shared database.
        return new DatabaseHelper(RuntimeEnvironment.getApplication()).getStatisticElementDao().countOf();
    }

    private JsonArray backendRecords() {
        return stub.state().getAsJsonArray("statistics");
    }

    @Test
    public void recordIsStoredPostedAndRemoved() throws Exception {
        open(7);

        assertEquals(1, backendRecords().size());
        JsonObject held = backendRecords().get(0).getAsJsonObject();
        assertEquals("Billund", held.get("customerName").getAsString());
        assertEquals("home-1", held.get("locationName").getAsString());
        assertEquals("device-9", held.get("deviceId").getAsString());
        assertEquals(42, held.get("userId").getAsLong());
        assertEquals(7, held.get("urlId").getAsLong());
        assertEquals("OPEN", held.get("event").getAsString());
        // Zero rows left means the service deleted the row once the server had accepted it.
        assertEquals(0, storedRows());
    }

    @Test
    public void rowsAreKeptWhenThePostFailsOrTheServerRejectsThem() throws Exception {
        stub.stop(); // the post has nowhere to go
        open(1);
        // With the stub stopped the post cannot succeed, so the row stays stored for a later
        // attempt.
        assertEquals(1, storedRows());

        // The next post resends the kept row; the stand-in refuses the new one (no device id) by its timestamp.
        stub = BackendStub.start(0);
        stub.routeJvmHttp();
        // Re-initialising with an empty device id makes the new record for node 2 the one the
        // server refuses, while the kept row for node 1 still carries device-9.
        Statistics.init(RuntimeEnvironment.getApplication(), "Billund", "home-1", "DK", "", 42L, false);
        open(2);
        // One record on the server, with urlId 1, and one row still stored: the resent row was
        // accepted and removed, and the refused row for node 2 stayed.
        assertEquals(1, backendRecords().size());
        assertEquals(1, backendRecords().get(0).getAsJsonObject().get("urlId").getAsLong());
        assertEquals(1, storedRows());
    }
}
