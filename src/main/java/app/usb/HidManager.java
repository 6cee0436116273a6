/*
 * Bridges a Dart method channel to Android's USB host API for HID interfaces, each named by a path
 * made of the device name, "#" and the interface id. onMethodCall hands getDevices and the six
 * transfer methods to a single-thread worker; runOnWorker posts each result or exception back to
 * the main looper, while open and close answer directly. open either claims the interface at once
 * or parks the reply in pendingRequests and asks the user for permission. Open connections live in
 * sessions keyed by path; requireSession looks them up, and closeSession or onDetachedFromEngine
 * release them.
 */
package app.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import kotlin.jvm.functions.Function0;

/**
 * The plug-in: answers Dart's calls on the channel and tells Dart when a HID device comes or goes.
 * getDevices and the transfers run on one worker thread; replies and events go out on the main
 * thread, where open, close and the receivers run.
 */
public final class HidManager implements FlutterPlugin, MethodChannel.MethodCallHandler {
    public static final String CHANNEL = "hid_tool";
    /**
     * The permission intent built in open is addressed to this package, so the non-exported
     * receiver registered for this action still gets it.
     */
    public static final String ACTION_USB_PERMISSION = "com.example.hid_tool.USB_PERMISSION";
    /** The transfer methods, each at the index of its HidOperation kind. */
    private static final List<String> TRANSFERS = List.of("read", "write", "getFeatureReport",
            "sendFeatureReport", "sendOutputReport", "getIndexedString");

    public UsbManager usbManager;
    /**
     * This is a ConcurrentHashMap, so onDetachedFromEngine can remove entries through closeSession
     * while it iterates the key set.
     */
    public final Map<String, DeviceSession> sessions = new ConcurrentHashMap<>();
    /**
     * Entries are keyed by device name rather than path, so open calls for different interfaces of
     * one device wait in the same list.
     */
    public final Map<String, List<PendingOpenRequest>> pendingRequests = new HashMap<>();

