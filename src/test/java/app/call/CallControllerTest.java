package app.call;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** A 1:1 call without auto-reconnect tells its screen when the connection drops, as a time-out. */
public class CallControllerTest {
    @Test
    public void droppedConnectionIsReportedAsTimeout() {
        List<String> seen = new ArrayList<>();
        CallController controller = new CallController();
        controller.setListener(new CallEventListener() {
            @Override public void onConnected(long callId) { seen.add("connected"); }
            @Override public void onRinging(long callId) { seen.add("ringing"); }
            @Override public void onMessage(long callId, String message) { seen.add("message"); }
            @Override public void onMute(long callId, boolean mute) { seen.add("mute"); }
            @Override public void onTimeout(long callId) { seen.add("timeout"); }
            @Override public void onError(long callId) { seen.add("error"); }
            @Override public void onHangUp(long callId) { seen.add("hangup"); }
        });
        controller.onDisconnected();
        controller.onError("DTLS connection failed.");
        assertEquals(List.of("timeout", "error"), seen);
    }
}
