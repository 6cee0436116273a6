/*
 * Drives HidManager through the messenger as Dart would, with a simulated pad whose interface 0 is
 * not HID and whose interface 1 is HID. Each test starts attached and with permission granted, and
 * ends detached from the engine. call idles the main looper until the reply arrives, since worker
 * results are posted there; send returns at once for replies that wait on a later step. Outcomes
 * and error codes are read from each Reply, and device-side effects from the SimulatedHidDevice
 * fields.
 */
package app.usb;

import static device.SimulatedHidDevice.usbInterface;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import device.ShadowHidConnection;
import device.SimulatedHidDevice;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.BinaryMessenger.Reply;
import io.flutter.plugin.common.MethodCall;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHidConnection.class)
public class HidManagerTest {
    /**
     * The path ends in #1 because the pad's HID interface is id 1; interface 0 has class 8.
     */
    private static final String PAD = "/dev/bus/usb/001/002#1";

    private final Context context = RuntimeEnvironment.getApplication();
    private final BinaryMessenger messenger = new BinaryMessenger();
    private final FlutterPluginBinding binding = new FlutterPluginBinding(context, messenger);
    private final HidManager manager = new HidManager();
    private SimulatedHidDevice pad;

    @Before
    public void attachWithAPad() {
        manager.onAttachedToEngine(binding);
        pad = new SimulatedHidDevice("/dev/bus/usb/001/002", 0x1234, 0x5678, "Maker", "Pad",
                usbInterface(0, 8), usbInterface(1, 3, 0x81, 0x01));
        // Idling delivers the attach broadcast, so sentToDart already holds onDeviceConnected when
        // each test begins.
        pad.attach(context, true);
        idle();
    }

