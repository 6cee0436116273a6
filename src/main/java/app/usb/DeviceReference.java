/*
 * Value holder whose instances HidManager.findDevice returns for a path and openDevice accepts, as
 * the permission handler in UsbEventReceiver shows. Equality compares path, device and interface
 * in turn.
 */
package app.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;

import kotlin.jvm.internal.Intrinsics;

/**
 * A USB device interface together with the path that identifies it.
 */
public final class DeviceReference {
    public final String path;
    public final UsbDevice device;
    public final UsbInterface usbInterface;

    public DeviceReference(String path, UsbDevice device, UsbInterface usbInterface) {
        this.path = path;
        this.device = device;
        this.usbInterface = usbInterface;
    }

    public final boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(!(obj instanceof DeviceReference)) {
            return false;
        }
        DeviceReference deviceReference = (DeviceReference)obj;
        if(!Intrinsics.areEqual(this.path, deviceReference.path)) {
            return false;
        }
        if(!Intrinsics.areEqual(this.device, deviceReference.device)) {
            return false;
        }
        return Intrinsics.areEqual(this.usbInterface, deviceReference.usbInterface);
    }

    public final int hashCode() {
        // Computed as (path × 31 + device) × 31 + interface; all three fields must be non-null
        // here, while equals tolerates nulls through areEqual.
        return this.usbInterface.hashCode() + (this.device.hashCode() + (this.path.hashCode() * 31)) * 31;
    }

    public final String toString() {
        return "DeviceReference(path=" + this.path + ", device=" + this.device + ", usbInterface=" + this.usbInterface + ")";
    }
}
