// Part of the Flutter stand-in: the "Dart side" of every channel, driven by the start command and tests.
package io.flutter.plugin.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;

/**
 * invoke(channel, method, args) delivers a MethodCall to the handler the app set on a MethodChannel;
 * send(channel, message) delivers a message to a BasicMessageChannel's handler. Both return a Reply
 * that is filled when the app answers (at once, or later on the main looper). Everything the app
 * sends towards Flutter (BasicMessageChannel.send, MethodChannel.invokeMethod) goes to the
 * Listener, whose return value is Flutter's reply (null = no reply / not handled).
 * Call it on the main thread, as the engine would.
 */
public final class FlutterHostBridge {

    public interface Listener {
        /** message: the decoded value; for a MethodChannel a map {"method":…, "args":…}. */
        Object onMessage(String channel, Object message);
    }

    public static final class Reply {
        public boolean replied;
        public boolean notImplemented;
        /** The success value (for a method call) or the reply message (for a basic channel). */
        public Object result;
        public String errorCode;
        public String errorMessage;
        public Object errorDetails;

        @Override
        public String toString() {
            if (!replied) {
                return "no reply";
            }
            if (notImplemented) {
                return "notImplemented";
            }
            if (errorCode != null) {
                return "error " + errorCode + ": " + errorMessage + (errorDetails == null ? "" : " " + JSON.toJSONString(errorDetails));
            }
            return "success " + JSON.toJSONString(result);
        }
    }

    private static final List<DartExecutor> EXECUTORS = new ArrayList<>();
    private static volatile Listener listener;

    private FlutterHostBridge() {
    }

    public static void setListener(Listener l) {
        listener = l;
    }

    public static synchronized void attach(DartExecutor executor) {
        EXECUTORS.add(executor);
    }

    public static synchronized void detach(DartExecutor executor) {
        EXECUTORS.remove(executor);
    }

    /** True when some live engine has a handler on the channel. */
    public static synchronized boolean hasHandler(String channel) {
        return find(channel) != null;
    }

    private static synchronized DartExecutor target(String channel, Reply reply) {
        DartExecutor executor = find(channel);
        if (executor == null) {
            reply.replied = true;
            reply.notImplemented = true;
        }
        return executor;
    }

    private static DartExecutor find(String channel) {
        for (int i = EXECUTORS.size() - 1; i >= 0; i--) {
            if (EXECUTORS.get(i).hasHandler(channel)) {
                return EXECUTORS.get(i);
            }
        }
        return null;
    }

    /** A MethodCall from Flutter to the newest engine whose app side handles the channel. */
    public static Reply invoke(String channel, String method, Object args) {
        final Reply reply = new Reply();
        DartExecutor executor = target(channel, reply);
        if (executor == null) {
            return reply;
        }
        JSONObject call = new JSONObject();
        call.put("method", method);
        call.put("args", args);
        executor.deliver(channel, JsonText.encode(call), buffer -> {
            reply.replied = true;
            Object decoded = JsonText.decode(buffer);
            if (!(decoded instanceof Map)) {
                reply.notImplemented = true;
            } else if (((Map<?, ?>) decoded).containsKey("error")) {
                Map<?, ?> m = (Map<?, ?>) decoded;
                reply.errorCode = String.valueOf(m.get("error"));
                reply.errorMessage = (String) m.get("message");
                reply.errorDetails = m.get("details");
            } else {
                reply.result = ((Map<?, ?>) decoded).get("ok");
            }
        });
        return reply;
    }

    /** A message from Flutter on a BasicMessageChannel. */
    public static Reply send(String channel, Object message) {
        final Reply reply = new Reply();
        DartExecutor executor = target(channel, reply);
        if (executor == null) {
            return reply;
        }
        executor.deliver(channel, JsonText.encode(message), buffer -> {
            reply.replied = true;
            reply.result = JsonText.decode(buffer);
        });
        return reply;
    }

    /** Called by the stand-in messenger for everything the app sends to Flutter. */
    public static ByteBuffer fromApp(String channel, ByteBuffer message) {
        Listener l = listener;
        if (l == null) {
            return null;
        }
        Object decoded = JsonText.decode(message);
        Object answer = l.onMessage(channel, decoded);
        if (answer == null) {
            return null;
        }
        if (decoded instanceof Map && ((Map<?, ?>) decoded).containsKey("method") && !(answer instanceof Map && ((Map<?, ?>) answer).containsKey("ok"))) {
            JSONObject envelope = new JSONObject();
            envelope.put("ok", answer);
            return JsonText.encode(envelope);
        }
        return JsonText.encode(answer);
    }
}
