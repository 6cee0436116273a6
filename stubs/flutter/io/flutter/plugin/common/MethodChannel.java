/*
 * Stand-in for Flutter's method channel (the Flutter engine is not served by any registry): a
 * named channel on the messenger, with the plug-in's handler for calls from Dart and invokeMethod
 * for calls to Dart.
 */
package io.flutter.plugin.common;

import Q0.h_2;
import r0.r_2;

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
        messenger.send(name, new r_2(method, arguments));
    }

    public interface MethodCallHandler {
        void onMethodCall(r_2 call, h_2 result);
    }
}
