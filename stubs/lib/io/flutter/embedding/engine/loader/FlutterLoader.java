// Stand-in for the Flutter loader: there is no compiled Dart bundle, only its conventional path.
package io.flutter.embedding.engine.loader;

public class FlutterLoader {
    public String findAppBundlePath() {
        return "flutter_assets";
    }
}
