// Stand-in for the Flutter enum io.flutter.embedding.android.TransparencyMode.
package io.flutter.embedding.android;

public enum TransparencyMode {
    opaque, transparent
}
