/*
 * Runs one HID request for a device path, with kind choosing which: 0 reads an input report, 1 and
 * 4 write a report through HidManager.writeReport, 2 reads and 3 sends a feature report, and any
 * other kind reads a string descriptor. Parameters come from the MethodCall, each with a default
 * when absent. The direct transfers get their session from HidManager.requireSession. Failures
 * become HidException codes; reads return the received bytes, writes return null and descriptor
 * reads return a String.
 */
package app.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import io.flutter.plugin.common.MethodCall;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class HidOperation implements Function1 {
    public final int kind;
    public final HidManager hidManager;
    public final MethodCall call;

    public HidOperation(HidManager hidManager, MethodCall call, int kind) {
        this.kind = kind;
        this.hidManager = hidManager;
        this.call = call;
    }

    @Override
    public final Object invoke(Object obj) {
        int reportId;
        byte[] data;
        switch(this.kind) {
        case 0:
            String path = (String)obj;
            int maxLength, max, reportLength;
            int bytesRead;
            Intrinsics.checkNotNullParameter(path, "path");
            Integer requestedLength = call.argument("reportLength");
            reportLength = requestedLength != null ? requestedLength.intValue(): 64;
            Integer timeout = call.argument("timeout");
            DeviceSession session = hidManager.requireSession(path);
            UsbEndpoint endpoint = session.inputEndpoint;

            if(endpoint == null) {
                throw new HidException("UNSUPPORTED", "Device " +
                    path +
                    " does not expose an input endpoint.");
            }
            // A non-positive reportLength (default 64) falls back to the endpoint's maximum packet
            // size, and the result is at least 1, so reportLength 0 with a packet size of 64 gives
            // a 64-byte buffer.
            max = Math.max(reportLength > 0 ? reportLength: endpoint.getMaxPacketSize(), 1);
            data = new byte[max];
            // With no timeout argument, 0 is passed, which bulkTransfer treats as waiting without
            // limit.
            bytesRead = session.connection.bulkTransfer(endpoint, data, max, timeout != null ? timeout.intValue(): 0);

            if(bytesRead < 0) {

                // A negative result counts as a timeout only when a positive timeout was
                // requested; anything else is reported as IO_ERROR.
                if(timeout != null && timeout.intValue() > 0) {
                    throw new HidException("TIMEOUT",
                        "Timed out waiting for an input report from " + path + ".");
                }

                throw new HidException("IO_ERROR",
                    "Failed to receive an input report from " + path + ".");
            }

            data = Arrays.copyOf(data, bytesRead);
            Intrinsics.checkNotNullExpressionValue(data, "copyOf(...)");
            return data;
        case 1:
            String path_1 = (String)obj;
            Intrinsics.checkNotNullParameter(path_1, "path");
            Integer writeReportId = call.argument("reportId");
            // A missing reportId means 0, and missing data means an empty array.
            reportId = writeReportId != null ? writeReportId.intValue(): 0;
            byte[] reportData = call.argument("data");
            if(reportData == null) {
                reportData = new byte[0];
            }
            this.hidManager.writeReport(path_1, reportId, reportData);
            return null;
        case 2:
            String path_2 = (String)obj;
            Intrinsics.checkNotNullParameter(path_2, "path");
            Integer featureReportId = call.argument("reportId");
            reportId = featureReportId != null ? featureReportId.intValue(): 0;
            Integer bufferSize = call.argument("bufferSize");
            // The buffer defaults to 1024 bytes and is never smaller than 1.
            int size = bufferSize != null ? bufferSize.intValue(): 1024;
            DeviceSession featureSession = hidManager.requireSession(path_2);
            byte[] buffer = new byte[Math.max(size, 1)];
            // The interface id becomes wIndex of the request below. Its wValue holds report type 3
            // in the high byte and the report id's low byte, so reportId 5 gives 0x305, and the
            // timeout is 1000 ms.
            int interfaceId = featureSession.usbInterface.getId();
            // HID GET_REPORT with report type feature
            int transfer = featureSession.connection.controlTransfer(161, 1, (0xFF & reportId) | 0x300, interfaceId, buffer, buffer.length, 1000);
            if(transfer < 0) {
                throw new HidException("IO_ERROR", "Failed to receive a feature report from " + path_2 + ".");
            }

            // Only the transferred bytes are returned, so a shorter answer gives a shorter array.
            data = Arrays.copyOf(buffer, transfer);
            Intrinsics.checkNotNullExpressionValue(data, "copyOf(...)");
            return data;
        case 3:
            String path_3 = (String)obj;
            Intrinsics.checkNotNullParameter(path_3, "path");
            Integer sentReportId = call.argument("reportId");
            reportId = sentReportId != null ? sentReportId.intValue(): 0;
            byte[] featureData = call.argument("data");
            if(featureData == null) {
                featureData = new byte[0];
            }
            DeviceSession targetSession = hidManager.requireSession(path_3);
            // The report id goes in front of the data, cast to its low byte: id 2 with data {0xAA,
            // 0xBB} sends {2, 0xAA, 0xBB}.
            byte[] bufferWithLeadingId = new byte[featureData.length + 1];
            bufferWithLeadingId[0] = (byte)reportId;
            System.arraycopy(featureData, 0, bufferWithLeadingId, 1, featureData.length);
            // This uses the same wValue layout as the feature read and sends the whole prefixed
            // buffer with a 1000 ms timeout; a negative result is an IO_ERROR.
            int targetInterfaceId = targetSession.usbInterface.getId();
            // HID SET_REPORT with report type feature
            int transferResult = targetSession.connection.controlTransfer(33, 9, (0xFF & reportId) | 0x300, targetInterfaceId, bufferWithLeadingId, bufferWithLeadingId.length, 1000);
            if(transferResult < 0) {
                throw new HidException("IO_ERROR", "Failed to send a feature report to " + path_3 + ".");
            }
            return null;
        case 4:
            String path_4 = (String)obj;
            Intrinsics.checkNotNullParameter(path_4, "path");
            Integer outputReportId = call.argument("reportId");
            reportId = outputReportId != null ? outputReportId.intValue(): 0;
            byte[] outputData = call.argument("data");
            if(outputData == null) {
                outputData = new byte[0];
            }
            this.hidManager.writeReport(path_4, reportId, outputData);
            return null;
        default:
            String path_5 = (String)obj;
            Intrinsics.checkNotNullParameter(path_5, "path");
            Integer requestedIndex = call.argument("index");
            int index = requestedIndex != null ? requestedIndex.intValue(): 0;
            Integer requestedMaxLength = call.argument("maxLength");
            // The index defaults to 0 and maxLength to 256; an index of 0 or below returns an
            // empty string without touching the device.
            maxLength = requestedMaxLength != null ? requestedMaxLength.intValue(): 256;
            if(index > 0) {
                DeviceSession deviceSession = hidManager.requireSession(path_5);
                // The buffer is at least 2 bytes so that the descriptor's length and type header
                // fit.
                max = Math.max(maxLength, 2);
                byte[] descriptorBuffer = new byte[max];
                // first language ID from string descriptor 0, US English if unavailable
                int languageId = 1033;
                UsbDeviceConnection connection = deviceSession.connection;
                byte[] langIdBuf = new byte[255];
                // Request 6 with wValue 768 fetches string descriptor 0, whose bytes 2 and 3 hold
                // the first language ID low byte first, so 0x09 then 0x04 gives 0x0409, which is
                // 1033. An answer of fewer than 4 bytes keeps the default.
                if(connection.controlTransfer(UsbConstants.USB_DIR_IN, 6, 768, 0, langIdBuf, langIdBuf.length, 1000) >= 4) {
                    int langLow = langIdBuf[2] & 0xFF;
                    int langHigh = langIdBuf[3] & 0xFF;
                    languageId = (langHigh << 8) | langLow;
                }
                // wValue is string type 3 over the index's low byte, so index 2 gives 0x302;
                // wIndex is the language ID.
                int received = connection.controlTransfer(UsbConstants.USB_DIR_IN, 6, (index & 0xFF) | 0x300, languageId, descriptorBuffer, descriptorBuffer.length, 1000);
                if(received < 2) {
                    throw new HidException("IO_ERROR", "Failed to read string descriptor " + index + " from " + path_5 + ".");
                }
                // Byte 0 is the declared length, and taking the smaller of it and the received
                // count keeps decoding inside real data. The text after the 2-byte header is
                // UTF-16LE, so a 10-byte descriptor yields 4 characters, and 2 bytes or fewer give
                // an empty string.
                int declaredLength = descriptorBuffer[0] & 0xFF;
                int descriptorLength = Math.min(received, declaredLength);
                if(descriptorLength > 2) {
                    Charset utf16le = StandardCharsets.UTF_16LE;
                    Intrinsics.checkNotNullExpressionValue(utf16le, "UTF_16LE");
                    return new String(descriptorBuffer, 2, descriptorLength - 2, utf16le);
                }

            }
            return "";
        }
    }
}
