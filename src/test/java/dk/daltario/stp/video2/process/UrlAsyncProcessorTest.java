/*
 * Each test builds a Robolectric activity and starts StpVideoComponent.prepare on one page URL. It
 * then waits for the listener's callback by pumping the main looper, and checks the source, stream
 * URL and thumbnail it reports. Before each test a fresh BackendStub starts and takes over the
 * JVM's plain-http proxy settings, and after each test it stops, so every test sees only the
 * seed's videos.
 */
package dk.daltario.stp.video2.process;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

import dk.daltario.stp.stub.backend.BackendStub;
import dk.daltario.stp.video2.StpVideoComponent;
import dk.daltario.stp.video2.entity.VideoEntity;
import dk.daltario.stp.video2.entity.extension.SupportedSource;

import static org.junit.Assert.assertEquals;

/**
 * StpVideoComponent.prepare runs UrlAsyncProcessor on a page URL. What YouTube and Vimeo would
 * answer comes from the backend stand-in (its seed's videos) through the JVM's proxy route.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UrlAsyncProcessorTest {

    private BackendStub stub;

    @Before
    public void startSites() throws IOException {
        // Port 0 binds a free loopback port. routeJvmHttp must come after start because it reads
        // that bound port.
        stub = BackendStub.start(0);
        stub.routeJvmHttp();
    }

    @After
    public void stopSites() {
        // This resets no proxy properties, so the next test's routeJvmHttp call overwrites them.
        stub.stop();
    }

    private static Pair<VideoEntity, SupportedSource> prepare(String url) throws InterruptedException {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The one-slot array lets the anonymous listener hand its result out, since a captured
        // local must be effectively final.
        final Pair<?, ?>[] result = new Pair<?, ?>[1];
        new StpVideoComponent(activity).prepare(activity, new StpVideoComponent.PrepareVideoComponentListener() {
            @Override
            public void onPrepare(Pair<VideoEntity, SupportedSource> pOutput) {
                result[0] = pOutput;
            }
        }, new Video(url));
        // Polls at most 500 times with 10 ms sleeps, about five seconds, and runs queued
        // main-looper tasks each round so a callback posted to the main thread can fire. If none
        // arrives, the result stays null and the caller fails on output.second.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // The cast is unchecked because the slot is typed Pair<?, ?>.
        @SuppressWarnings("unchecked")
        Pair<VideoEntity, SupportedSource> output = (Pair<VideoEntity, SupportedSource>) result[0];
        return output;
    }

    @Test
    public void youTubePageGivesTheWiFiStreamAndHighThumbnail() throws Exception {
        Pair<VideoEntity, SupportedSource> output = prepare("http://www.youtube.com/watch?v=Xy12AbC");
        assertEquals(SupportedSource.YouTube, output.second);
        // Expects the itag 18 stream the stub lists for this seed video, with the stub's separate
        // sig value carried onto the URL as signature.
        assertEquals("http://r1.googlevideo.example/videoplayback?id=Xy12AbC&itag=18&signature=S1G", output.first.getVideoUrl());
        assertEquals("http://img.youtube.com/vi/Xy12AbC/hqdefault.jpg", output.first.getThumbnailUrl());
    }

    @Test
    public void vimeoPageGivesTheMobileFileAndHighThumbnail() throws Exception {
        Pair<VideoEntity, SupportedSource> output = prepare("http://vimeo.com/76979871");
        assertEquals(SupportedSource.Vimeo, output.second);
        // Expects the 270p progressive file and the 960-wide thumbnail from the stub's config for
        // this id.
        assertEquals("http://vod.vimeocdn.example/76979871/270p.mp4", output.first.getVideoUrl());
        assertEquals("http://i.vimeocdn.example/video/76979871_960.jpg", output.first.getThumbnailUrl());
    }

    @Test
    public void otherPageIsUnknownAndKeepsItsUrl() throws Exception {
        Pair<VideoEntity, SupportedSource> output = prepare("http://videos.media.example/watch/clip");
        assertEquals(SupportedSource.Unknown, output.second);
        assertEquals("http://videos.media.example/watch/clip", output.first.getVideoUrl());
        // A host neither site matches leaves the entity's URL as given and its thumbnail unset.
        assertEquals(null, output.first.getThumbnailUrl());
    }

    /**
     * Setters keep whatever the processor writes back, so the tests can read the result from
     * output.first. The id, title and base URL are fixed.
     */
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
