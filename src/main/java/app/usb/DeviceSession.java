package app.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import kotlin.jvm.internal.Intrinsics;

/**
 * An open connection to one device interface with its endpoints; either endpoint may be null, and
 * reads need an input endpoint.
 */
public final class DeviceSession {

    public final String path;
    public final UsbDevice device;
    public final UsbInterface usbInterface;
    public final UsbDeviceConnection connection;
    public final UsbEndpoint inputEndpoint;
    public final UsbEndpoint outputEndpoint;

    public DeviceSession(String str, UsbDevice usbDevice, UsbInterface usbInterface, UsbDeviceConnection usbDeviceConnection, UsbEndpoint usbEndpoint, UsbEndpoint usbEndpoint2) {
        this.path = str;
        this.device = usbDevice;
        this.usbInterface = usbInterface;
        this.connection = usbDeviceConnection;
        this.inputEndpoint = usbEndpoint;
        this.outputEndpoint = usbEndpoint2;
    }
    /**
     * Equality includes the live connection, so two sessions on the same path with different
     * connections are not equal.
     */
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
        // path, device, interface and connection are dereferenced and must not be null; only the
        // endpoints may be null here.
        int hashCode = (this.connection.hashCode() + (this.usbInterface.hashCode() + (this.device.hashCode() + (this.path.hashCode() * 31)) * 31) * 31) * 31;
        UsbEndpoint usbEndpoint = this.inputEndpoint;
        int hashCode2 = (hashCode + (usbEndpoint == null ? 0: usbEndpoint.hashCode())) * 31;
        UsbEndpoint usbEndpoint2 = this.outputEndpoint;
        return hashCode2 + (usbEndpoint2 != null ? usbEndpoint2.hashCode(): 0);
    }

    public final String toString() {
        String str = this.path;
        UsbDevice usbDevice = this.device;
        UsbInterface usbInterface = this.usbInterface;
        UsbDeviceConnection usbDeviceConnection = this.connection;
        UsbEndpoint usbEndpoint = this.inputEndpoint;
        UsbEndpoint usbEndpoint2 = this.outputEndpoint;
        StringBuilder sb = new StringBuilder("DeviceSession(path=");
        sb.append(str);
        sb.append(", device=");
        sb.append(usbDevice);
        sb.append(
                ", usbInterface=");
        sb.append(usbInterface);
        sb.append(", connection=");
        sb.append(usbDeviceConnection);
        sb.append(", inputEndpoint=");
        sb.append(usbEndpoint);
        sb.append(", outputEndpoint=");
        sb.append(
                usbEndpoint2);
        sb.append(")");
        return sb.toString();
    }
}