    @After
    public void detach() {
        // Undoes the attachment from the setup. A test that detaches on its own must attach again
        // first.
        manager.onDetachedFromEngine(binding);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Reply send(String method, Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return messenger.callFromDart(HidManager.CHANNEL, method, arguments);
    }

    private Reply call(String method, Object... keysAndValues) throws InterruptedException {
        Reply reply = send(method, keysAndValues);
        // This allows about five seconds: 500 rounds with a 10 ms sleep each.
        for (int i = 0; i < 500 && reply.outcome == null; i++) {
            idle();
            Thread.sleep(10);
        }
        return reply;
    }

    private static void assertError(String code, Reply reply) {
        assertEquals("error", reply.outcome);
        assertEquals(code, reply.code);
    }

    @Test
    public void getDevicesListsEachHidInterfaceOfTheMatchingDevices() throws Exception {
        new SimulatedHidDevice("/dev/bus/usb/001/003", 0x1234, 0x9999, "Maker", "Other", usbInterface(0, 3, 0x81))
                .attach(context, true);
        new SimulatedHidDevice("/dev/bus/usb/001/004", 0x4321, 0x5678, "Stick", "Disk", usbInterface(0, 8))
                .attach(context, true);
        // Of the three devices, two carry HID interfaces: the pad's #1 and
        // "/dev/bus/usb/001/003#0". The one with only a class 8 interface is left out.
        List<Map<String, Object>> all = (List<Map<String, Object>>) call("getDevices").value;
        assertEquals(2, all.size());
        // Filtering by vendor and product ID together leaves only the pad; filtering by product ID
        // 0x9999 alone leaves only the second device.
        List<Map<String, Object>> byBoth = (List<Map<String, Object>>) call("getDevices", "vendorId", 0x1234,
                "productId", 0x5678).value;
        assertEquals(List.of(Map.of("path", PAD, "vendorId", 0x1234, "productId", 0x5678, "manufacturerName",
                "Maker", "productName", "Pad", "interfaceNumber", 1)), byBoth);
        List<Map<String, Object>> byProduct = (List<Map<String, Object>>) call("getDevices", "productId", 0x9999).value;
        assertEquals("/dev/bus/usb/001/003#0", byProduct.get(0).get("path"));
        assertEquals(1, byProduct.size());
    }

    @Test
    public void openWithPermissionClaimsTheInterface() throws Exception {
        assertEquals("success", call("open", "path", PAD).outcome);
        assertTrue(pad.claimed);
        assertEquals(PAD, manager.sessions.get(PAD).path);
    }

    @Test
    public void openWaitsForTheUsersAnswer() throws Exception {
        // The pad is attached again without permission, so open must wait. send is used because
        // the reply stays null until the answer arrives.
        pad.attach(context, false);
        Reply granted = send("open", "path", PAD);
        assertNull(granted.outcome);
        pad.answerPermission(context, true);
        idle();
        assertEquals("success", granted.outcome);
        assertTrue(pad.claimed);

        SimulatedHidDevice other = new SimulatedHidDevice("/dev/bus/usb/002/001", 1, 2, "M", "P", usbInterface(0, 3));
        other.attach(context, false);
        // A denied request answers PERMISSION_DENIED, and the waiting list is expected to be empty
        // afterwards.
        Reply denied = send("open", "path", "/dev/bus/usb/002/001#0");
        other.answerPermission(context, false);
        idle();
        assertError("PERMISSION_DENIED", denied);
        assertTrue(manager.pendingRequests.isEmpty());
    }

    @Test
    public void openOfAPathThatNamesNoDeviceFails() throws Exception {
        assertError("DEVICE_NOT_FOUND", call("open", "path", "/dev/bus/usb/009/009#0"));
        // The device exists but has no interface 7, which fails the same way as an unknown device.
        assertError("DEVICE_NOT_FOUND", call("open", "path", "/dev/bus/usb/001/002#7"));
    }

    @Test
    public void closeReleasesTheDeviceAndLaterCallsFail() throws Exception {
        call("open", "path", PAD);
        assertEquals("success", call("close", "path", PAD).outcome);
        assertFalse(pad.claimed);
        // After close, the session lookup throws DEVICE_NOT_OPEN before any transfer is tried.
        assertError("DEVICE_NOT_OPEN", call("read", "path", PAD));
    }

    @Test
    public void unknownMethodsAndBrokenCallsAreAnswered() throws Exception {
        // "reset" is not a transfer method, so it answers notImplemented.
        assertEquals("notImplemented", call("reset", "path", PAD).outcome);
        // A read with no path is expected to fail with the generic HID_ERROR code.
        assertError("HID_ERROR", call("read"));
    }

    @Test
    public void attachAndDetachReachDart() throws Exception {
        // Index 0 is the event from the setup's attach; the disconnect event follows at index 1.
        MethodCall connected = messenger.sentToDart.get(0);
        assertEquals("onDeviceConnected", connected.method);
        assertEquals(PAD, ((List<Map<String, Object>>) connected.arguments).get(0).get("path"));
        call("open", "path", PAD);
        pad.detach(context);
        idle();
        assertTrue(manager.sessions.isEmpty());
        assertFalse(pad.claimed);
        MethodCall disconnected = messenger.sentToDart.get(1);
        assertEquals("onDeviceDisconnected", disconnected.method);
        // Both events are built from the same HID interfaces, so their argument lists are expected
        // to be equal.
        assertEquals(connected.arguments, disconnected.arguments);
    }

    @Test
    public void detachingFromTheEngineClosesEverySession() throws Exception {
        call("open", "path", PAD);
        manager.onDetachedFromEngine(binding);
        assertFalse(pad.claimed);
        // With the handler removed, the messenger answers notImplemented at once.
        assertEquals("notImplemented", send("open", "path", PAD).outcome);
        // Attaching again gives the @After detach a registered state to undo.
        manager.onAttachedToEngine(binding);
    }

    @Test
    public void readReturnsTheQueuedReport() throws Exception {
        call("open", "path", PAD);
        pad.inputReports.add(new byte[] {1, 2, 3});
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) call("read", "path", PAD, "reportLength", 8).value);
        pad.inputReports.add(new byte[100]);
        // A 100-byte report read with reportLength 0 is expected to come back as 64 bytes.
        assertEquals(64, ((byte[]) call("read", "path", PAD, "reportLength", 0).value).length);
        // With the queue empty, a read with a timeout answers TIMEOUT; the read without one below
        // answers IO_ERROR.
        assertError("TIMEOUT", call("read", "path", PAD, "timeout", 50));
        assertError("IO_ERROR", call("read", "path", PAD));
    }

    @Test
    public void readNeedsAnInputEndpoint() throws Exception {
        // The only endpoint, 0x01, is OUT, so the session has no input endpoint.
        new SimulatedHidDevice("/dev/bus/usb/003/001", 1, 2, "M", "P", usbInterface(0, 3, 0x01)).attach(context, true);
        call("open", "path", "/dev/bus/usb/003/001#0");
        assertError("UNSUPPORTED", call("read", "path", "/dev/bus/usb/003/001#0"));
    }

    @Test
    public void writeAndSendOutputReportSendTheIdThenTheData() throws Exception {
        call("open", "path", PAD);
        assertEquals("success", call("write", "path", PAD, "reportId", 5, "data", new byte[] {9, 8}).outcome);
        // The pad has an OUT endpoint, so the ID and data travel through it.
        assertArrayEquals(new byte[] {5, 9, 8}, pad.outputReports.get(0));

        SimulatedHidDevice noOut = new SimulatedHidDevice("/dev/bus/usb/003/002", 1, 2, "M", "P",
                usbInterface(2, 3, 0x81));
        noOut.attach(context, true);
        call("open", "path", "/dev/bus/usb/003/002#2");
        assertEquals("success", call("sendOutputReport", "path", "/dev/bus/usb/003/002#2", "reportId", 6,
                "data", new byte[] {7}).outcome);
        assertArrayEquals(new byte[] {6, 7}, noOut.outputReports.get(0));
    }

    @Test
    public void featureReportsGoBothWaysUnderTheirId() throws Exception {
        call("open", "path", PAD);
        assertEquals("success", call("sendFeatureReport", "path", PAD, "reportId", 2, "data", new byte[] {7, 7}).outcome);
        // The device stores the report, ID byte included, under its ID, and getFeatureReport
        // returns it. ID 3 was never sent, so reading it fails with IO_ERROR.
        assertArrayEquals(new byte[] {2, 7, 7}, pad.featureReports.get(2));
        assertArrayEquals(new byte[] {2, 7, 7}, (byte[]) call("getFeatureReport", "path", PAD, "reportId", 2).value);
        assertError("IO_ERROR", call("getFeatureReport", "path", PAD, "reportId", 3));
    }

    @Test
    public void getIndexedStringReadsTheFirstLanguage() throws Exception {
        // The language list is set before open. String index 2 is expected to give the product
        // name.
        pad.languages = new int[] {0x0407};
        call("open", "path", PAD);
        assertEquals("Pad", call("getIndexedString", "path", PAD, "index", 2).value);
        assertError("IO_ERROR", call("getIndexedString", "path", PAD, "index", 9));
        call("close", "path", PAD);
        // After close, index 0 is still expected to answer an empty string rather than
        // DEVICE_NOT_OPEN.
        assertEquals("", call("getIndexedString", "path", PAD, "index", 0).value);
    }
}
