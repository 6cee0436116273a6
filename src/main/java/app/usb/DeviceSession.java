/*
 * Value holder for an opened USB interface: its path, device and interface, the connection used
 * for transfers, and optional input and output endpoints. HidOperation fetches one through
 * HidManager.requireSession and sends bulk and control transfers over its connection, while
 * UsbEventReceiver closes sessions through HidManager.closeSession. Equality, hashing and the text
 * form cover all six fields.
 */
package app.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceSession {

    public final String path;
    public final UsbDevice device;
    public final UsbInterface usbInterface;
    public final UsbDeviceConnection connection;
    /**
     * Either endpoint may be null; reading an input report from a session without an input
     * endpoint ends in an UNSUPPORTED HidException.
     */
    public final UsbEndpoint inputEndpoint;
    public final UsbEndpoint outputEndpoint;

    public DeviceSession(String path, UsbDevice device, UsbInterface usbInterface, UsbDeviceConnection connection, UsbEndpoint inputEndpoint, UsbEndpoint outputEndpoint) {
        this.path = path;
        this.device = device;
        this.usbInterface = usbInterface;
        this.connection = connection;
        this.inputEndpoint = inputEndpoint;
        this.outputEndpoint = outputEndpoint;
    }
    public final boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(!(obj instanceof DeviceSession)) {
            return false;
        }
        DeviceSession deviceSession = (DeviceSession)obj;
        if(!Intrinsics.areEqual(this.path, deviceSession.path)) {
            return false;
        }
        if(!Intrinsics.areEqual(this.device, deviceSession.device)) {
            return false;
        }
        if(!Intrinsics.areEqual(this.usbInterface, deviceSession.usbInterface)) {
            return false;
        }
        if(!Intrinsics.areEqual(this.connection, deviceSession.connection)) {
            return false;
        }
        if(!Intrinsics.areEqual(this.inputEndpoint, deviceSession.inputEndpoint)) {
            return false;
        }
        return Intrinsics.areEqual(this.outputEndpoint, deviceSession.outputEndpoint);
    }
    public final int hashCode() {
        // Each field's hash is added to 31 times the running total, in declaration order; the
        // first four fields must be non-null, while a null endpoint adds 0.
        int hashCode = (this.connection.hashCode() + (this.usbInterface.hashCode() + (this.device.hashCode() + (this.path.hashCode() * 31)) * 31) * 31) * 31;
        int hashCode2 = (hashCode + (this.inputEndpoint == null ? 0: this.inputEndpoint.hashCode())) * 31;
        return hashCode2 + (this.outputEndpoint != null ? this.outputEndpoint.hashCode(): 0);
    }

    public final String toString() {
        // Fields print in declaration order through their own toString, so the output holds the
        // connection and endpoint descriptions as the platform formats them.
        StringBuilder sb = new StringBuilder("DeviceSession(path=");
        sb.append(this.path);
        sb.append(", device=");
        sb.append(this.device);
        sb.append(
                ", usbInterface=");
        sb.append(this.usbInterface);
        sb.append(", connection=");
        sb.append(this.connection);
        sb.append(", inputEndpoint=");
        sb.append(this.inputEndpoint);
        sb.append(", outputEndpoint=");
        sb.append(
                this.outputEndpoint);
        sb.append(")");
        return sb.toString();
    }
}
