package dk.daltario.stp.statistics;

import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import dk.daltario.stp.statistics.data.model.StatisticRecord;
import dk.daltario.stp.statistics.data.process.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Statistics.next hands a record to StatisticsService, which stores it and posts the stored rows to
 * Api.STATISTIC_URL; that constant host is reached through the JVM's proxy settings, pointed at a
 * small server here that records each body and answers with the queued status and reply.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatisticsServiceTest {

    private HttpServer server;
    private final List<String> bodies = new ArrayList<>();
    private int status = 200;
    private String reply = "{\"d\":[]}";

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/AWService.asmx/SetStatistic", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; )
                body.write(buffer, 0, n);
            bodies.add(body.toString("UTF-8"));
            byte[] answer = reply.getBytes("UTF-8");
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", server.getAddress().getAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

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
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(StatisticsService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(StatisticsService.class, intent).create().get().onHandleIntent(intent);
        Thread.sleep(2); // the millisecond timestamp is the row id
    }

    private long storedRows() throws Exception {
        return new DatabaseHelper(RuntimeEnvironment.getApplication()).getStatisticElementDao().countOf();
    }

    @Test
    public void recordIsStoredPostedAndRemoved() throws Exception {
        Statistics.init(RuntimeEnvironment.getApplication(), "Billund", "home-1", "DK", "device-9", 42L, false);

        open(7);

        assertEquals(1, bodies.size());
        String body = bodies.get(0);
        assertTrue(body, body.startsWith("{\"statistic\":[{"));
        assertTrue(body, body.contains("\"customerName\":\"Billund\"") && body.contains("\"locationName\":\"home-1\"")
                && body.contains("\"userId\":42") && body.contains("\"urlId\":7") && body.contains("\"event\":\"OPEN\""));
        assertEquals(0, storedRows());
    }

    @Test
    public void rowsAreKeptWhenThePostFailsOrTheServerRejectsThem() throws Exception {
        Statistics.init(RuntimeEnvironment.getApplication(), "Billund", "home-1", "DK", "device-9", 42L, false);

        status = 500;
        open(1);
        assertEquals(1, storedRows());

        // The next post resends the kept row; the server rejects it by its timestamp and takes the new one.
        status = 200;
        String firstTimeStamp = bodies.get(0).replaceAll(".*\"timeStamp\":\"(\\d+)\".*", "$1");
        reply = "{\"d\":[\"" + firstTimeStamp + "\"]}";
        open(2);
        assertTrue(bodies.get(1), bodies.get(1).contains("\"urlId\":1") && bodies.get(1).contains("\"urlId\":2"));
        assertEquals(1, storedRows());

        reply = "{\"d\":[]}";
        open(3);
        assertEquals(0, storedRows());
    }
}
