/*
 * The start: does the host's part of a Flutter app under Robolectric. It attaches the plug-in on
 * the stand-in engine, plugs in a stand-in HID device, answers the permission dialog as the user
 * would, sends Dart's calls and prints each reply and each event. Run it with the README's start
 * command; `mvn test` leaves it out.
 */
package example;

import static device.SimulatedHidDevice.usbInterface;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.usb.HidManager;
import device.ShadowHidConnection;
import device.SimulatedHidDevice;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.BinaryMessenger.Reply;
import io.flutter.plugin.common.MethodCall;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Plain JUnit assertions are skipped here, so the run only shows what happens; each step prints
 * the call, then its reply or pending.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHidConnection.class)
public class HidToolExample {
    /**
     * The base send still records each event in sentToDart; this override also prints it, so
     * events show up between the calls and replies that caused them.
     */
    private final BinaryMessenger messenger = new BinaryMessenger() {
        @Override
        public void send(String channel, MethodCall call) {
            super.send(channel, call);
            System.out.println("event   " + call);
        }
    };

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FlutterPluginBinding binding = new FlutterPluginBinding(context, messenger);
        HidManager plugin = new HidManager();
        plugin.onAttachedToEngine(binding);

        // The device has one interface, id 0 and class 3 (HID), with an IN endpoint 0x81 and an
        // OUT endpoint 0x01. The path used below is the device name, "#" and that interface id.
        SimulatedHidDevice pad = new SimulatedHidDevice("/dev/bus/usb/001/002", 0x1234, 0x5678, "Example Maker",
                "Example Pad", usbInterface(0, 3, 0x81, 0x01));
        // The report is queued before any read, so the first read below returns these three bytes.
        pad.inputReports.add(new byte[] {1, 0x10, 0x20});
        // The device is attached without permission, so open must wait for the user's answer.
        // Idling delivers the attach broadcast, which sends onDeviceConnected to Dart.
        pad.attach(context, false);
        idle();
        String path = "/dev/bus/usb/001/002#0";

        call("getDevices");
        // This uses send rather than call because the reply stays pending until the permission
        // broadcast arrives, and call would spin for about five seconds for nothing.
        Reply open = send("open", "path", path);
        System.out.println("reply   " + open + " (the system asks the user)");
        // The answer comes back as a broadcast. Idling runs its receiver on the main looper, and
        // the reply held since open is then answered.
        pad.answerPermission(context, true);
        idle();
        System.out.println("reply   " + open + " (the user allowed it)");
        call("read", "path", path, "reportLength", 8, "timeout", 100);
        // The first read has already taken the queued report, so this one finds nothing queued.
        call("read", "path", path, "reportLength", 8, "timeout", 100);
        call("write", "path", path, "reportId", 1, "data", new byte[] {0x30, 0x40});
        // The pad has an OUT endpoint, so writeReport sends the report there and the device
        // records it in outputReports.
        call("sendOutputReport", "path", path, "reportId", 3, "data", new byte[] {0x50});
        for (byte[] report : pad.outputReports) {
            System.out.println("device  received output report " + Arrays.toString(report));
        }
        call("sendFeatureReport", "path", path, "reportId", 2, "data", new byte[] {7, 8, 9});
        call("getFeatureReport", "path", path, "reportId", 2);
        call("getIndexedString", "path", path, "index", 1);
        call("getIndexedString", "path", path, "index", 2);
        call("getIndexedString", "path", path, "index", 7);
        call("getSerialNumber", "path", path);
        call("close", "path", path);
        // The session was removed by close, so this read fails before it reaches the device.
        call("read", "path", path);
        pad.detach(context);
        idle();
        plugin.onDetachedFromEngine(binding);
    }

    /**
     * Replies and events are posted to the main looper, and Robolectric holds them there until the
     * looper is idled.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Arguments come in key, value pairs. An odd count throws ArrayIndexOutOfBoundsException on
     * the last key. Byte arrays are printed by content rather than identity.
     */
    private Reply send(String method, Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        StringBuilder shown = new StringBuilder("call    " + method);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            arguments.put((String) keysAndValues[i], value);
            shown.append(' ').append(keysAndValues[i]).append('=')
                    .append(value instanceof byte[] ? Arrays.toString((byte[]) value) : value);
        }
        System.out.println(shown);
        return messenger.callFromDart(HidManager.CHANNEL, method, arguments);
    }

    /**
     * Polls at most 500 times with a 10 ms sleep, about five seconds in all, and idles the main
     * looper each time so that a reply posted from the worker is delivered. A reply that is still
     * unanswered prints as pending.
     */
    private void call(String method, Object... keysAndValues) throws InterruptedException {
        Reply reply = send(method, keysAndValues);
        for (int i = 0; i < 500 && reply.outcome == null; i++) {
            idle();
            Thread.sleep(10);
        }
        System.out.println("reply   " + reply);
    }
}
