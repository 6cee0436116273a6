/*
 * Stand-in for a USB HID device and the system around it (no device is attached under
 * Robolectric). It answers transfers from its own state: string descriptors with the language
 * list at index 0, feature reports by ID, a queue of input reports, and the output reports it
 * received. ShadowHidConnection hands it the transfers of each connection opened on it.
 */
package device;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import app.usb.HidManager;

import static org.robolectric.Shadows.shadowOf;

public final class SimulatedHidDevice {
    private static final Map<String, SimulatedHidDevice> BY_NAME = new ConcurrentHashMap<>();

    public final UsbDevice device;
    public volatile int[] languages = {0x0409};
    public final Map<Integer, String> strings = new ConcurrentHashMap<>();
    public final Map<Integer, byte[]> featureReports = new ConcurrentHashMap<>();
    public final Queue<byte[]> inputReports = new ConcurrentLinkedQueue<>();
    public final List<byte[]> outputReports = new CopyOnWriteArrayList<>();
    public volatile boolean claimed;

    /** A device whose strings 1 and 2 are its manufacturer and product names. */
    public SimulatedHidDevice(String name, int vendorId, int productId, String manufacturer, String product,
            UsbInterface... interfaces) {
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0x80, 50);
        configuration.setInterfaces(interfaces);
        device = new UsbDevice.Builder(name, vendorId, productId, 0, 0, 0, manufacturer, product, "1.0",
                new UsbConfiguration[] {configuration}, null, false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        strings.put(1, manufacturer);
        strings.put(2, product);
        BY_NAME.put(name, this);
    }

    /** An interface of the given class; endpoint 0x81 is interrupt IN and 0x01 interrupt OUT. */
    public static UsbInterface usbInterface(int id, int interfaceClass, int... endpointAddresses) {
        UsbInterface usbInterface = new UsbInterface(id, 0, null, interfaceClass, 0, 0);
        UsbEndpoint[] endpoints = new UsbEndpoint[endpointAddresses.length];
        for (int i = 0; i < endpoints.length; i++) {
            endpoints[i] = new UsbEndpoint(endpointAddresses[i], UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1);
        }
        usbInterface.setEndpoints(endpoints);
        return usbInterface;
    }

    static SimulatedHidDevice of(UsbDevice device) {
        return BY_NAME.get(device.getDeviceName());
    }

    /** Plugs the device in, as the system would tell the app. */
    public void attach(Context context, boolean permission) {
        shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, permission);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    public void detach(Context context) {
        shadowOf(context.getSystemService(UsbManager.class)).removeUsbDevice(device);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    /** The user's answer to the system's permission dialog. */
    public void answerPermission(Context context, boolean granted) {
        if (granted) {
            shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        }
        context.sendBroadcast(new Intent(HidManager.ACTION_USB_PERMISSION).setPackage(context.getPackageName())
                .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
    }

    int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length) {
        int type = value >> 8;
        int id = value & 0xFF;
        if (requestType == 0x80 && request == 6 && type == 3) {
            return id == 0 ? copy(languageList(), buffer, length) : stringDescriptor(id, index, buffer, length);
        }
        if (!isHidInterface(index)) {
            return -1;
        }
        if (requestType == 0xA1 && request == 1 && type == 3) {
            byte[] report = featureReports.get(id);
            return report == null ? -1 : copy(report, buffer, length);
        }
        if (requestType == 0x21 && request == 9 && type == 3) {
            featureReports.put(id, Arrays.copyOf(buffer, length));
            return length;
        }
        if (requestType == 0x21 && request == 9 && type == 2) {
            outputReports.add(Arrays.copyOf(buffer, length));
            return length;
        }
        // Only string descriptors and the HID Get_Report and Set_Report requests are answered, and
        // any other request gives -1, such as a request for the device or HID report descriptor,
        // which a real HID device answers.
        return -1;
    }

    int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
            byte[] report = inputReports.poll();
            // An empty queue gives -1 at once, unlike a bulk transfer on a real device under
            // Android, which waits up to its timeout for an input report to arrive.
            return report == null ? -1 : copy(report, buffer, length);
        }
        outputReports.add(Arrays.copyOf(buffer, length));
        return length;
    }

    private byte[] languageList() {
        byte[] descriptor = new byte[2 + 2 * languages.length];
        descriptor[0] = (byte) descriptor.length;
        descriptor[1] = 3;
        for (int i = 0; i < languages.length; i++) {
            descriptor[2 + 2 * i] = (byte) languages[i];
            descriptor[3 + 2 * i] = (byte) (languages[i] >> 8);
        }
        return descriptor;
    }

    private int stringDescriptor(int id, int language, byte[] buffer, int length) {
        String text = strings.get(id);
        if (text == null || Arrays.stream(languages).noneMatch(known -> known == language)) {
            return -1;
        }
        byte[] characters = text.getBytes(StandardCharsets.UTF_16LE);
        byte[] descriptor = new byte[2 + characters.length];
        descriptor[0] = (byte) descriptor.length;
        descriptor[1] = 3;
        System.arraycopy(characters, 0, descriptor, 2, characters.length);
        return copy(descriptor, buffer, length);
    }

    private boolean isHidInterface(int id) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (usbInterface.getId() == id && usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_HID) {
                return true;
            }
        }
        return false;
    }

    private static int copy(byte[] source, byte[] buffer, int length) {
        int count = Math.min(source.length, length);
        System.arraycopy(source, 0, buffer, 0, count);
        return count;
    }
}
