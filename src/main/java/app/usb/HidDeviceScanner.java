/*
 * Lists every HID-class interface of the attached USB devices, optionally narrowed by the vendorId
 * and productId arguments of the method call. It returns one HidManager.describeDevice entry per
 * matching interface. It reads usbManager from the HidManager it was built with, at the moment it
 * is invoked.
 */
package app.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;

import io.flutter.plugin.common.MethodCall;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class HidDeviceScanner implements Function0 {

    public final HidManager hidManager;
    public final MethodCall call;

    public HidDeviceScanner(HidManager hidManager, MethodCall call) {
        this.hidManager = hidManager;
        this.call = call;
    }

    @Override
    public final Object invoke() {
        Integer vendorId = call.argument("vendorId");
        Integer productId = call.argument("productId");
        ArrayList devices = new ArrayList();
        UsbManager usbManager = hidManager.usbManager;
        // The manager's usbManager must be set before a scan; otherwise an
        // UninitializedPropertyAccessException is thrown.
        if(usbManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("usbManager");
            throw null;
        }
        for(UsbDevice usbDevice : usbManager.getDeviceList().values()) {
            // A missing filter matches everything: with vendorId given and productId null, every
            // product of that vendor is kept.
            if(!(vendorId != null && usbDevice.getVendorId() != vendorId.intValue())) {
                if(!(productId != null && usbDevice.getProductId() != productId.intValue())) {
                    int index = 0;
                    // A device exposing two HID interfaces yields two entries.
                    for(int interfaceCount = usbDevice.getInterfaceCount(); index < interfaceCount; ++index) {
                        UsbInterface usbInterface = usbDevice.getInterface(index);
                        Intrinsics.checkNotNullExpressionValue(usbInterface, "getInterface(...)");
                        if(usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_HID) {
                            devices.add(HidManager.describeDevice(usbDevice, usbInterface));
                        }
                    }
                }
            }
        }
        return devices;
    }
}
