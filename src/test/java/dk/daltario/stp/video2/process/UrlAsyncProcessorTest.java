package dk.daltario.stp.video2.process;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;

import dk.daltario.stp.video2.StpVideoComponent;
import dk.daltario.stp.video2.entity.VideoEntity;
import dk.daltario.stp.video2.entity.extension.SupportedSource;

import static org.junit.Assert.assertEquals;

/**
 * StpVideoComponent.prepare runs UrlAsyncProcessor on a page URL. What YouTube and Vimeo would
 * answer comes from a local server that the JVM's http.proxyHost/http.proxyPort point at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UrlAsyncProcessorTest {

    private HttpServer server;

    @Before
    public void startSites() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String body = "<html></html>";
                if (path.equals("/get_video_info")) {
                    body = "status=ok&fmt_list=" + enc("22/1280x720/9/0/115,18/640x360/9/0/115")
                            + "&url_encoded_fmt_stream_map=" + enc("itag=22&url=" + enc("http://r1.media.example/v22")
                            + ",itag=18&url=" + enc("http://r1.media.example/v18?id=1") + "&sig=S1G");
                } else if (path.equals("/video/76979871/config")) {
                    body = "{\"request\":{\"files\":{\"progressive\":[{\"quality\":\"720p\",\"url\":\"http://vod.media.example/720.mp4\"},"
                            + "{\"quality\":\"270p\",\"url\":\"http://vod.media.example/270.mp4\"}]}},"
                            + "\"video\":{\"thumbs\":{\"640\":\"http://i.media.example/640.jpg\",\"960\":\"http://i.media.example/960.jpg\"}}}";
                }
                byte[] bytes = body.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        server.start();
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopSites() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static Pair<VideoEntity, SupportedSource> prepare(String url) throws InterruptedException {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final Pair<?, ?>[] result = new Pair<?, ?>[1];
        new StpVideoComponent(activity).prepare(activity, new StpVideoComponent.PrepareVideoComponentListener() {
            @Override
            public void onPrepare(Pair<VideoEntity, SupportedSource> pOutput) {
                result[0] = pOutput;
            }
        }, new Video(url));
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        @SuppressWarnings("unchecked")
        Pair<VideoEntity, SupportedSource> output = (Pair<VideoEntity, SupportedSource>) result[0];
        return output;
    }

    @Test
    public void youTubePageGivesTheWiFiStreamAndHighThumbnail() throws Exception {
        Pair<VideoEntity, SupportedSource> output = prepare("http://www.youtube.com/watch?v=Xy12AbC");
        assertEquals(SupportedSource.YouTube, output.second);
        assertEquals("http://r1.media.example/v18?id=1&signature=S1G", output.first.getVideoUrl());
        assertEquals("http://img.youtube.com/vi/Xy12AbC/hqdefault.jpg", output.first.getThumbnailUrl());
    }

    @Test
    public void vimeoPageGivesTheMobileFileAndHighThumbnail() throws Exception {
        Pair<VideoEntity, SupportedSource> output = prepare("http://vimeo.com/76979871");
        assertEquals(SupportedSource.Vimeo, output.second);
        assertEquals("http://vod.media.example/270.mp4", output.first.getVideoUrl());
        assertEquals("http://i.media.example/960.jpg", output.first.getThumbnailUrl());
    }

    @Test
    public void otherPageIsUnknownAndKeepsItsUrl() throws Exception {
        Pair<VideoEntity, SupportedSource> output = prepare("http://videos.media.example/watch/clip");
        assertEquals(SupportedSource.Unknown, output.second);
        assertEquals("http://videos.media.example/watch/clip", output.first.getVideoUrl());
        assertEquals(null, output.first.getThumbnailUrl());
    }

    private static class Video implements VideoEntity {
        private String videoUrl;
        private String thumbnailUrl;

        Video(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        @Override public Long getId() { return 1L; }
        @Override public String getVideoUrl() { return videoUrl; }
        @Override public void setVideoUrl(String pVideoUrl) { videoUrl = pVideoUrl; }
        @Override public String getThumbnailUrl() { return thumbnailUrl; }
        @Override public void setThumbnailUrl(String pThumbnailUrl) { thumbnailUrl = pThumbnailUrl; }
        @Override public String getVideoTitle() { return "Clip"; }
        @Override public String getBaseApplicationUrl() { return null; }
    }
}
