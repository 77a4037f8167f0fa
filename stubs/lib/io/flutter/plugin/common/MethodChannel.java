// Stand-in for Flutter's MethodChannel: method calls as JSON envelopes over the stand-in messenger.
package io.flutter.plugin.common;

import com.alibaba.fastjson.JSONObject;

import java.nio.ByteBuffer;
import java.util.Map;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setMethodCallHandler(final MethodCallHandler handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        messenger.setMessageHandler(name, (message, reply) -> {
            Object decoded = JsonText.decode(message);
            String method = null;
            Object args = null;
            if (decoded instanceof Map) {
                method = String.valueOf(((Map<?, ?>) decoded).get("method"));
                args = ((Map<?, ?>) decoded).get("args");
            }
            handler.onMethodCall(new MethodCall(method, args), new Result() {
                @Override
                public void success(Object result) {
                    JSONObject envelope = new JSONObject();
                    envelope.put("ok", result);
                    reply.reply(JsonText.encode(envelope));
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    JSONObject envelope = new JSONObject();
                    envelope.put("error", errorCode);
                    envelope.put("message", errorMessage);
                    envelope.put("details", errorDetails);
                    reply.reply(JsonText.encode(envelope));
                }

                @Override
                public void notImplemented() {
                    reply.reply(null);
                }
            });
        });
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    public void invokeMethod(String method, Object arguments, final Result callback) {
        JSONObject call = new JSONObject();
        call.put("method", method);
        call.put("args", arguments);
        messenger.send(name, JsonText.encode(call), callback == null ? null : (BinaryMessenger.BinaryReply) reply -> {
            Object decoded = JsonText.decode(reply);
            if (!(decoded instanceof Map)) {
                callback.notImplemented();
            } else if (((Map<?, ?>) decoded).containsKey("error")) {
                Map<?, ?> m = (Map<?, ?>) decoded;
                callback.error(String.valueOf(m.get("error")), (String) m.get("message"), m.get("details"));
            } else {
                callback.success(((Map<?, ?>) decoded).get("ok"));
            }
        });
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
