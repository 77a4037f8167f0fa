// Stand-in for the Flutter engine: no Dart VM; its DartExecutor carries channel messages to and from FlutterHostBridge.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private boolean destroyed;

    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public void destroy() {
        destroyed = true;
        dartExecutor.detach();
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
