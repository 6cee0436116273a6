/*
 * Stand-in for the Flutter engine's messenger between Dart and the plug-ins (the engine is not
 * served by any registry). Without Dart or a codec, it keeps each channel's handler and hands it
 * a call from Dart as it is; what a plug-in sends to Dart is kept in order in sentToDart.
 */
package io.flutter.plugin.common;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    public final List<MethodCall> sentToDart = new CopyOnWriteArrayList<>();

    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    public void send(String channel, MethodCall call) {
        sentToDart.add(call);
    }

    /** Dart calls method on channel; the reply comes back in the returned Reply. */
    public Reply callFromDart(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
        return reply;
    }

    /** What Dart receives for one call: null until the plug-in answers. */
    public static final class Reply implements MethodChannel.Result {
        public String outcome;
        public Object value;
        public String code;
        public String message;

        @Override
        public void error(String code, String message, Object details) {
            this.code = code;
            this.message = message;
            this.outcome = "error";
        }

        @Override
        public void notImplemented() {
            this.outcome = "notImplemented";
        }

        @Override
        public void success(Object result) {
            this.value = result;
            this.outcome = "success";
        }

        @Override
        public String toString() {
            if (outcome == null) {
                return "pending";
            }
            if ("error".equals(outcome)) {
                return "error " + code + ": " + message;
            }
            return outcome + " " + (value instanceof byte[] ? Arrays.toString((byte[]) value) : value);
        }
    }
}
