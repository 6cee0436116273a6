/*
 * Runtime exception that carries an error code alongside its message; the message must be
 * non-null, and getMessage returns the stored field.
 */
package app.usb;

import kotlin.jvm.internal.Intrinsics;

public final class HidException extends RuntimeException {

    public final String code;
    public final String message;

    public HidException(String code, String message) {
        super(message);
        Intrinsics.checkNotNullParameter(message, "message");
        this.code = code;
        this.message = message;
    }

    @Override
    public final String getMessage() {
        return this.message;
    }
}
