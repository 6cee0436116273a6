/*
 * Stand-in for the USB host's connection to a device: a Robolectric shadow of UsbDeviceConnection
 * that hands each transfer to the SimulatedHidDevice the connection was opened on.
 */
package device;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(UsbDeviceConnection.class)
public class ShadowHidConnection {
    @RealObject
    private UsbDeviceConnection connection;

    private SimulatedHidDevice device() {
        UsbDevice device = ReflectionHelpers.getField(connection, "mDevice");
        return SimulatedHidDevice.of(device);
    }

    /**
     * Always succeeds and ignores force, unlike Android, where claiming can fail.
     */
    @Implementation
    protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
        device().claimed = true;
        return true;
    }

    @Implementation
    protected boolean releaseInterface(UsbInterface usbInterface) {
        device().claimed = false;
        return true;
    }

    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length,
            int timeout) {
        return device().controlTransfer(requestType, request, value, index, buffer, length);
    }

    /**
     * Ignores timeout and answers at once, unlike Android, which may wait that long.
     */
    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return device().bulkTransfer(endpoint, buffer, length);
    }
}