    private Context context;
    private MethodChannel channel;
    private UsbEventReceiver deviceReceiver;
    private UsbEventReceiver permissionReceiver;
    private ExecutorService worker;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        context = binding.getApplicationContext();
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // The worker has one thread, so getDevices and the transfers run one at a time in the
        // order they were called.
        worker = Executors.newSingleThreadExecutor();
        channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL);
        channel.setMethodCallHandler(this);
        IntentFilter deviceFilter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        deviceFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        deviceReceiver = new UsbEventReceiver(this, 0);
        context.registerReceiver(deviceReceiver, deviceFilter, Context.RECEIVER_NOT_EXPORTED);
        permissionReceiver = new UsbEventReceiver(this, 1);
        context.registerReceiver(permissionReceiver, new IntentFilter(ACTION_USB_PERMISSION),
                Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // The handler is removed first so that later calls from Dart get notImplemented instead of
        // reaching a worker that has been shut down.
        channel.setMethodCallHandler(null);
        context.unregisterReceiver(deviceReceiver);
        context.unregisterReceiver(permissionReceiver);
        for (String path : sessions.keySet()) {
            closeSession(path);
        }
        // shutdown still lets queued jobs finish, and their replies are still posted to the main
        // handler.
        worker.shutdown();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // The path is null when the call carries none; getDevices ignores it.
        String path = call.argument("path");
        switch (call.method) {
        case "getDevices":
            runOnWorker(result, new HidDeviceScanner(this, call));
            break;
        case "open":
            open(path, result);
            break;
        case "close":
            // Closing a path that has no session does nothing, so close always answers success.
            closeSession(path);
            result.success(null);
            break;
        default:
            // A method's index in TRANSFERS becomes the kind passed to HidOperation. For example,
            // "write" gives 1, and "reset" gives -1, which answers notImplemented.
            int kind = TRANSFERS.indexOf(call.method);
            if (kind < 0) {
                result.notImplemented();
            } else {
                HidOperation operation = new HidOperation(this, call, kind);
                runOnWorker(result, () -> operation.invoke(path));
            }
        }
    }

    /**
     * Any Throwable is caught, not only HidException, so a job that throws still answers Dart.
     */
    private void runOnWorker(MethodChannel.Result result, Function0 job) {
        worker.execute(() -> {
            try {
                Object value = job.invoke();
                mainHandler.post(() -> result.success(value));
            } catch (Throwable error) {
                mainHandler.post(() -> reportError(result, error));
            }
        });
    }

    private void open(String path, MethodChannel.Result result) {
        DeviceReference reference = findDevice(path);
        if (reference == null) {
            result.error("DEVICE_NOT_FOUND", "HID device " + path + " was not found.", null);
            return;
        }
        if (!usbManager.hasPermission(reference.device)) {
            // The reply is held until the permission broadcast arrives. Another open of the same
            // device in the meantime adds a second entry and asks again.
            pendingRequests.computeIfAbsent(reference.device.getDeviceName(), name -> new ArrayList<>())
                    .add(new PendingOpenRequest(path, result));
            Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
            usbManager.requestPermission(reference.device,
                    PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE));
            return;
        }
        try {
            openDevice(reference);
            result.success(null);
        } catch (Throwable error) {
            reportError(result, error);
        }
    }

    public static Map<String, Object> describeDevice(UsbDevice device, UsbInterface usbInterface) {
        Map<String, Object> description = new HashMap<>();
        description.put("path", pathOf(device, usbInterface));
        description.put("vendorId", device.getVendorId());
        description.put("productId", device.getProductId());
        description.put("manufacturerName", device.getManufacturerName());
        description.put("productName", device.getProductName());
        description.put("interfaceNumber", usbInterface.getId());
        return description;
    }

    /**
     * For example, "/dev/bus/usb/001/002" with interface id 0 gives "/dev/bus/usb/001/002#0".
     * findDevice matches against this same form.
     */
    private static String pathOf(UsbDevice device, UsbInterface usbInterface) {
        return device.getDeviceName() + "#" + usbInterface.getId();
    }

    /**
     * Scans every interface of every attached device, without checking its class, and returns the
     * first whose path matches. An unknown device name and an unknown interface id both give null.
     */
    public DeviceReference findDevice(String path) {
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            for (int index = 0; index < device.getInterfaceCount(); index++) {
                UsbInterface usbInterface = device.getInterface(index);
                if (pathOf(device, usbInterface).equals(path)) {
                    return new DeviceReference(path, device, usbInterface);
                }
            }
        }
        return null;
    }

    public void openDevice(DeviceReference reference) {
        UsbDeviceConnection connection = usbManager.openDevice(reference.device);
        if (connection == null) {
            throw new HidException("IO_ERROR", "Failed to open " + reference.path + ".");
        }
        // Passing true lets Android detach a kernel driver from the interface. If the claim fails,
        // the connection is closed so that it is not left open with no session.
        if (!connection.claimInterface(reference.usbInterface, true)) {
            connection.close();
            throw new HidException("IO_ERROR", "Failed to claim the interface of " + reference.path + ".");
        }
        UsbEndpoint input = null;
        UsbEndpoint output = null;
        // Keeps the first IN and the first OUT endpoint and ignores the rest; either stays null
        // when the interface has none. An interface with only 0x81, for example, has no output
        // endpoint, so writeReport falls back to a control transfer.
        for (int index = 0; index < reference.usbInterface.getEndpointCount(); index++) {
            UsbEndpoint endpoint = reference.usbInterface.getEndpoint(index);
            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                input = input == null ? endpoint : input;
            } else {
                output = output == null ? endpoint : output;
            }
        }
        sessions.put(reference.path, new DeviceSession(reference.path, reference.device,
                reference.usbInterface, connection, input, output));
    }

    public DeviceSession requireSession(String path) {
        DeviceSession session = sessions.get(path);
        if (session == null) {
            throw new HidException("DEVICE_NOT_OPEN", "HID device " + path + " is not open.");
        }
        return session;
    }

    /** Sends the report ID, then data: through the OUT endpoint, else as a SET_REPORT of type output. */
    public void writeReport(String path, int reportId, byte[] data) {
        DeviceSession session = requireSession(path);
        // The report ID goes first: reportId 5 with data {9, 8} gives {5, 9, 8}.
        byte[] report = new byte[data.length + 1];
        report[0] = (byte) reportId;
        System.arraycopy(data, 0, report, 1, data.length);
        // Both transfers return a negative value on failure and time out after 1000 ms. In the
        // control transfer the report ID, masked to 8 bits, fills the low byte of the value, so
        // reportId 3 gives 0x203; the interface id is passed as the index.
        int sent = session.outputEndpoint != null
                ? session.connection.bulkTransfer(session.outputEndpoint, report, report.length, 1000)
                : session.connection.controlTransfer(33, 9, (0xFF & reportId) | 0x200,
                        session.usbInterface.getId(), report, report.length, 1000);
        if (sent < 0) {
            throw new HidException("IO_ERROR", "Failed to send an output report to " + path + ".");
        }
    }

    public void closeSession(String path) {
        // The session is removed before it is released, so a second close of the same path finds
        // nothing and does nothing.
        DeviceSession session = sessions.remove(path);
        if (session != null) {
            session.connection.releaseInterface(session.usbInterface);
            session.connection.close();
        }
    }

    public static UsbDevice deviceFromIntent(HidManager manager, Intent intent) {
        return intent == null ? null : intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
    }

    /** Tells Dart of the device with the describeDevice maps of its HID interfaces. */
    public static void sendDeviceEvent(HidManager manager, String method, UsbDevice device) {
        // Only USB_CLASS_HID interfaces are listed, so a device with none still sends an event,
        // carrying an empty list.
        List<Map<String, Object>> interfaces = new ArrayList<>();
        for (int index = 0; index < device.getInterfaceCount(); index++) {
            UsbInterface usbInterface = device.getInterface(index);
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_HID) {
                interfaces.add(describeDevice(device, usbInterface));
            }
        }
        manager.channel.invokeMethod(method, interfaces);
    }

    /**
     * A HidException keeps its own code and message. Anything else becomes HID_ERROR with the
     * throwable's message, which may be null.
     */
    public static void reportError(MethodChannel.Result result, Throwable error) {
        if (error instanceof HidException) {
            HidException hidError = (HidException) error;
            result.error(hidError.code, hidError.message, null);
        } else {
            result.error("HID_ERROR", error.getMessage(), null);
        }
    }
}
