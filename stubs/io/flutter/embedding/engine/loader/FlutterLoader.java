// Stand-in for the Flutter engine class io.flutter.embedding.engine.loader.FlutterLoader.
package io.flutter.embedding.engine.loader;

public class FlutterLoader {
    /** Flutter's default assets directory of an app bundle. */
    public String findAppBundlePath() {
        return "flutter_assets";
    }
}
