/*
 * Stand-in for Flutter's method channel (the Flutter engine is not served by any registry): a
 * named channel on the messenger, with the plug-in's handler for calls from Dart and invokeMethod
 * for calls to Dart.
 */
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler);
    }

    public void invokeMethod(String method, Object arguments) {
        messenger.send(name, new MethodCall(method, arguments));
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** The one reply a method call gets. */
    public interface Result {
        void success(Object result);

        void error(String code, String message, Object details);

        void notImplemented();
    }
}
