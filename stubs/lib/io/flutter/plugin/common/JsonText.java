// Part of the Flutter stand-in: the JSON text form in which its codecs carry values.
package io.flutter.plugin.common;

import com.alibaba.fastjson.JSON;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

final class JsonText {
    private JsonText() {
    }

    static ByteBuffer encode(Object value) {
        if (value == null) {
            return null;
        }
        byte[] bytes = JSON.toJSONString(value).getBytes(StandardCharsets.UTF_8);
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
        buffer.put(bytes);
        buffer.flip();
        return buffer;
    }

    static Object decode(ByteBuffer buffer) {
        if (buffer == null) {
            return null;
        }
        ByteBuffer copy = buffer.duplicate();
        copy.rewind();
        byte[] bytes = new byte[copy.remaining()];
        copy.get(bytes);
        return JSON.parse(new String(bytes, StandardCharsets.UTF_8));
    }
}
