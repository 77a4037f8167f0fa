// Stand-in for Flutter's JSONMessageCodec: values as UTF-8 JSON text, the same form as the stand-in StandardMessageCodec.
package io.flutter.plugin.common;

public class JSONMessageCodec extends StandardMessageCodec {
    public static final JSONMessageCodec INSTANCE = new JSONMessageCodec();
}
