/*
 * Receives USB broadcasts for HidManager in one of two modes, picked by kind. Kind 0 handles
 * attach and detach: an attach sends onDeviceConnected, while a detach first closes every session
 * whose key starts with the device name and "#", then sends onDeviceDisconnected. Any other kind
 * handles the permission broadcast: it takes the device's queued open requests out of
 * pendingRequests and answers each one with success, an error or PERMISSION_DENIED.
 */
package app.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class UsbEventReceiver extends BroadcastReceiver {
    public final int kind;
    public final HidManager hidManager;

    public UsbEventReceiver(HidManager hidManager, int kind) {
        this.kind = kind;
        this.hidManager = hidManager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        HidManager manager = this.hidManager;
        UsbDevice device;
        String deviceName;
        boolean permissionGranted;

        switch(this.kind) {
        case 0:
            // Broadcasts without a device or without an action are ignored.
            device = HidManager.deviceFromIntent(manager, intent);

            if(device != null) {
                String action = intent != null ? intent.getAction(): null;
                if(action != null) {

                    // The hash picks the branch and equals confirms it, so an unrelated action
                    // with a colliding hash does nothing.
                    switch(action.hashCode()) {
                    case -2114103349:
                        if(!action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                            break;
                        }

                        HidManager.sendDeviceEvent(manager, "onDeviceConnected", device);
                        break;
                    case -1608292967:
                        if(!action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                            break;
                        }

                        String detachedName = device.getDeviceName();
                        Intrinsics.checkNotNullExpressionValue(detachedName, "getDeviceName(...)");
                        // close every session opened on an interface of the detached device
                        Set keys = manager.sessions.keySet();
                        // Matching keys are gathered first and closed in a second pass, so the
                        // sessions key set is not being iterated while closeSession runs.
                        ArrayList matchingKeys = new ArrayList();
                        Iterator keyIterator = keys.iterator();
                        while(keyIterator.hasNext()) {

                            String sessionKey = (String)keyIterator.next();

                            // The "#" keeps one device name from matching a longer name that
                            // begins with it: name "A" matches "A#1" but not "AB#1".
                            if(StringsKt.startsWith(sessionKey, detachedName + "#", false)) {
                                matchingKeys.add(sessionKey);
                            }
                        }

                        Iterator matchIterator = matchingKeys.iterator();
                        while(matchIterator.hasNext()) {

                            String key = (String)matchIterator.next();
                            manager.closeSession(key);
                        }

                        HidManager.sendDeviceEvent(manager, "onDeviceDisconnected", device);
                        break;
                    default:
                        break;
                    }

                }

            }

            break;
        default:
            // Only the permission action is handled here; a null intent matches nothing.
            if(Intrinsics.areEqual(intent != null ? intent.getAction(): null, HidManager.ACTION_USB_PERMISSION)) {
                device = HidManager.deviceFromIntent(manager, intent);
                if(device != null) {
                    deviceName = device.getDeviceName();
                    // The whole list is removed at once, so a later broadcast for the same device
                    // finds no requests to answer again.
                    List requests = manager.pendingRequests.remove(deviceName);
                    if(requests != null) {
                        // A missing extra counts as denied.
                        permissionGranted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                        Iterator requestIterator = requests.iterator();
                        while(requestIterator.hasNext()) {
                            PendingOpenRequest request = (PendingOpenRequest)requestIterator.next();
                            if(!permissionGranted) {
                                request.result.error("PERMISSION_DENIED",
                                    "USB permission denied for " + device.getDeviceName() + ".", null);
                            }else {
                                try {
                                    String requestPath = request.path;
                                    // The path is resolved again because the device may have gone
                                    // since the request was queued; each request has its own try,
                                    // so one failure does not stop the rest.
                                    DeviceReference deviceReference = manager.findDevice(requestPath);
                                    if(deviceReference == null) {
                                        throw new HidException("DEVICE_NOT_FOUND", "HID device " + requestPath + " is no longer available.");
                                    }

                                    manager.openDevice(deviceReference);
                                    request.result.success(null);
                                }catch(Throwable error) {
                                    // Any throwable, including DEVICE_NOT_FOUND and failures from
                                    // openDevice, goes to this request's result through
                                    // reportError.
                                    HidManager.reportError(request.result, error);
                                }

                            }

                        }

                    }

                }

            }

        }

    }
}
