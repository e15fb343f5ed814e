// Stand-in for the Flutter class io.flutter.plugin.common.MethodChannel: a named channel on an engine's
// in-memory BinaryMessenger between the app and whoever plays Dart's side.
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setAppHandler(name, handler);
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    /**
     * Any argument object passes here; Flutter's standard codec throws IllegalArgumentException
     * for a type it cannot encode.
     */
    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.callDart(name, new MethodCall(method, arguments), callback);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }
}
