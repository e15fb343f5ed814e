// Stand-in for the Flutter enum io.flutter.embedding.android.RenderMode.
package io.flutter.embedding.android;

public enum RenderMode {
    surface, texture, image
}
