package app.util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Which addresses the cinema takes as playable video, and which sites it stops asking. */
public class VideoUrlCheckerTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start();
        server.route("/v/clip.mp4", r -> {
            r.contentType("video/mp4");
            return new byte[]{0, 0};
        });
        server.route("/v/page", r -> {
            r.contentType("text/html");
            return "<html></html>";
        });
        server.route("/v/locked.mp4", r -> {
            r.status(403);
            return StubServer.fail(403, "no");
        });
    }

    @After
    public void stop() {
        server.stop();
    }

    private static Object[] check(String url, boolean sniff) throws InterruptedException {
        BlockingQueue<Object[]> answer = new LinkedBlockingQueue<>();
        VideoUrlChecker.CheckCallback cb = (valid, extra) -> answer.add(new Object[]{valid, extra});
        if (sniff) {
            VideoUrlChecker.sniffVideoUrl(url, cb);
        } else {
            VideoUrlChecker.checkVideoUrl(url, cb);
        }
        return answer.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void videoPassesAPageDoesNotPageRequestsAreSniffedOnceAndARefusingSiteIsBlocked() throws Exception {
        String clip = server.httpUrl() + "/v/clip.mp4";
        Object[] ok = check(clip, false);
        assertEquals(true, ok[0]);
        assertEquals(clip, ok[1]);
        assertEquals(false, check(server.httpUrl() + "/v/page", false)[0]);

        String sniffed = clip + "?sniff=1";
        assertEquals(true, check(sniffed, true)[0]);
        assertNull(check(sniffed, true));
        VideoUrlChecker.reset();
        assertEquals(sniffed, check(sniffed, true)[1]);

        // A blocked host stays blocked, so this part asks under this machine's other name.
        String other = server.httpUrl().replace("127.0.0.1", "localhost");
        assertFalse(VideoUrlChecker.isBlockedHost("localhost"));
        assertEquals(false, check(other + "/v/locked.mp4", false)[0]);
        assertTrue(VideoUrlChecker.isBlockedHost("localhost"));
        assertFalse(VideoUrlChecker.isSupportedPage(other + "/v/page"));
        assertFalse(VideoUrlChecker.isSupportedUrl(other + "/v/clip.mp4"));
        assertTrue(VideoUrlChecker.isSupportedUrl(clip));
        assertTrue(VideoUrlChecker.isSupportedUrl("rtmp://other.example/live"));
    }
}
