/*
 * Pairs the path to open with the Flutter result that answers the caller once the USB permission
 * broadcast arrives; UsbEventReceiver takes the queued requests for a device name and completes
 * each result. Equality and hashing use both fields and dereference them directly, so neither may
 * be null.
 */
package app.usb;

import io.flutter.plugin.common.MethodChannel;

/**
 * An open request that waits for the user's USB permission; the result receives the outcome.
 */
public final class PendingOpenRequest {
    public final String path;
    public final MethodChannel.Result result;

    public PendingOpenRequest(String path, MethodChannel.Result result) {
        this.path = path;
        this.result = result;
    }
    public final boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(!(obj instanceof PendingOpenRequest)) {
            return false;
        }
        PendingOpenRequest pendingOpenRequest = (PendingOpenRequest)obj;
        if(!this.path.equals(pendingOpenRequest.path)) {
            return false;
        }
        return this.result.equals(pendingOpenRequest.result);
    }
    public final int hashCode() {
        return this.result.hashCode() + (this.path.hashCode() * 31);
    }
    public final String toString() {
        return "PendingOpenRequest(path=" + this.path + ", result=" + this.result + ")";
    }
}
