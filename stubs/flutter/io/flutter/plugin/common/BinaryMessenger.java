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

import Q0.h_2;
import r0.r_2;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    public final List<r_2> sentToDart = new CopyOnWriteArrayList<>();

    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    public void send(String channel, r_2 call) {
        sentToDart.add(call);
    }

    /** Dart calls method on channel; the reply comes back in the returned Reply. */
    public Reply callFromDart(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.b();
        } else {
            handler.onMethodCall(new r_2(method, arguments), reply);
        }
        return reply;
    }

    /** What Dart receives for one call: null until the plug-in answers. */
    public static final class Reply implements h_2 {
        public String outcome;
        public Object value;
        public String code;
        public String message;

        @Override
        public void a(String code, String message, Object details) {
            this.code = code;
            this.message = message;
            this.outcome = "error";
        }

        @Override
        public void b() {
            this.outcome = "notImplemented";
        }

        @Override
        public void c(Object result) {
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
