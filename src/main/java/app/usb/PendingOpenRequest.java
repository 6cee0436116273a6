package app.usb;

import io.flutter.plugin.common.MethodChannel;

/**
 * An open request that waits for the user's USB permission; the result receives the outcome.
 */
public final class PendingOpenRequest {
    public final String path;
    public final MethodChannel.Result result;

    public PendingOpenRequest(String str, MethodChannel.Result result) {
        this.path = str;
        this.result = result;
    }
    /**
     * equals and hashCode dereference path and result directly, so neither may be null.
     */
    public final boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(!(obj instanceof PendingOpenRequest)) {
            return false;
        }
        PendingOpenRequest openHidRequest = (PendingOpenRequest)obj;
        if(!this.path.equals(openHidRequest.path)) {
            return false;
        }
        return this.result.equals(openHidRequest.result);
    }
    public final int hashCode() {
        // The hash is the result's hash plus 31 times the path's hash.
        return this.result.hashCode() + (this.path.hashCode() * 31);
    }
    public final String toString() {
        String str_u = this.path;
        return "PendingOpenRequest(path=" + str_u + ", result=" + this.result + ")";
    }
}
