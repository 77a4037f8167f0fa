// Stand-in for Flutter's StandardMessageCodec: carries values as JSON text instead of Flutter's binary format.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();

    @Override
    public ByteBuffer encodeMessage(Object message) {
        return JsonText.encode(message);
    }

    @Override
    public Object decodeMessage(ByteBuffer message) {
        return JsonText.decode(message);
    }
}
