/*
 * Drives a USB fingerprint module that speaks mass-storage bulk-only framing: each request goes
 * out as a command block wrapper on the bulk OUT endpoint, and each reply comes back on bulk IN
 * followed by a 13-byte "USBS" status wrapper. openSession finds, claims and caches the device in
 * persistentSession, which nearly every public operation calls first. sendInstruction carries
 * fingerprint-module instructions inside vendor command blocks and parses the module's EF 01
 * acknowledgement plus the CSW. readySession records which session has completed OpenFP or the
 * handshake, so openFingerprint can skip repeating it. The volatile cancel flags let polling loops
 * in enrollment and verification stop between USB round trips, and formatInProgress quiets logging
 * and route switching while nativeFormat runs.
 */
package com.example.test.tools;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.fragment.app.FragmentActivity;

import com.zoiot.app.R;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

import unnamed.BotStatus;
import unnamed.CapacityInfo;
import unnamed.CardInfo;
import unnamed.CommandBlock;
import unnamed.EndpointGroup;
import unnamed.EpaperUsbDriver;
import unnamed.FeedbackListener;
import unnamed.FormatResult;
import unnamed.LogFormat;
import unnamed.LogSink;
import unnamed.ReadResult;
import unnamed.UsbSession;
import unnamed.ValueCallback;

/**
 * Not thread-confined: volatile flags are written by callers while long polling loops read them,
 * but persistentSession itself is a plain field.
 */
public final class FingerprintUsbDriver {

    /**
     * Application context, so the driver does not hold the hosting activity; used for the USB and
     * vibrator services and string resources.
     */
    public final Context context;

    public final UsbManager usbManager;

    /**
     * May be null; log() checks for null before each write, so a null sink just silences the
     * driver.
     */
    public final LogSink logSink;

    /**
     * While true, activateRoute skips setInterface for sector and capacity routes on an already
     * active interface, and readExactBytes logs only failed reads. nativeFormat sets it and
     * restores the previous value in a finally block.
     */
    public volatile boolean formatInProgress = false;

    /**
     * The session that last passed OpenFP or the handshake; openFingerprint compares by identity,
     * and forceClosePersistentSession and handshakeRecovery clear it to force a new OpenFP.
     */
    public volatile UsbSession readySession;

    /**
     * Read once into a local in vibrateFeedback, so a concurrent change to null between the check
     * and the call cannot cause a null dereference.
     */
    public volatile FeedbackListener feedbackListener;

    /**
     * Cached open session that openSession returns without re-checking the device; it stays cached
     * until forceClosePersistentSession clears it, and openSession also stores null here when all
     * attempts fail.
     */
    public UsbSession persistentSession;

    public volatile String passwordHint;

    /**
     * Polled by getEnrollImage and waitFingerLeave between USB round trips; an instruction already
     * in flight still finishes.
     */
    public volatile boolean enrollCancelled = false;

    /**
     * Polled by verifyEnrolledFinger and flashRedFeedback; setting it ends the verify loop after
     * the current step and turns the light to mode 1 with colors 4.
     */
    public volatile boolean verifyCancelled = false;

    /**
     * Set by sendInstruction when a parsed result code is 0x13 or 0x21; reset at the start of
     * readEnrolledCount, accessVerify and checkHandshake so it reflects only that run.
     */
    public volatile boolean passwordRecoveryCandidate = false;

    public volatile boolean cancelActiveFingerCommand = false;

    /**
     * Gives each sendInstruction and testUnitReady call a unique increasing number, so their log
     * lines can be matched in the trace.
     */
    public final AtomicLong traceCounter = new AtomicLong(0L);

    /**
     * These last-single fields record the most recent sendInstruction; testUnitReady logs them
     * together with the gap since that call ended.
     */
    public volatile long lastSingleTraceId = 0L;

    /**
     * Starts at -1, which toHexByte prints as 0xFF in the testUnitReady trace until a first
     * instruction has been sent.
     */
    public volatile int lastInstruction = -1;

    public volatile int lastTag = 0;

    /**
     * Zero means no instruction has finished yet; testUnitReady then logs the gap as -1.
     */
    public volatile long lastSingleEndMs = 0L;

    public volatile boolean lastSingleOk = false;

    /**
     * Only the host's application context is kept; the activity itself is not stored.
     */
    public FingerprintUsbDriver(FragmentActivity host, LogSink logSink) {
        context = host.getApplicationContext();
        usbManager = (UsbManager) context.getSystemService("usb");
        this.logSink = logSink;
        passwordHint = context.getString(R.string.fp_factory_hint_need_password);
    }

    /**
     * Requires at least 10 bytes so index 9, which sendInstruction reads as the module's
     * confirmation code, exists.
     */
    public static boolean isFingerprintAck(byte[] bytes) {
        // Fingerprint module ACK packet: header EF 01, packet id 0x07
        return bytes != null
                && bytes.length >= 10
                && (bytes[0] & 0xFF) == 0xEF
                && (bytes[1] & 0xFF) == 0x01
                && (bytes[6] & 0xFF) == 0x07;
    }

    /**
     * Parses the decimal text and packs it as four bytes, most significant first; for example
     * "1234" becomes 0x000004D2, that is 00 00 04 D2. Any parse failure leaves the value at 0, so
     * unparseable input yields four zero bytes.
     */
    public static byte[] passwordBytes(String password) {
        int value = 0;
        try {
            value = Integer.parseInt(password);
        } catch (Exception ignored) {
        }

        byte[] data = new byte[4];

        data[0] = (byte) ((value >> 24) & 0xFF);
        data[1] = (byte) ((value >> 16) & 0xFF);
        data[2] = (byte) ((value >> 8) & 0xFF);
        data[3] = (byte) (value & 0xFF);

        return data;
    }

    /**
     * Returns 0 rather than throwing when fewer than four bytes remain after offset, so a short
     * reply reads as zero.
     */
    public static long readUint32(byte[] bytes, int offset) {
        if (bytes.length < offset + 4) {
            return 0L;
        }

        // Big-endian: for example bytes 00 03 FF FF decode to 262143. Each byte is masked and
        // widened to long first, so a leading byte of 0x80 or more gives a positive value above
        // 2^31 instead of a negative int.
        long high = (long) (bytes[offset] & 0xFF) << 24
                | (long) (bytes[offset + 1] & 0xFF) << 16
                | (long) (bytes[offset + 2] & 0xFF) << 8;

        return bytes[offset + 3] & 0xFF | high;
    }

    public static String describeLength(String text) {
        return "len=" + text.length();
    }

    /**
     * Identity hash plus file descriptor lets traces tell two sessions apart; fd stays -1 if
     * reading it throws.
     */
    public static String describeSession(UsbSession session) {
        int fd = -1;

        try {
            fd = session.connection.getFileDescriptor();
        } catch (Exception ignored) {
        }

        return Integer.toHexString(System.identityHashCode(session)) + "/fd=" + fd;
    }

    /**
     * Masking keeps only the low byte, so negative values such as -1 print as 0xFF.
     */
    public static String toHexByte(int value) {
        return String.format(Locale.US, "0x%02X", value & 0xFF);
    }

    /**
     * Fresh random tag per command; the CSW must echo it back before sendInstruction accepts a
     * reply. The address is set to all ones, and sendCbw copies it into bytes 17 to 20.
     */
    public static CommandBlock newCommandBlock() {
        CommandBlock command = new CommandBlock();

        command.tag = new Random().nextInt();
        command.lun = 0;

        command.opcode = 0;
        command.subcode = 0;

        command.address = 0xFFFFFFFF;
        command.length = 0;
        command.residue = 0;

        return command;
    }

    /**
     * Builds a 31-byte wrapper with the "USBS"-style header "USBC", the tag written most
     * significant byte first in bytes 4 to 7, and the caller's command byte in byte 14; every
     * other byte stays zero, so no data phase is announced.
     */
    public static byte[] buildCbw(int opcode, int tag) {
        byte[] cbw = new byte[31];

        // "USBC" signature
        cbw[0] = 0x55;
        cbw[1] = 0x53;
        cbw[2] = 0x42;
        cbw[3] = 0x43;

        cbw[4] = (byte) ((tag >> 24) & 0xFF);
        cbw[5] = (byte) ((tag >> 16) & 0xFF);
        cbw[6] = (byte) ((tag >> 8) & 0xFF);
        cbw[7] = (byte) (tag & 0xFF);

        cbw[14] = (byte) (opcode & 0xFF);

        return cbw;
    }

    /**
     * Space-separated uppercase pairs, for example {0x0A, -1} becomes "0A FF".
     */
    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }

        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(String.format(Locale.US, "%02X", b & 0xFF));
        }

        return builder.toString();
    }

    /**
     * Shows at most max bytes; a negative max is treated as 0. For example 200 bytes with max 120
     * prints 120 pairs followed by " ... total=200".
     */
    public static String hexPreview(byte[] bytes, int max) {
        if (bytes == null) {
            return "null";
        }

        int len = Math.min(bytes.length, Math.max(0, max));
        String text = toHexString(Arrays.copyOf(bytes, len));

        return bytes.length > len
                ? LogFormat.builderOf(text, " ... total=").append(bytes.length).toString()
                : text;
    }

    /**
     * Labels the ReadResult ok flag as "transport", matching how sendInstruction sets it true
     * whenever a complete tag-matching CSW arrived, whatever the module answered.
     */
    public static String describeResult(ReadResult result) {
        return "transport=" + result.ok
                + ", status=" + toHexByte(result.status)
                + ", err=" + toHexByte(result.code);
    }

    /**
     * Vendor and product IDs are shown both in decimal and as four-digit hex, for matching against
     * either form.
     */
    public static String describeDevice(UsbDevice device) {
        if (device == null) {
            return "null";
        }

        StringBuilder builder = new StringBuilder();

        builder.append("name=").append(device.getDeviceName());
        builder.append(", VID=").append(device.getVendorId());
        builder.append("(").append(String.format(Locale.US, "0x%04X", device.getVendorId() & 0xFFFF)).append(")");
        builder.append(", PID=").append(device.getProductId());
        builder.append("(").append(String.format(Locale.US, "0x%04X", device.getProductId() & 0xFFFF)).append(")");
        builder.append(", class=").append(device.getDeviceClass());
        builder.append(", interfaces=").append(device.getInterfaceCount());

        return builder.toString();
    }

    public static String describeEndpoint(UsbEndpoint endpoint) {
        if (endpoint == null) {
            return "null";
        }

        return "addr=" + toHexByte(endpoint.getAddress())
                + ", num=" + endpoint.getEndpointNumber()
                + ", dir=" + endpoint.getDirection()
                + ", type=" + endpoint.getType()
                + ", maxPacket=" + endpoint.getMaxPacketSize();
    }

    /**
     * True as soon as one interface holds both a bulk IN and a bulk OUT endpoint; endpoints split
     * across different interfaces do not count.
     */
    public static boolean hasBulkInOut(UsbDevice device) {
        for (int interfaceIndex = 0; interfaceIndex < device.getInterfaceCount(); interfaceIndex++) {
            UsbInterface iface = device.getInterface(interfaceIndex);

            boolean hasIn = false;
            boolean hasOut = false;

            for (int endpointIndex = 0; endpointIndex < iface.getEndpointCount(); endpointIndex++) {
                UsbEndpoint endpoint = iface.getEndpoint(endpointIndex);

                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }

                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    hasIn = true;
                } else if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    hasOut = true;
                }
            }

            // Checked per interface, because a session must send and receive through endpoints of
            // the one interface it claims.
            if (hasIn && hasOut) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks only that the last 13 bytes begin with the CSW signature, so a data or ACK block may
     * precede it; tag and status are left to the caller.
     */
    public static boolean hasTrailingCsw(byte[] bytes) {
        // Last 13 bytes start with the "USBS" signature
        if (bytes != null && bytes.length >= 13) {
            int length = bytes.length;
            if ((bytes[length - 13] & 0xFF) == 0x55
                    && (bytes[length - 12] & 0xFF) == 0x53
                    && (bytes[length - 11] & 0xFF) == 0x42
                    && (bytes[length - 10] & 0xFF) == 0x53) {
                return true;
            }
        }

        return false;
    }

    /**
     * Null-tolerant wrapper, so handshakeRecovery can test results that may be null.
     */
    public static boolean isSuccess(ReadResult result) {
        return result != null && result.isSuccess();
    }

    /**
     * Broader than isPasswordErrorCode: 0x13 or 0x21 in either the status or the code field
     * counts, and only when the transport itself succeeded.
     */
    public static boolean isPasswordAuthFailure(ReadResult result) {
        return result != null
                && result.ok
                && (
                        result.status == 0x13
                                || result.status == 0x21
                                || result.code == 0x13
                                || result.code == 0x21
        );
    }

    /**
     * Looks only at the code field, where sendInstruction puts the module's ACK code;
     * verifyEnrolledFinger treats a match here as fatal and stops.
     */
    public static boolean isPasswordErrorCode(ReadResult result) {
        return result != null
                && result.ok
                && (result.code == 0x13 || result.code == 0x21);
    }

    /**
     * Unlike hasTrailingCsw, requires the buffer to be exactly the 13-byte CSW, so any extra
     * leading byte fails.
     */
    public static boolean isValidCsw(byte[] bytes) {
        return bytes != null
                && bytes.length == 13
                && (bytes[0] & 0xFF) == 0x55
                && (bytes[1] & 0xFF) == 0x53
                && (bytes[2] & 0xFF) == 0x42
                && (bytes[3] & 0xFF) == 0x53;
    }

    /**
     * Assumes session.iface is non-null whenever the session is; only the extra interface is
     * optional.
     */
    public final void logSession(UsbSession session, String reason) {
        if (session == null) {
            log(reason + " session=null");
            return;
        }

        UsbInterface extra = session.extraInterface;
        UsbInterface iface = session.iface;

        log(LogFormat.builderOf(reason, " device=").append(describeDevice(session.device))
                + ", ifId=" + iface.getId()
                + ", alt=" + iface.getAlternateSetting()
                + ", EP_OUT=" + describeEndpoint(session.endpointOut)
                + ", EP_IN=" + describeEndpoint(session.endpointIn)
                + (extra == null ? "" : ", extraIfId=" + extra.getId()));
    }

    /**
     * Logs first, then passes the message and the percent to the callback on the caller's thread.
     */
    public final void reportProgress(ValueCallback callback, int percent, String message) {
        log("NATIVE_FORMAT progress=" + percent + ", " + message);
        callback.accept(message, percent);
    }

    /**
     * Vibration errors are caught and logged, so feedback failure never interrupts the verify
     * loop; the listener pulse is sent even when the device has no vibrator.
     */
    public final void vibrateFeedback() {
        Vibrator vibrator = (Vibrator) context.getSystemService("vibrator");
        if (vibrator != null && vibrator.hasVibrator()) {
            try {
                // 120 ms one-shot at the platform default amplitude (-1).
                vibrator.vibrate(VibrationEffect.createOneShot(120L, -1));
            } catch (RuntimeException e) {
                log("VerifyFinger vibration unavailable: " + e.getClass().getSimpleName());
            }
        }

        FeedbackListener listener = feedbackListener;
        if (listener != null) {
            listener.onPulse();
        }
    }

    /**
     * Sends instruction 0x37, logged as OpenFP, unless this exact session already passed OpenFP or
     * the handshake. The first success is recorded in readySession; otherwise the last failed
     * result is returned after five tries.
     */
    public final ReadResult openFingerprint(UsbSession session) {
        // Returns a synthetic success with no data so callers can continue without another USB
        // round trip.
        if (session == readySession) {
            log("OpenFP skipped: current session already communication ready");
            return new ReadResult(true, 0, 0, new byte[0]);
        }

        ReadResult result = null;

        // Up to five tries with a 100 ms pause after each failure, including the last, so a full
        // failure takes at least 500 ms plus the read windows (100 ms requested, raised to 200 ms
        // by sendInstruction).
        for (int attempt = 1; attempt <= 5; attempt++) {
            result = sendInstruction(session, 0x37, new byte[0], 100);
            log("OpenFP try=" + attempt + ", " + describeResult(result));

            if (result.isSuccess()) {
                readySession = session;
                return result;
            }

            SystemClock.sleep(100L);
        }

        if (result == null) {
            return failResult("OpenFP failed");
        }

        return result;
    }

    /**
     * Returns the cached session if any; otherwise scans for the device up to eight times, 180 ms
     * apart, with no sleep after the eighth. It tries the dual-port layout first for one vendor
     * and product pair, then falls back to the first claimable interface with bulk IN and OUT.
     */
    public final UsbSession openSession() {
        int attempt;
        UsbSession session;

        // The cached session is returned without checking that the device is still attached or the
        // connection still open.
        if (persistentSession != null) {
            logSession(persistentSession, "persistentSession reuse");
            return persistentSession;
        }

        log("persistentSession empty, open new USB session");

        session = null;

        // Each attempt re-scans the device list, so a device that re-enumerates between attempts
        // is found again.
        for (attempt = 1; attempt <= 8; attempt++) {
            UsbDevice device;

            device = findFingerprintDevice();
            if (device == null) {
                log("openSession attempt=" + attempt + "/8 fingerprint device not found");

                // No sleep after the final attempt, so the loop ends right away when it fails.
                if (attempt < 8) {
                    SystemClock.sleep(180L);
                }

                continue;
            }

            // Permission is not requested here; a device without it is skipped, and the attempt
            // counts as failed.
            if (!usbManager.hasPermission(device)) {
                log("openSession attempt=" + attempt + "/8 fingerprint device no USB permission: " + describeDevice(device));

                if (attempt < 8) {
                    SystemClock.sleep(180L);
                }

                continue;
            }

            log("openSession attempt=" + attempt + "/8 target: " + describeDevice(device));

            // A null connection means the open failed; the attempt is retried after the pause.
            UsbDeviceConnection connection = usbManager.openDevice(device);
            if (connection == null) {
                log("openSession attempt=" + attempt + "/8 open fingerprint device failed");

                if (attempt < 8) {
                    SystemClock.sleep(180L);
                }

                continue;
            }

            // Dual-port path for vendor 9317, product 9264: commands go through interface 1's
            // endpoint 1, while interface 0 is claimed and kept as the session's extra interface.
            if (device.getVendorId() == 9317 && device.getProductId() == 9264) {
                EndpointGroup group0;
                EndpointGroup group1;

                log("APPLE_DUAL_PORT open start: use group1 EP1 for fingerprint commands");

                // group0 must be interface 0, alternate setting 0, endpoint number 2; group1
                // prefers interface 1, alternate 1, endpoint 1.
                group0 = findEndpointGroup(device, 0, 0, 2, "APPLE group0 IF0 alt0 EP2");
                group1 = findEndpointGroup(device, 1, 1, 1, "APPLE group1 IF1 alt1 EP1");

                // Falls back to interface 1 at alternate setting 0 when no alternate 1 with a bulk
                // endpoint 1 pair exists.
                if (group1 == null) {
                    group1 = findEndpointGroup(device, 1, 0, 1, "APPLE group1 IF1 alt0 EP1");
                }

                if (group0 == null || group1 == null) {
                    log("APPLE_DUAL_PORT required endpoint group not found: group0=" + (group0 != null)
                            + ", group1=" + (group1 != null));

                    session = null;
                } else {
                    UsbInterface iface0 = group0.iface;
                    UsbInterface iface1 = group1.iface;

                    // Both interfaces are claimed with force, which detaches any kernel driver
                    // bound to them.
                    boolean claim0 = connection.claimInterface(iface0, true);
                    boolean claim1 = connection.claimInterface(iface1, true);

                    log("APPLE_DUAL_PORT claim group0=" + claim0 + ", group1=" + claim1);

                    // When only one claim succeeded, that one is released so the retry or the
                    // generic path starts clean.
                    if (!claim0 || !claim1) {
                        if (claim0) {
                            try {
                                connection.releaseInterface(iface0);
                            } catch (Exception ignored) {
                            }
                        }

                        // The identity check avoids releasing the same interface object twice.
                        if (claim1 && iface1 != iface0) {
                            try {
                                connection.releaseInterface(iface1);
                            } catch (Exception ignored) {
                            }
                        }

                        session = null;
                    } else {
                        // Sets group1's alternate setting first, then group0's; only group1's
                        // result decides the session, while group0's result is only logged.
                        boolean set1 = connection.setInterface(iface1);
                        boolean set0 = connection.setInterface(iface0);

                        log("APPLE_DUAL_PORT setInterface group1 ifId=" + iface1.getId()
                                + ", alt=" + iface1.getAlternateSetting()
                                + ", result=" + set1);

                        log("APPLE_DUAL_PORT setInterface group0 ifId=" + iface0.getId()
                                + ", alt=" + iface0.getAlternateSetting()
                                + ", result=" + set0);

                        // A failed setInterface on the command interface releases both claims and
                        // leaves session null, which leads into the generic fallback below on the
                        // same connection.
                        if (!set1) {
                            try {
                                connection.releaseInterface(iface1);
                            } catch (Exception ignored) {
                            }

                            if (iface1 != iface0) {
                                try {
                                    connection.releaseInterface(iface0);
                                } catch (Exception ignored) {
                                }
                            }

                            session = null;
                        } else {
                            // group1 carries the fingerprint commands, group0 is kept as the extra interface
                            session = new UsbSession(
                                    device,
                                    connection,
                                    iface1,
                                    group1.inEndpoint,
                                    group1.outEndpoint,
                                    iface0
                            );

                            logSession(session, "APPLE_DUAL_PORT session opened");
                        }
                    }
                }

                // Stops the attempt loop here so the generic scan cannot replace a working
                // dual-port session.
                if (session != null) {
                    break;
                }

                // The generic scan below runs on the same still-open connection.
                log("APPLE_DUAL_PORT fallback to generic bulk interface");
            }

            // The first interface that has bulk IN and OUT and can be claimed wins; later
            // interfaces are not tried.
            for (int interfaceIndex = 0; interfaceIndex < device.getInterfaceCount(); interfaceIndex++) {
                UsbSession claimed = tryClaimSession(connection, device, interfaceIndex);
                if (claimed != null) {
                    session = claimed;
                    logSession(session, "fingerprint session opened");
                    break;
                }
            }

            if (session != null) {
                break;
            }

            // The connection is closed before the next attempt so each retry opens a fresh one.
            connection.close();

            log("openSession attempt=" + attempt + "/8 bulk interface not ready");

            if (attempt < 8) {
                SystemClock.sleep(180L);
            }
        }

        // Stores the result even when it is null, so the next call scans again instead of reusing
        // a failed state.
        persistentSession = session;

        return session;
    }

    /**
     * Returns null when the USB service or device list is unavailable.
     */
    private UsbDevice findFingerprintDevice() {
        if (usbManager == null) {
            return null;
        }

        HashMap<String, UsbDevice> map = usbManager.getDeviceList();

        if (map == null) {
            return null;
        }

        log("findFingerprintDevice count=" + map.size());

        // Logs every attached device with the classification checks first, so a failed search
        // still shows what was seen.
        for (UsbDevice device : map.values()) {
            log("scan usb: " + describeDevice(device)
                    + ", business=" + EpaperUsbDriver.isKnownDevice(device)
                    + ", encryptedVidPid=" + EpaperUsbDriver.isTypeBDevice(device)
                    + ", hasBulk=" + hasBulkInOut(device)
                    + ", hasPermission=" + usbManager.hasPermission(device));
        }

        // Devices flagged by isTypeBDevice take priority over those flagged by isKnownDevice;
        // within each pass the first match in HashMap iteration order, which is unspecified, is
        // taken.
        for (UsbDevice device : map.values()) {
            if (!EpaperUsbDriver.isTypeBDevice(device)) {
                continue;
            }

            if (hasBulkInOut(device)) {
                return device;
            }
        }

        for (UsbDevice device : map.values()) {
            if (!EpaperUsbDriver.isKnownDevice(device)) {
                continue;
            }

            if (hasBulkInOut(device)) {
                return device;
            }
        }

        return null;
    }

    /**
     * Out-of-range indexes return null without logging.
     */
    private UsbSession tryClaimSession(UsbDeviceConnection connection, UsbDevice device, int index) {
        if (index < 0 || index >= device.getInterfaceCount()) {
            return null;
        }

        UsbInterface iface = device.getInterface(index);

        String tag = "tryClaimSession index=" + index;

        if (iface == null) {
            log(tag + " interface=null");
        } else {
            log(LogFormat.builderOf(tag, " ifId=").append(iface.getId())
                    .append(", alt=").append(iface.getAlternateSetting())
                    .append(", class=").append(iface.getInterfaceClass())
                    .append(", subclass=").append(iface.getInterfaceSubclass())
                    .append(", protocol=").append(iface.getInterfaceProtocol())
                    .append(", endpoints=").append(iface.getEndpointCount())
                    .toString());

            for (int endpointIndex = 0; endpointIndex < iface.getEndpointCount(); endpointIndex++) {
                logEndpoint(tag, iface, iface.getEndpoint(endpointIndex));
            }
        }

        UsbEndpoint in = null;
        UsbEndpoint out = null;

        // If an interface lists several bulk endpoints of one direction, the last one listed is
        // used.
        for (int endpointIndex = 0; endpointIndex < iface.getEndpointCount(); endpointIndex++) {
            UsbEndpoint endpoint = iface.getEndpoint(endpointIndex);

            if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                continue;
            }

            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                in = endpoint;
            } else if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                out = endpoint;
            }
        }

        if (in == null || out == null) {
            return null;
        }

        // Claimed with force; an interface that cannot be claimed makes the caller move on to the
        // next index.
        if (!connection.claimInterface(iface, true)) {
            return null;
        }

        return new UsbSession(device, connection, iface, in, out, null);
    }

    /**
     * Issues a standard SCSI READ CAPACITY(10) through a 31-byte CBW, reads the 8-byte reply and
     * the 13-byte CSW, and checks the CSW echoes the tag. The first CapacityInfo argument is the
     * outcome: 0 ok, 1 no session or route, 2 short send, 3 transfer error or timeout, 4 wrong
     * data length, 5 bad CSW signature, 6 tag mismatch.
     */
    public final CapacityInfo readCapacity() {
        UsbSession session = openSession();

        if (session == null) {
            log("READ_CAPACITY open session failed");
            // Failures before any command is sent carry tag 0 and lastLba -1.
            return new CapacityInfo(1, -1L, 0L, 0L, 0, 0, 0);
        }

        // Selects the command interface's alternate setting before sending; during a format an
        // already active interface is kept as is.
        if (!activateRoute(session, "read-capacity-command")) {
            return new CapacityInfo(1, -1L, 0L, 0L, 0, 0, 0);
        }

        int tag = new Random().nextInt();
        byte[] cbw = new byte[31];

        cbw[0] = 0x55;
        cbw[1] = 0x53;
        cbw[2] = 0x42;
        cbw[3] = 0x43;

        cbw[4] = (byte) ((tag >> 24) & 0xFF);
        cbw[5] = (byte) ((tag >> 16) & 0xFF);
        cbw[6] = (byte) ((tag >> 8) & 0xFF);
        cbw[7] = (byte) (tag & 0xFF);

        // Data transfer length 8 in byte 8 is the size of the READ CAPACITY(10) reply.
        cbw[8] = 8;
        // 0x80 in the flags byte marks the data phase as device-to-host.
        cbw[12] = (byte) 0x80;

        // SCSI READ CAPACITY(10)
        cbw[14] = 0x0A;
        cbw[15] = 0x25;

        log("READ_CAPACITY OUT tag=0x"
                + String.format(Locale.US, "%08X", tag)
                + ", cbw=" + toHexString(cbw));

        // Discards at most one stale packet so the 8-byte reply read below belongs to this
        // command.
        drainInput(session, 1);

        int sent = session.connection.bulkTransfer(
                session.endpointOut,
                cbw,
                31,
                2000
        );

        log("READ_CAPACITY OUT sent=" + sent + "/31");

        // A negative return from bulkTransfer is a transfer error (3); a non-negative but partial
        // count is a short write (2).
        if (sent < 0) {
            return new CapacityInfo(3, -1L, 0L, 0L, 0, 0, tag);
        }

        if (sent != 31) {
            return new CapacityInfo(2, -1L, 0L, 0L, 0, 0, tag);
        }

        // At most six reads of 2000 ms each; each read requests at least one full packet, so the
        // result may be longer than 8, which the length check below then rejects.
        byte[] data = readExactBytes(session, 8, 2000, 6);

        if (data == null || data.length == 0) {
            log("READ_CAPACITY DATA timeout/empty");
            return new CapacityInfo(3, -1L, 0L, 0L, 0, 0, tag);
        }

        log("READ_CAPACITY DATA len=" + data.length + ", hex=" + toHexString(data));

        // Exactly 8 bytes are needed: last block address in bytes 0 to 3 and block size in bytes 4
        // to 7.
        if (data.length != 8) {
            return new CapacityInfo(4, -1L, 0L, 0L, 0, 0, tag);
        }

        // The CSW is read separately after the data phase, with the same read budget.
        byte[] csw = readExactBytes(session, 13, 2000, 6);

        if (csw == null || csw.length == 0) {
            log("READ_CAPACITY CSW timeout/empty");
            return new CapacityInfo(3, -1L, 0L, 0L, 0, 0, tag);
        }

        log("READ_CAPACITY CSW len=" + csw.length + ", hex=" + toHexString(csw));

        if (!isValidCsw(csw)) {
            return new CapacityInfo(5, -1L, 0L, 0L, 0, 0, tag);
        }

        // The device must echo the tag bytes exactly as this method wrote them into the CBW.
        for (int i = 0; i < 4; i++) {
            if (csw[4 + i] != cbw[4 + i]) {
                return new CapacityInfo(6, -1L, 0L, 0L, 0, 0, tag);
            }
        }

        // Both reply fields are read big-endian, as SCSI defines them.
        long lastLba = readUint32(data, 0);
        long blockSize = readUint32(data, 4);
        // The last address is zero-based, hence the +1; for example lastLba 262143 with 512-byte
        // blocks gives 262144 × 512 = 134217728 bytes.
        long totalBytes = (1L + lastLba) * blockSize;

        // Byte 11 is reported as an extra error byte and byte 12 as the CSW status.
        int cswExtErr = csw[11] & 0xFF;
        int usbStatus = csw[12] & 0xFF;

        log("READ_CAPACITY RESULT lastLba=" + lastLba
                + ", blockSize=" + blockSize
                + ", totalBytes=" + totalBytes
                + ", cswError=" + toHexByte(cswExtErr)
                + ", cswStatus=" + toHexByte(usbStatus));

        return new CapacityInfo(
                0,
                lastLba,
                blockSize,
                totalBytes,
                usbStatus,
                cswExtErr,
                tag
        );
    }

    /**
     * Returns -1 when no session opens or the count cannot be decoded. The finally block sets the
     * light even when reading fails or throws: mode 1 with color 2 when keepRedBreathing is set,
     * otherwise the light-off payload.
     */
    public final int readEnrolledCount(boolean keepRedBreathing) {
        log("AccessVerify read enrolled fingerprint count START");
        passwordRecoveryCandidate = false;

        UsbSession session = openSession();
        if (session == null) {
            return -1;
        }

        int count;
        try {
            openFingerprint(session);
            count = readValidTemplateNum(session);
            log("AccessVerify enrolled fingerprint count=" + count);
        } finally {
            // Runs after the count read on every path, including exceptions, so the light never
            // stays in the mode it had during the query.
            if (keepRedBreathing) {
                setLight(session, 1, 2, 2, 0, "AccessVerify keep red breathing before finger verify");
            } else {
                setLightOff(session);
            }
        }

        return count;
    }

    /**
     * Collects bulk IN data until at least expected bytes arrive or loop reads are used up; failed
     * reads count as tries and pause 30 ms. Returns null only when nothing arrived; a short or
     * overlong result is returned as is for the caller to check.
     */
    public final byte[] readExactBytes(UsbSession session, int expected, int timeout, int loop) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        // Each request covers at least one full packet, since a bulk IN read shorter than the
        // packet the device sends can fail.
        final int requestLen = Math.max(expected, session.endpointIn.getMaxPacketSize());

        final byte[] chunk = new byte[requestLen];

        for (int attempt = 0; attempt < loop && output.size() < expected; attempt++) {
            final int length = session.connection.bulkTransfer(
                    session.endpointIn,
                    chunk,
                    requestLen,
                    timeout
            );

            // During a format only failed reads are logged, to keep the high-volume sector traffic
            // out of the log.
            if (!formatInProgress || length <= 0) {
                log(LogFormat.intBuilder(expected, "readExactBytes target=", " try=")
                        .append(attempt + 1).append("/").append(loop)
                        .append(", ret=").append(length)
                        .toString());
            }

            if (length > 0) {
                output.write(chunk, 0, length);
            } else {
                SystemClock.sleep(30L);
            }
        }

        final byte[] result = output.toByteArray();

        // Only an empty result becomes null; any non-empty result is returned whatever its length.
        if (result.length != expected && result.length == 0) {
            return null;
        }

        return result;
    }

    /**
     * Reads toward exactly 13 bytes, the CSW size, within one overall deadline and at most 8 bulk
     * reads; returns what was gathered, or null if nothing came.
     */
    public final byte[] readExactBytesDeadline(UsbSession session, int timeoutMs, String reason) {
        UsbEndpoint endpoint;
        ByteArrayOutputStream output;
        long deadlineMs;
        int tries;

        endpoint = session.endpointIn;
        output = new ByteArrayOutputStream();
        // A timeout below 1 is raised to 1 ms so the deadline lies in the future.
        deadlineMs = SystemClock.elapsedRealtime() + Math.max(1, timeoutMs);
        tries = 0;

        while (output.size() < 13 && tries < 8) {
            long remainMs = deadlineMs - SystemClock.elapsedRealtime();
            if (remainMs <= 0) {
                break;
            }

            // Asks only for the bytes still missing, capped at the packet size; for example after
            // 5 bytes with a 64-byte packet it requests 8.
            int requestLen = Math.max(1, Math.min(13 - output.size(), endpoint.getMaxPacketSize()));
            byte[] chunk = new byte[requestLen];
            int timeout = (int) Math.min(Integer.MAX_VALUE, remainMs);
            int len = session.connection.bulkTransfer(endpoint, chunk, requestLen, timeout);

            tries++;
            log("readExactBytesDeadline label=" + reason
                    + ", target=13"
                    + ", read=" + tries + "/8"
                    + ", ret=" + len
                    + ", accumulated=" + output.size()
                    + ", remainingMs=" + Math.max(0L, deadlineMs - SystemClock.elapsedRealtime()));

            if (len > 0) {
                output.write(chunk, 0, len);
            } else {
                // Sleeps at most 20 ms and never past the deadline before trying again.
                if (SystemClock.elapsedRealtime() < deadlineMs) {
                    SystemClock.sleep(Math.min(20L, deadlineMs - SystemClock.elapsedRealtime()));
                }
            }
        }

        byte[] result = output.toByteArray();
        // Only an empty result becomes null; a partial CSW is returned for the caller's length
        // check.
        if (result.length != 13 && result.length == 0) {
            return null;
        }

        return result;
    }

    /**
     * Reads the reply to a fingerprint instruction: the ACK block, usually 512 bytes, followed by
     * a 13-byte CSW. It returns as soon as the accumulated bytes end with a CSW signature, or,
     * when the flag is false, once 512 bytes are in.
     */
    public final byte[] bulkReadUntilCsw(UsbSession session, int timeoutMs, int maxReadTimes, boolean maxPackWait512PlusCsw) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        UsbEndpoint in = session.endpointIn;
        int requestLen = Math.max(512, in.getMaxPacketSize());
        byte[] buff = new byte[requestLen];

        for (int readTime = 0; readTime < maxReadTimes; readTime++) {
            // After 512 bytes have arrived, each later read waits at most 300 ms, so a missing CSW
            // costs little when the flag is set.
            int currentTimeoutMs = (output.size() >= 512 && maxPackWait512PlusCsw)
                    ? Math.min(timeoutMs, 300)
                    : timeoutMs;

            int ret = session.connection.bulkTransfer(in, buff, requestLen, currentTimeoutMs);

            log("bulk read try=" + (readTime + 1) + ", ret=" + ret + ", timeoutMs=" + currentTimeoutMs);

            // Empty or failed reads still use up one of maxReadTimes, after a 30 ms pause.
            if (ret <= 0) {
                SystemClock.sleep(30L);
                continue;
            }

            output.write(buff, 0, ret);
            final int accumulatedLen = output.size();
            final byte[] accumulated = output.toByteArray();

            log("bulk read try=" + (readTime + 1)
                    + ", ret=" + ret
                    + ", accumLen=" + accumulatedLen
                    + ", hex=" + hexPreview(accumulated, 120));

            // The whole accumulation is returned, ACK and CSW together; sendInstruction splits
            // them.
            if (accumulatedLen >= 13 && hasTrailingCsw(accumulated)) {
                return accumulated;
            }

            // With the flag set, a full 512-byte ACK alone is not enough; reading continues so the
            // CSW can still be matched.
            if (accumulatedLen >= 512 && maxPackWait512PlusCsw) {
                log("bulk read got full 512B ACK but CSW is not received yet, keep reading for 13B CSW");
            } else if (accumulatedLen >= 512) {
                return accumulated;
            }
        }

        // When reads run out, any partial data is returned so the caller can still log and inspect
        // it.
        byte[] rawFlush = output.toByteArray();
        return rawFlush.length == 0 ? null : rawFlush;
    }

    /**
     * Sends instruction 0x1D and decodes the count from the ACK; returns -1 when the instruction
     * fails or the ACK is shorter than 12 bytes.
     */
    public final int readValidTemplateNum(UsbSession session) {
        log("AddFingerprint ReadValidTemplateNum start");

        ReadResult result = sendInstruction(session, 0x1D, new byte[0], 1000);
        log("AddFingerprint ReadValidTemplateNum result=" + describeResult(result));

        if (result.isSuccess()) {
            byte[] data = result.data;
            if (data.length >= 12) {
                // Count is big-endian in ACK bytes 10 and 11; for example 00 05 gives 5.
                int count = (data[10] & 0xFF) << 8 | data[11] & 0xFF;
                log("AddFingerprint ReadValidTemplateNum decoded count=" + count);
                return count;
            }
        }

        return -1;
    }

    /**
     * Sends the vendor command block as a full 512-byte bulk write, after re-selecting the command
     * interface. Only a write of exactly 512 bytes counts as sent.
     */
    public final boolean sendCbw(UsbSession session, CommandBlock command) {
        if (!activateRoute(session, "fingerprint-command")) {
            return false;
        }

        // The array is already zero-filled; every byte not set below stays 0.
        byte[] buf = new byte[512];
        Arrays.fill(buf, (byte) 0);

        buf[0] = 0x55;
        buf[1] = 0x53;
        buf[2] = 0x42;
        buf[3] = 0x43;

        // Tag bytes go most significant first, the same order the CSW checks in sendInstruction
        // expect back.
        buf[4] = (byte) ((command.tag >> 24) & 0xFF);
        buf[5] = (byte) ((command.tag >> 16) & 0xFF);
        buf[6] = (byte) ((command.tag >> 8) & 0xFF);
        buf[7] = (byte) (command.tag & 0xFF);

        buf[8] = (byte) 0x00;
        buf[9] = (byte) 0x00;
        buf[10] = (byte) 0x00;
        buf[11] = (byte) 0x00;
        buf[12] = (byte) 0x00;
        buf[13] = (byte) (command.lun & 0xFF);

        buf[14] = (byte) (command.opcode & 0xFF);
        buf[15] = (byte) (command.subcode & 0xFF);

        // The 32-bit address spans bytes 17 to 20, big-endian; newCommandBlock's all-ones value
        // becomes FF FF FF FF.
        buf[17] = (byte) ((command.address >> 24) & 0xFF);
        buf[18] = (byte) ((command.address >> 16) & 0xFF);
        buf[19] = (byte) ((command.address >> 8) & 0xFF);
        buf[20] = (byte) (command.address & 0xFF);
        buf[21] = (byte) 0x00;

        // Payload length sits in bytes 22 and 23; for example 4 gives 00 04.
        buf[22] = (byte) ((command.length >> 8) & 0xFF);
        buf[23] = (byte) (command.length & 0xFF);

        buf[24] = (byte) 0x00;
        buf[25] = (byte) 0x00;

        // sendInstruction puts the module's wait window here; for example 1000 ms becomes 03 E8.
        buf[26] = (byte) ((command.residue >> 8) & 0xFF);
        buf[27] = (byte) (command.residue & 0xFF);

        StringBuilder builder = new StringBuilder();
        builder.append("CBW fields sig=0x").append(String.format(Locale.US, "%08X", 0x55534243)).append(", tag=0x").append(String.format(Locale.US, "%08X", command.tag)).append(", trxLen=0").append(", flag=").append(toHexByte(0)).append(", lun=").append(toHexByte(command.lun & 0xFF)).append(", op=").append(toHexByte(command.opcode & 0xFF)).append(", sub=").append(toHexByte(command.subcode & 0xFF)).append(", addr=0x").append(String.format(Locale.US, "%08X", command.address)).append(", subEx=").append(toHexByte(0)).append(", length=").append(command.length).append(", residue=").append(command.residue);

        log(builder.toString());
        log("CBW first64=" + hexPreview(buf, 64));

        int ret = session.connection.bulkTransfer(
                session.endpointOut,
                buf,
                512,
                3000
        );

        log("CBW bulkOut sent=" + ret + "/512");

        // A short write and a transfer error are both reported as false; the caller turns either
        // into a failed result.
        if (ret != 512) {
            log("CBW send failed ret=" + ret + "/512");
            return false;
        }

        return true;
    }

    /**
     * Runs one fingerprint-module instruction: drain stale input, send the 512-byte command block
     * with lun 1, opcode 225 and the instruction in byte 15, send any payload as a second 512-byte
     * packet, then read the ACK and CSW. The returned ReadResult has ok true only when a complete
     * CSW with the matching tag arrived; status holds the CSW status and code the module's ACK
     * code.
     */
    public final ReadResult sendInstruction(UsbSession session, int ins, byte[] data, int winTime) {
        CommandBlock command;

        // Trace number is taken before any I/O, so even early failures get a unique number in the
        // log.
        long traceId = traceCounter.incrementAndGet();

        long startMs = SystemClock.elapsedRealtime();

        log("USB_TRACE #" + traceId
                + " SINGLE_BEGIN type=" + toHexByte(1)
                + ", op=" + toHexByte(225)
                + ", ins=" + toHexByte(ins)
                + ", payloadLen=" + data.length
                + ", timeoutMs=" + winTime
                + ", sessionId=" + describeSession(session));

        logSession(session, "USB_TRACE #" + traceId + " SINGLE_ROUTE");

        // Up to two 20 ms reads discard leftovers from an earlier reply that would otherwise be
        // taken as this instruction's answer.
        int drained = drainInputCount(
                session,
                2,
                "USB_TRACE #" + traceId + " before single " + toHexByte(ins)
        );

        log("USB_TRACE #" + traceId + " SINGLE_DRAIN total=" + drained);

        // A new block gets a new random tag, which the reply's CSW must echo.
        command = newCommandBlock();
        command.lun = 1;
        command.opcode = (byte) 225;
        command.subcode = (byte) ins;
        command.length = data.length;
        // The instruction's wait window travels to the device in the residue field.
        command.residue = winTime;

        log("USB_TRACE #" + traceId + " SINGLE_CBW tag=0x"
                + String.format(Locale.US, "%08X", command.tag));

        if (!sendCbw(session, command)) {
            log("USB_TRACE #" + traceId + " SINGLE_FAILED stage=CBW");

            return failResult("Send instruction " + toHexByte(ins) + " failed");
        }

        // Instructions without payload skip the data packet entirely.
        if (data.length > 0) {
            byte[] packet;

            int checksum;

            packet = new byte[512];
            checksum = 0;

            for (byte b : data) {
                // Sum of the payload bytes modulo 256; for example {1, 2} sums to 3.
                checksum = (checksum + (b & 0xFF)) & 0xFF;
            }

            // Payload starts at offset 10, followed by the inverted byte sum
            System.arraycopy(data, 0, packet, 10, Math.min(data.length, 501));

            // For {1, 2} the byte at offset 12 becomes ~3 & 0xFF = 0xFC.
            packet[10 + data.length] = (byte) (~checksum & 0xFF);

            int sent = session.connection.bulkTransfer(
                    session.endpointOut,
                    packet,
                    512,
                    3000
            );

            log("DATA_OUT offset=10 len=" + data.length
                    + ", sum=" + toHexByte(checksum)
                    + ", checksum=" + toHexByte(packet[10 + data.length] & 0xFF)
                    + ", bulkWriteLen=512"
                    + ", first64=" + hexPreview(packet, 64));

            log("DATA_OUT bulkOut sent=" + sent + "/512");

            if (sent != 512) {
                log("payload send mismatch ret=" + sent + "/512");

                log("USB_TRACE #" + traceId + " SINGLE_FAILED stage=DATA_OUT");

                return failResult("Send instruction payload " + toHexByte(ins) + " failed");
            }
        }

        int expectedTag = command.tag;

        // Waits at least 200 ms per read even for short windows such as setLight's 50 ms, allows
        // 16 reads, and keeps reading past a 512-byte ACK for the CSW.
        byte[] raw = bulkReadUntilCsw(
                session,
                Math.max(200, winTime),
                16,
                true
        );

        ReadResult result;

        if (raw == null || raw.length == 0) {
            result = failResult("readCommandResult empty");
        } else {
            log("READ RAW len=" + raw.length + ", hex=" + hexPreview(raw, 220));

            // The CSW, when present, is taken as the last 13 bytes; everything before it is the
            // module's ACK.
            boolean hasCsw = raw.length >= 13 && hasTrailingCsw(raw);

            byte[] ackPacket;
            if (hasCsw) {
                // Without a CSW, only the first 512 bytes are kept as the ACK; shorter replies are
                // kept whole.
                ackPacket = Arrays.copyOfRange(raw, 0, raw.length - 13);
            } else if (raw.length >= 512) {
                ackPacket = Arrays.copyOfRange(raw, 0, 512);
            } else {
                ackPacket = raw;
            }

            // No CSW gives an empty array, which fails isValidCsw below.
            byte[] csw = hasCsw
                    ? Arrays.copyOfRange(raw, raw.length - 13, raw.length)
                    : new byte[0];

            boolean cswValid = isValidCsw(csw);

            // Compares each tag byte in the same most-significant-first order sendCbw wrote them.
            boolean cswTagMatch = cswValid
                    && csw != null
                    && csw.length >= 8
                    && csw[4] == (byte) ((expectedTag >> 24) & 0xFF)
                    && csw[5] == (byte) ((expectedTag >> 16) & 0xFF)
                    && csw[6] == (byte) ((expectedTag >> 8) & 0xFF)
                    && csw[7] == (byte) (expectedTag & 0xFF);

            // Status and extra error bytes are read only from a valid CSW; otherwise both are 0.
            int usbStatus = cswValid ? csw[12] & 0xFF : 0;

            int cswExtErr = cswValid ? csw[11] & 0xFF : 0;

            boolean fpAckValid = isFingerprintAck(ackPacket);

            // -1 marks the lack of an EF 01 ACK, distinct from any real ACK code 0 to 255.
            int fpAckCode = isFingerprintAck(ackPacket)
                    ? ackPacket[9] & 0xFF
                    : -1;

            if (csw.length > 0) {
                log("READ CSW=" + toHexString(csw)
                        + ", valid=" + cswValid
                        + ", tagMatch=" + cswTagMatch
                        + ", expectedTag=0x" + String.format(Locale.US, "%08X", expectedTag)
                        + ", usbStatus=" + toHexByte(usbStatus)
                        + ", cswExtErr=" + toHexByte(cswExtErr));
            } else {
                log("READ CSW=NONE");
            }

            if (fpAckValid) {
                log("READ FP_ACK payload[9]=" + toHexByte(fpAckCode)
                        + ", ackPacket=" + hexPreview(ackPacket, Math.min(ackPacket.length, 64)));
            } else {
                log("READ FP_ACK=NONE, payload=" + hexPreview(ackPacket, 120));
            }

            // Without a complete, matching CSW the reply is treated as a transport failure: ok
            // false, status 1, code 1, with whatever ACK bytes came.
            if (!cswValid || !cswTagMatch) {
                log("READ PARSE failed: complete CSW required for single instruction"
                        + ", valid=" + cswValid
                        + ", tagMatch=" + cswTagMatch
                        + ", ins=" + toHexByte(ins));

                result = new ReadResult(false, 1, 1, ackPacket);
            } else if (ins == 19 && !fpAckValid) {
                // Instruction 19 (0x13, the one vfyPassword sends) must also carry an EF 01 ACK,
                // or it counts as a transport failure.
                log("VfyPassword PARSE failed: missing fingerprint ACK, payload must start with EF 01");

                result = new ReadResult(false, 1, 1, ackPacket);
            } else {
                // Result code priority: the ACK's code when present, else a non-zero CSW byte 11,
                // else the CSW status. For example no ACK, byte 11 = 0 and status 1 gives code 1.
                int cRet = fpAckValid
                        ? fpAckCode
                        : cswExtErr != 0
                        ? cswExtErr
                        : usbStatus;

                boolean ok = (ins == 19 && fpAckCode != 0)
                        ? false
                        : usbStatus == 0
                        && (!fpAckValid || fpAckCode == 0);

                log("READ FINAL ins=" + toHexByte(ins)
                        + ", status=" + toHexByte(usbStatus)
                        + ", err=" + toHexByte(cRet)
                        + ", usbStatus=" + toHexByte(usbStatus)
                        + ", fpAck=" + (fpAckCode < 0 ? "NONE" : toHexByte(fpAckCode))
                        + ", ok=" + ok);

                // Either code 0x13 or 0x21 in the chosen result code flags the session for
                // password recovery.
                if (cRet == 0x13 || cRet == 0x21) {
                    passwordRecoveryCandidate = true;
                    log("READ password auth error detected, mark firmware password recovery candidate err="
                            + toHexByte(cRet));
                }

                // ok is true here whenever the CSW checked out; callers look at status and code
                // for the module's answer.
                result = new ReadResult(true, usbStatus, cRet, ackPacket);
            }
        }

        // Recorded after each finished call, failed or not, for testUnitReady's trace.
        lastSingleTraceId = traceId;
        lastInstruction = ins;
        lastTag = command.tag;
        lastSingleEndMs = SystemClock.elapsedRealtime();
        lastSingleOk = result.ok;

        log("USB_TRACE #" + traceId
                + " SINGLE_END ins=" + toHexByte(ins)
                + ", tag=0x" + String.format(Locale.US, "%08X", command.tag)
                + ", costMs=" + (lastSingleEndMs - startMs)
                + ", " + describeResult(result));

        return result;
    }

    /**
     * The four arguments go out unchanged as a 4-byte payload to instruction 0x3C; the code uses
     * mode 1 for steady breathing, mode 2 with a count for flashes, color 2 for the red states and
     * color 4 for the states it logs as blue.
     */
    public final ReadResult setLight(UsbSession session, int lightMode, int color1, int color2, int durationTimes, String reason) {
        byte[] data = new byte[]{(byte) lightMode, (byte) color1, (byte) color2, (byte) durationTimes};

        log("SetLight " + reason
                + ", fun=" + toHexByte(lightMode)
                + ", startColor=" + toHexByte(color1)
                + ", stopColor=" + toHexByte(color2)
                + ", times=" + durationTimes);

        // The 50 ms window is raised to a 200 ms read by sendInstruction.
        return sendInstruction(session, 0x3C, data, 50);
    }

    /**
     * Sends instruction 0x12 with the password packed by passwordBytes. A transport failure or
     * exception closes the cached session; a transport success keeps it open even if the module
     * rejected the password.
     */
    public final ReadResult setPassword(String password) {
        byte[] data = passwordBytes(password);

        log("SetPassword START input=" + describeLength(password) + ", bytes=<hidden>");

        UsbSession session = openSession();
        if (session == null) {
            return failResult("setPassword open session failed");
        }

        try {
            openFingerprint(session);

            ReadResult result = sendInstruction(session, 0x12, data, 1000);
            log("SetPassword END " + describeResult(result));

            // Only a missing or invalid CSW counts here; a module error code with a valid CSW
            // keeps the session.
            if (!result.ok) {
                forceClosePersistentSession("SetPassword transport failed");
            } else {
                log("SetPassword keep current USB session: device does not re-enumerate after password update");
            }

            return result;
        } catch (Exception e) {
            forceClosePersistentSession("SetPassword exception: " + e.getClass().getSimpleName());
            return failResult("setPassword exception: " + e.getMessage());
        }
    }

    /**
     * Errors are logged and swallowed, and a missing session returns silently, so status lights
     * never interrupt the caller.
     */
    public final void setStatusLight(String reason, int colorIndex) {
        UsbSession session = openSession();
        if (session == null) {
            return;
        }

        try {
            openFingerprint(session);

            // Mode 1 with the same color index as start and stop.
            setLight(session, 0x01, colorIndex, colorIndex, 0, reason);
        } catch (Exception e) {
            log("SetStatusLight failed reason=" + reason + ", error=" + e.getMessage());
        }
    }

    /**
     * Flashes red three times, tries once more on failure and falls back to steady red breathing,
     * waits 800 ms in 50 ms slices, then restores red breathing with one retry. Every step checks
     * verifyCancelled so cancellation cuts the sequence short.
     */
    public final void flashRedFeedback(UsbSession session, String reason) {
        if (verifyCancelled) {
            return;
        }

        SystemClock.sleep(100L);
        // Mode 2 with color 2 and count 3 is the flash.
        ReadResult flash = setLight(session, 2, 2, 2, 3, "VerifyFinger " + reason + " red flash");

        if (!flash.isSuccess() && !verifyCancelled) {
            SystemClock.sleep(100L);
            flash = setLight(session, 2, 2, 2, 3, "VerifyFinger " + reason + " red flash retry");
        }

        if (!flash.isSuccess() && !verifyCancelled) {
            setLight(session, 1, 2, 2, 0, "VerifyFinger " + reason + " red breathing fallback");
        }

        // The 800 ms pause lets the flash run before breathing resumes; 50 ms slices keep
        // cancellation responsive.
        long until = SystemClock.elapsedRealtime() + 800L;
        while (!verifyCancelled && SystemClock.elapsedRealtime() < until) {
            SystemClock.sleep(50L);
        }

        // Short-circuiting means the retry runs only when the first resume failed and the flow is
        // still not cancelled.
        if (!verifyCancelled
                && !setLight(session, 1, 2, 2, 0, "VerifyFinger " + reason + " resume red breathing").isSuccess()
                && !verifyCancelled) {
            SystemClock.sleep(100L);
            setLight(session, 1, 2, 2, 0, "VerifyFinger " + reason + " resume red breathing retry");
        }
    }

    /**
     * Sends a standard SCSI TEST UNIT READY in a 31-byte CBW and reads the 13-byte CSW within 1000
     * ms. The first BotStatus argument uses the same outcome codes as readCapacity; on success the
     * raw status byte is split into a 7-bit status and a top lock bit.
     */
    public final BotStatus testUnitReady() {
        int lun = 0;
        long startMs = SystemClock.elapsedRealtime();
        long traceId = traceCounter.incrementAndGet();

        UsbSession session = openSession();
        if (session == null) {
            log("USB_TRACE #" + traceId + " TUR_FAILED reason=openSession lun=" + lun);
            return new BotStatus(1, -1, 0, false, false);
        }

        // Time since the last sendInstruction ended, or -1 if none has finished yet.
        long gapMs = lastSingleEndMs == 0L ? -1L : startMs - lastSingleEndMs;
        log("USB_TRACE #" + traceId
                + " TUR_BEGIN lun=" + lun
                + ", sessionId=" + describeSession(session)
                + ", gapAfterSingleMs=" + gapMs
                + ", lastSingle=#" + lastSingleTraceId
                + "/ins=" + toHexByte(lastInstruction)
                + "/tag=0x" + String.format(Locale.US, "%08X", lastTag)
                + "/transport=" + lastSingleOk);

        logSession(session, "USB_TRACE #" + traceId + " TUR_ROUTE");

        if (!activateRoute(session, "test-unit-ready-command")) {
            log("USB_TRACE #" + traceId + " TUR_FAILED reason=setInterface lun=" + lun);
            return new BotStatus(1, -1, 0, false, false);
        }

        // Uses its own random tag, unrelated to the fingerprint command blocks.
        int tag = new Random().nextInt();
        byte[] cbw = new byte[31];

        cbw[0] = 0x55;
        cbw[1] = 0x53;
        cbw[2] = 0x42;
        cbw[3] = 0x43;

        cbw[4] = (byte) ((tag >> 24) & 0xFF);
        cbw[5] = (byte) ((tag >> 16) & 0xFF);
        cbw[6] = (byte) ((tag >> 8) & 0xFF);
        cbw[7] = (byte) (tag & 0xFF);

        cbw[8] = 0x00;
        cbw[9] = 0x00;
        cbw[10] = 0x00;
        cbw[11] = 0x00;
        cbw[12] = 0x00;
        // Byte 13 carries the logical unit, here 0.
        cbw[13] = (byte) lun;
        // Command block length 6; the TEST UNIT READY opcode itself is 0x00, left in byte 15 by
        // the zero-filled array.
        cbw[14] = 0x06;

        log("TUR test unit ready begin lun=" + lun
                + ", tag=0x" + String.format(Locale.US, "%08X", tag)
                + ", cbw=" + toHexString(cbw));

        // Up to four 20 ms reads discard leftover data, such as a late reply to a previous
        // instruction, before the CSW read.
        int beforeDrain = drainInputCount(session, 4, "USB_TRACE #" + traceId + " before TUR");
        log("USB_TRACE #" + traceId + " TUR_DRAIN total=" + beforeDrain);

        int sent = session.connection.bulkTransfer(
                session.endpointOut,
                cbw,
                31,
                1000
        );

        log("USB_TRACE #" + traceId
                + " TUR_OUT sent=" + sent + "/31, lun=" + lun
                + ", tag=0x" + String.format(Locale.US, "%08X", tag));

        // A negative return is a transfer error (3); a partial count is a short write (2).
        if (sent < 0) {
            return new BotStatus(3, -1, tag, false, false);
        }

        if (sent != 31) {
            return new BotStatus(2, -1, tag, false, false);
        }

        // One second overall for the CSW, spread over at most 8 reads.
        byte[] csw = readExactBytesDeadline(session, 1000, "TUR test unit ready");

        if (csw == null || csw.length == 0) {
            log("TUR test unit ready failed reason=responseTimeout lun=" + lun
                    + ", costMs=" + (SystemClock.elapsedRealtime() - startMs));
            return new BotStatus(3, -1, tag, false, false);
        }

        log("TUR test unit ready CSW len=" + csw.length + ", hex=" + toHexString(csw));

        if (csw.length != 13) {
            return new BotStatus(4, -1, tag, false, false);
        }

        if (!isValidCsw(csw)) {
            log("TUR test unit ready failed reason=invalidSignature lun=" + lun);
            return new BotStatus(5, -1, tag, false, false);
        }

        // The mismatching tag is decoded big-endian only for the log.
        for (int i = 0; i < 4; i++) {
            if (csw[4 + i] != cbw[4 + i]) {
                long actualTag = readUint32(csw, 4);
                log("USB_TRACE #" + traceId
                        + " TUR_FAILED reason=tagMismatch lun=" + lun
                        + ", expected=0x" + String.format(Locale.US, "%08X", tag)
                        + ", actual=0x" + String.format(Locale.US, "%08X", actualTag)
                        + ", csw=" + toHexString(csw));
                return new BotStatus(6, -1, tag, false, false);
            }
        }

        // For example raw 0x81 gives status 1 with the lock bit set, not ready; raw 0x80 gives
        // status 0 with the lock bit set, ready.
        int rawBotStatus = csw[12] & 0xFF;
        int botStatus = rawBotStatus & 0x7F;
        boolean lockBit = (rawBotStatus & 0x80) != 0;
        boolean ready = (botStatus == 0);

        log("TUR test unit ready RESULT lun=" + lun
                + ", rawStatus=" + toHexByte(rawBotStatus)
                + ", botStatus=" + toHexByte(botStatus)
                + ", lockBit=" + (lockBit ? 1 : 0)
                + ", ready=" + ready
                + ", costMs=" + (SystemClock.elapsedRealtime() - startMs));

        log("USB_TRACE #" + traceId
                + " TUR_END transport=success"
                + ", rawStatus=" + toHexByte(rawBotStatus)
                + ", botStatus=" + toHexByte(botStatus)
                + ", ready=" + ready
                + ", costMs=" + (SystemClock.elapsedRealtime() - startMs));

        return new BotStatus(0, rawBotStatus, tag, lockBit, ready);
    }

    /**
     * Loops GetImage (0x01), GenChar (0x02, buffer 1) and HighSpeedSearch (0x1B) until a match, a
     * fatal result or cancellation. Retryable results trigger vibration and a red flash; only a
     * match returns true, leaving the light in mode 1 with color 4.
     */
    public final boolean verifyEnrolledFinger(UsbSession session) {
        // HighSpeedSearch: buffer 1, start page 0, page count 0x0400
        byte[] searchPayload = {1, 0, 0, 4, 0};

        // Red breathing is set once before the loop; flashRedFeedback restores it after each
        // rejection.
        setLight(session, 1, 2, 2, 0, "VerifyFinger waiting enrolled finger red breathing");

        int attempt = 1;
        // Cancellation is checked only at the start of each round, so a round in progress
        // completes first.
        while (!verifyCancelled) {
            int nextAttempt = attempt + 1;

            log("ClearFingerprints verify TRY " + attempt + ": GetImage -> GenChar -> HighSpeedSearch");

            ReadResult image = sendInstruction(session, 0x01, new byte[0], 1000);
            log("ClearFingerprints GetImage result=" + describeResult(image));

            int imageCode = image.code;
            // The code treats 2 as no finger present and keeps polling every 300 ms without
            // feedback.
            if (imageCode == 2) {
                log("ClearFingerprints no finger, keep waiting");
                SystemClock.sleep(300L);
            } else if (imageCode == 3 || imageCode == 6 || imageCode == 7) {
                // Codes 3, 6 and 7 are treated as a poor image: feedback, then an immediate retry.
                log("ClearFingerprints image quality not enough, show retry feedback");
                vibrateFeedback();
                flashRedFeedback(session, "GetImage quality error");
            } else if (!image.isSuccess()) {
                // A transport failure or a password error code ends verification, since retrying
                // cannot succeed without a new handshake.
                if (isPasswordErrorCode(image) || !image.ok) {
                    log("ClearFingerprints GetImage fatal result, stop verify: " + describeResult(image));
                    return false;
                }

                vibrateFeedback();
                flashRedFeedback(session, "GetImage rejected");
                SystemClock.sleep(300L);
            } else {
                // Payload {1} selects character buffer 1, the same buffer the search payload
                // names.
                ReadResult gen = sendInstruction(session, 0x02, new byte[]{1}, 1000);
                log("ClearFingerprints GenChar result=" + describeResult(gen));

                if (!gen.isSuccess()) {
                    if (isPasswordErrorCode(gen) || !gen.ok) {
                        log("ClearFingerprints GenChar fatal result, stop verify: " + describeResult(gen));
                        return false;
                    }

                    vibrateFeedback();
                    flashRedFeedback(session, "GenChar rejected");
                } else {
                    ReadResult search = sendInstruction(session, 0x1B, searchPayload, 1200);
                    log("ClearFingerprints HighSpeedSearch result=" + describeResult(search));

                    // A successful search counts as a match even if the ACK is too short to decode
                    // the page and score.
                    if (search.isSuccess()) {
                        byte[] data = search.data;
                        if (data.length >= 14) {
                            // Page ID in ACK bytes 10 and 11 and score in bytes 12 and 13, both
                            // big-endian; for example 00 03 00 64 gives page 3, score 100.
                            int pageId = (data[10] & 0xFF) << 8 | data[11] & 0xFF;
                            int score = (data[12] & 0xFF) << 8 | data[13] & 0xFF;
                            log("ClearFingerprints HighSpeedSearch MATCH pageId=" + pageId + ", score=" + score);
                        } else {
                            log("ClearFingerprints HighSpeedSearch MATCH, ack payload too short for pageId/score");
                        }

                        log("ClearFingerprints verify matched enrolled fingerprint");
                        setLight(session, 1, 4, 4, 0, "VerifyFinger matched blue breathing");
                        return true;
                    }

                    int searchCode = search.code;
                    // Codes 9 and 38 are handled as "not matched": feedback, then a new round
                    // without the extra 500 ms pause.
                    if (searchCode == 9 || searchCode == 38) {
                        log("ClearFingerprints finger not matched, keep waiting enrolled finger");
                        vibrateFeedback();
                        flashRedFeedback(session, "HighSpeedSearch mismatch");
                    } else {
                        if (isPasswordErrorCode(search) || !search.ok) {
                            log("ClearFingerprints HighSpeedSearch fatal result, stop verify: " + describeResult(search));
                            return false;
                        }

                        vibrateFeedback();
                        flashRedFeedback(session, "HighSpeedSearch rejected");
                        SystemClock.sleep(500L);
                    }
                }
            }

            attempt = nextAttempt;
        }

        log("ClearFingerprints verify stopped by user cancel");
        setLight(session, 1, 4, 4, 0, "VerifyFinger canceled blue breathing");
        return false;
    }

    /**
     * Opens the session, runs OpenFP, optionally requires at least one enrolled template, then
     * runs verifyEnrolledFinger. The finally block turns the light off on every exit after the
     * session opened, including the early return for zero templates.
     */
    public final boolean accessVerify(boolean checkTemplateCount) {
        log("AccessVerify verify enrolled fingerprint START");
        passwordRecoveryCandidate = false;

        // Checked before any USB work so a cancellation that arrived earlier costs no round trip.
        if (verifyCancelled) {
            log("AccessVerify cancelled before task start");
            return false;
        }

        UsbSession session = openSession();
        if (session == null) {
            return false;
        }

        boolean matched;
        try {
            openFingerprint(session);

            // A count of 0, or -1 from a failed read, blocks verification.
            if (checkTemplateCount) {
                int count = readValidTemplateNum(session);
                log("AccessVerify validTemplateCount=" + count);

                if (count <= 0) {
                    log("AccessVerify no enrolled fingerprint, access verify blocked");
                    return false;
                }
            } else {
                log("AccessVerify skip duplicate fingerprint count read; precheck already confirmed records");
            }

            matched = verifyEnrolledFinger(session);
            log("AccessVerify verify enrolled fingerprint matched=" + matched);
        } finally {
            // Runs after verifyEnrolledFinger's final light command, so it overrides the blue or
            // red state it left.
            setLightOff(session);
        }

        return matched;
    }

    /**
     * Sends instruction 0x13, which sendInstruction accepts only with a complete CSW and an EF 01
     * ACK. Unlike setPassword, a non-ok result keeps the cached session; only an exception closes
     * it.
     */
    public final ReadResult vfyPassword(String password) {
        byte[] data = passwordBytes(password);

        log("VfyPassword START input=" + describeLength(password) + ", bytes=<hidden>");
        log("VfyPassword aligned with reference: type=0x01, ins=0x13, timeout=1000, dataLen=4, password big-endian");
        log("VfyPassword aligned with reference: DATA_OUT offset=10, bulkWrite=512, checksum=(byte)(~sum)");

        UsbSession session = openSession();

        if (session == null) {
            return failResult("verifyPassword open session failed");
        }

        // OpenFP's own result is not checked; a failure shows up in the instruction's result
        // instead.
        try {
            openFingerprint(session);

            ReadResult result = sendInstruction(session, 0x13, data, 1000);
            log("VfyPassword END " + describeResult(result));

            return result;
        } catch (Exception e) {
            forceClosePersistentSession("VfyPassword exception: " + e.getClass().getSimpleName());
            return failResult("verifyPassword exception: " + e.getMessage());
        }
    }

    /**
     * Waits 900 ms in 100 ms slices, returning early once enrollCancelled is set.
     */
    public final void waitFingerLeave(int press) {
        int sleepMs = 900;

        log("AddFingerprint wait finger leave after press=" + press + ", sleepMs=" + sleepMs);

        long until = SystemClock.elapsedRealtime() + sleepMs;
        while (!enrollCancelled && SystemClock.elapsedRealtime() < until) {
            SystemClock.sleep(100L);
        }
    }

    /**
     * Polls instruction 0x29 up to 60 times with 500 ms pauses while the code is one the loop
     * treats as waitable. Returns success, a transport failure or any other module code at once,
     * and a synthetic failure on cancellation or after 60 polls.
     */
    public final ReadResult getEnrollImage(UsbSession session, int press) {
        for (int attempt = 1; attempt <= 60; attempt++) {
            if (enrollCancelled) {
                return failResult("AddFingerprint cancelled while waiting finger press=" + press);
            }

            ReadResult result = sendInstruction(session, 0x29, new byte[0], 500);
            log("AddFingerprint GetEnrollImage press=" + press + ", try=" + attempt + ", " + describeResult(result));

            // Success and transport failures both end polling; only module error codes are
            // examined further.
            if (result.isSuccess() || !result.ok) {
                return result;
            }

            int code = result.code;
            // Codes 2, 3, 6, 7 and 21 keep polling; any other code goes back to the caller to
            // decide.
            if (code != 2 && code != 3 && code != 6 && code != 7 && code != 21) {
                return result;
            }

            log("AddFingerprint GetEnrollImage waitable state, keep polling press=" + press
                    + ", err=" + toHexByte(result.code));

            SystemClock.sleep(500L);
        }

        return failResult("AddFingerprint GetEnrollImage timeout press=" + press);
    }

    /**
     * Payload mode 1 with colors 4, the same bytes verifyEnrolledFinger logs as blue breathing;
     * the result is ignored.
     */
    public final void setLightOff(UsbSession session) {
        byte[] data = new byte[]{
                (byte) 0x01,
                (byte) 0x04,
                (byte) 0x04,
                (byte) 0x00
        };

        sendInstruction(session, 0x3C, data, 50);
    }

    /**
     * Reads and discards up to maxReads packets with 20 ms timeouts, stopping at the first empty
     * or failed read.
     */
    public final void drainInput(UsbSession session, int maxReads) {
        UsbEndpoint endpoint = session.endpointIn;
        int requestLen = Math.max(64, endpoint.getMaxPacketSize());
        byte[] buffer = new byte[requestLen];

        for (int attempt = 0; attempt < maxReads; attempt++) {
            // Each request is at least 64 bytes and at least one full packet.
            int len = session.connection.bulkTransfer(endpoint, buffer, requestLen, 20);
            if (len <= 0) {
                break;
            }

            log("drainInput dropped bytes=" + len);
        }
    }

    /**
     * Same as drainInput but logs each dropped packet's hex preview and returns the total bytes
     * discarded, 0 when the endpoint was already empty.
     */
    public final int drainInputCount(UsbSession session, int maxReads, String label) {
        UsbEndpoint endpoint = session.endpointIn;
        int requestLen = Math.max(64, endpoint.getMaxPacketSize());
        byte[] buffer = new byte[requestLen];

        int attempt = 0;
        int total = 0;

        while (attempt < maxReads) {
            int len = session.connection.bulkTransfer(endpoint, buffer, requestLen, 20);
            attempt++;

            // The first empty or failed read ends the drain; its attempt is counted in the log.
            if (len <= 0) {
                log(label + " drain end attempt=" + attempt + ", ret=" + len + ", total=" + total);
                return total;
            }

            total += len;
            log(label + " drain dropped attempt=" + attempt
                    + ", bytes=" + len
                    + ", total=" + total
                    + ", hex=" + hexPreview(Arrays.copyOf(buffer, len), 96));
        }

        log(label + " drain reached maxReads=" + maxReads + ", total=" + total);
        return total;
    }

    /**
     * Calls setInterface on the session's main interface before each command and stores the result
     * in interfaceActive. During a format, the sector and capacity routes skip the call when the
     * interface is already marked active.
     */
    public final boolean activateRoute(UsbSession session, String reason) {
        if (formatInProgress) {
            // Only these three reason strings qualify; any other reason always re-selects the
            // interface, even during a format.
            if (("read-sector-command".equals(reason)
                    || "write-sector-command".equals(reason)
                    || "read-capacity-command".equals(reason))
                    && session.interfaceActive) {
                return true;
            }
        }

        try {
            // A false return or an exception both leave the route unusable; an exception does not
            // change interfaceActive.
            boolean ok = session.connection.setInterface(session.iface);

            session.interfaceActive = ok;

            log("ensureRouteInterfaceActive reason=" + reason
                    + ", ifId=" + session.iface.getId()
                    + ", alt=" + session.iface.getAlternateSetting()
                    + ", ok=" + ok);

            return ok;
        } catch (Exception e) {
            log("ensureRouteInterfaceActive exception reason=" + reason + ", err=" + e.getMessage());

            return false;
        }
    }

    /**
     * Sends a 31-byte CBW with the given command byte and reads only a 13-byte CSW, with no data
     * phase. The first CardInfo argument follows the same outcome codes as readCapacity; on
     * success it carries CSW bytes 11 and 12.
     */
    public final CardInfo sendCardCommand(String label, int command) {
        UsbSession session = openSession();
        if (session == null) {
            log(label + " open session failed");
            return new CardInfo(1, 0, 0, 0);
        }

        if (!activateRoute(session, "card-binding-command")) {
            return new CardInfo(1, 0, 0, 0);
        }

        int tag = new Random().nextInt();
        byte[] cbw = buildCbw(command, tag);
        // Only the low byte selects the timeout; buildCbw also keeps only the low byte.
        int opcode = command & 0xFF;

        log(label + " OUT command=0x" + String.format(Locale.US, "%02X", opcode)
                + ", tag=0x" + String.format(Locale.US, "%08X", tag)
                + ", cbw=" + toHexString(cbw));

        drainInput(session, 1);

        int sent = session.connection.bulkTransfer(
                session.endpointOut,
                cbw,
                31,
                2000
        );

        log(label + " OUT sent=" + sent + "/31");

        if (sent < 0) {
            return new CardInfo(3, 0, 0, tag);
        }

        if (sent != 31) {
            return new CardInfo(2, 0, 0, tag);
        }

        int timeoutMs;
        // Commands 0xE8, 0xEC and 0xED get 8 s, 0xE9, 0xEB and 0xEE get 5 s, and all others 3 s.
        switch (opcode) {
            case 0xE8:
            case 0xEC:
            case 0xED:
                timeoutMs = 8000;
                break;
            case 0xE9:
            case 0xEB:
            case 0xEE:
                timeoutMs = 5000;
                break;
            default:
                timeoutMs = 3000;
                break;
        }

        // The label doubles as the trace label in readExactBytesDeadline's log lines.
        byte[] csw = readExactBytesDeadline(session, timeoutMs, label);

        if (csw == null || csw.length == 0) {
            log(label + " CSW timeout/empty");
            return new CardInfo(3, 0, 0, tag);
        }

        log(label + " CSW len=" + csw.length + ", hex=" + toHexString(csw));

        if (csw.length != 13) {
            return new CardInfo(4, 0, 0, tag);
        }

        if (!isValidCsw(csw)) {
            return new CardInfo(5, 0, 0, tag);
        }

        for (int i = 0; i < 4; i++) {
            if (csw[4 + i] != cbw[4 + i]) {
                return new CardInfo(6, 0, 0, tag);
            }
        }

        // Byte 11 is reported as pErr and byte 12, the CSW status, as cRet.
        int pErr = csw[11] & 0xFF;
        int cRet = csw[12] & 0xFF;

        log(label + " RESULT pErr=" + toHexByte(pErr) + ", cRet=" + toHexByte(cRet));

        return new CardInfo(0, pErr, cRet, tag);
    }

    /**
     * Shared failure shape: ok false, status 1, code 1, no data. isPasswordAuthFailure never
     * matches it, because ok is false.
     */
    public final ReadResult failResult(String message) {
        log(message);
        return new ReadResult(false, 1, 1, new byte[0]);
    }

    /**
     * Returns the first interface whose ID and alternate setting match and that holds a bulk IN
     * and a bulk OUT endpoint with the given endpoint number; logs every endpoint it inspects.
     * Returns null when none qualifies.
     */
    public final EndpointGroup findEndpointGroup(
            UsbDevice device,
            int targetIfId,
            Integer targetAlt,
            int targetEpNum,
            String reason
    ) {
        for (int ifIndex = 0; ifIndex < device.getInterfaceCount(); ifIndex++) {
            UsbInterface iface = device.getInterface(ifIndex);

            if (iface.getId() != targetIfId) {
                continue;
            }

            // targetAlt is unboxed for this comparison.
            if (iface.getAlternateSetting() != targetAlt) {
                continue;
            }

            UsbEndpoint in = null;
            UsbEndpoint out = null;

            for (int endpointIndex = 0; endpointIndex < iface.getEndpointCount(); endpointIndex++) {
                UsbEndpoint endpoint = iface.getEndpoint(endpointIndex);

                logEndpoint(reason, iface, endpoint);

                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }

                // Compares the endpoint number without the direction bit, so IN and OUT endpoints
                // with the same number can pair up.
                if (endpoint.getEndpointNumber() != targetEpNum) {
                    continue;
                }

                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    in = endpoint;
                } else if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    out = endpoint;
                }
            }

            // An interface with a matching ID but only one direction does not stop the search;
            // later interfaces are still checked.
            if (in != null && out != null) {
                log(LogFormat.builderOf(reason, " found IN=").append(describeEndpoint(in))
                        + ", OUT=" + describeEndpoint(out));

                return new EndpointGroup(iface, in, out);
            }
        }

        log(reason + " not found");

        return null;
    }

    /**
     * Reads index-table pages 0 to 3 with instruction 0x1F and returns the first template ID whose
     * bit is 0, scanning bytes in order and bits from least significant upward; returns -1 when
     * all bits are set or no page can be read.
     */
    public final int findEmptyPageId(UsbSession session) {
        log("AddFingerprint ReadIndexTable start find empty pageId");

        for (int page = 0; page < 4; page++) {
            ReadResult result = sendInstruction(session, 0x1F, new byte[]{(byte) page}, 1000);
            byte[] data = result.data;

            log("AddFingerprint ReadIndexTable page=" + page + ", " + describeResult(result));

            // Pages whose read fails or whose ACK is shorter than 42 bytes are skipped; 42 bytes
            // leave room for the 32-byte bitmap after the 10-byte header.
            if (result.isSuccess() && data.length >= 42) {
                // Each index page covers 256 templates, one bit per template
                int pageBase = page * 256;
                // With the 42-byte minimum above, bitmapLen is 32 in every case that reaches this
                // line.
                int bitmapLen = Math.min(32, data.length - 10);

                log("AddFingerprint ReadIndexTable page=" + page + " bitmap="
                        + toHexString(Arrays.copyOfRange(data, 10, bitmapLen + 10)));

                for (int byteIndex = 0; byteIndex < bitmapLen; byteIndex++) {
                    int bits = data[10 + byteIndex] & 0xFF;

                    for (int bit = 0; bit < 8; bit++) {
                        // For example page 1, byte 3 holding 0x07 has bits 0 to 2 set, so bit 3
                        // gives ID 3 × 8 + 256 + 3 = 283.
                        int pageId = byteIndex * 8 + pageBase + bit;

                        if (((bits >> bit) & 1) == 0) {
                            log("AddFingerprint found empty pageId=" + pageId
                                    + ", page=" + page
                                    + ", byteIndex=" + byteIndex
                                    + ", bit=" + bit);
                            return pageId;
                        }
                    }
                }
            } else {
                log("AddFingerprint ReadIndexTable page=" + page + " skipped, ackLen=" + data.length);
            }
        }

        return -1;
    }

    /**
     * Clears readySession, then releases the extra interface, then the main interface, then closes
     * the connection. Each step swallows its own exception so a failing step does not skip the
     * later ones.
     */
    public final void forceClosePersistentSession(String reason) {
        log("forceClosePersistentSession reason=" + reason + ", hasSession=" + (persistentSession != null));

        // Cleared first and even with no cached session, so the next openFingerprint always sends
        // OpenFP again.
        readySession = null;

        UsbSession session = persistentSession;
        if (session != null) {
            persistentSession = null;

            try {
                UsbInterface extra = session.extraInterface;
                // Skipped when the extra interface is the main interface object, so that one is
                // released only once.
                if (extra != null && extra != session.iface) {
                    session.connection.releaseInterface(extra);
                    log("closeSession release extra interface ok");
                }
            } catch (Exception ignored) {
            }

            try {
                session.connection.releaseInterface(session.iface);
                log("closeSession release main interface ok");
            } catch (Exception ignored) {
            }

            try {
                session.connection.close();
                log("closeSession connection closed");
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Formats the card through NativeCardFormatter: exFAT above 0x04000000 as the last block
     * address, FAT32 otherwise. It estimates the total sectors written for progress, sets
     * formatInProgress during the native call, then re-reads capacity. Progress goes 66 at the
     * start, 98 after the native core and 100 on success.
     */
    public final FormatResult nativeFormat(long lastLba, ValueCallback progressCallback) {
        long totalSectors = lastLba + 1L;
        // With 512-byte sectors the threshold 0x04000000 is 67108864 sectors, 32 GiB.
        String filesystem = lastLba > 0x04000000L ? "exFAT" : "FAT32";

        log("NATIVE_FORMAT START filesystem=" + filesystem
                + ", lastLba=" + lastLba
                + ", totalSectors=" + totalSectors);

        reportProgress(progressCallback, 66, "native format start filesystem=" + filesystem + ", lastLba=" + lastLba);

        if (!NativeCardFormatter.isAvailable()) {
            String unavailableMessage = "native library unavailable: " + NativeCardFormatter.getLoadErrorMessage();
            log("NATIVE_FORMAT FAILED " + unavailableMessage);
            return new FormatResult(false, unavailableMessage, totalSectors);
        }

        // One-element arrays are passed to the callback object, so it can update these values in
        // place.
        int[] lastConnectPercent = {66};
        int[] lastFormatPercent = {66};
        long[] totalUsbBytes = {0L};
        long totalUsbBytesSafe;
        long[] formatSectors = {0L};

        // Estimate of the sectors the native formatter writes, used for progress reporting
        if (lastLba > 0x04000000L) {
            // For example lastLba 100000000: data area 99999872, FAT 12352, clusters 1562305,
            // bitmap 6 clusters, metadata (6 + 10) × 64 + 12480 − 152 = 13352, estimate 13352 +
            // 103 = 13455.
            long dataAreaSectors = lastLba - 128L;

            if (dataAreaSectors <= 0L) {
                totalUsbBytesSafe = 1L;
            } else {
                // FAT length estimate: four bytes per 64-sector cluster, in 512-byte sectors, plus
                // 192, rounded down to a multiple of 64.
                long fatSectors = ((lastLba - 152L) / 64L * 4L / 512L + 192L) / 64L * 64L;
                long clusterCount = Math.max(1L, (dataAreaSectors - fatSectors) / 64L);
                long bitmapClusters = Math.max(1L, ((clusterCount + 7L) / 8L + 32767L) / 32768L);
                long metadataSectors = Math.max(0L, (bitmapClusters + 10L) * 64L + (fatSectors + 128L) - 152L);

                totalUsbBytesSafe = Math.max(1L, metadataSectors + 103L);
            }
        } else {
            int sectorsPerClusterSafe;
            long[] sectorCandidates = {
                    (1L * 4),
                    (2L * 4),
                    (4L * 4),
                    (8L * 4),
                    (16L * 4),
                    (32L * 4)
            };

            // Any total below 27262976 divided by 4 stays far under 0x0FFFFFF5, so the first
            // candidate, 4 sectors per cluster, is the one chosen in this branch; larger cards use
            // 64.
            if (totalSectors < 27262976L) {
                sectorsPerClusterSafe = 128;

                for (long sectorsPerClusterCandidate : sectorCandidates) {
                    if (totalSectors / sectorsPerClusterCandidate < 0x0FFFFFF5L) {
                        sectorsPerClusterSafe = (int) sectorsPerClusterCandidate;
                        break;
                    }
                }
            } else {
                sectorsPerClusterSafe = 64;
            }

            long sectorsPerCluster = sectorsPerClusterSafe;

            // For example 15000000 sectors with 4 per cluster: (15000000 / 4 × 4 / 512 + 2) × 2 +
            // 36 + 4 + 3 = 58639.
            totalUsbBytesSafe = Math.max(
                    1L,
                    (totalSectors / sectorsPerCluster * 4L / 512L + 2L) * 2L + 36L + sectorsPerCluster + 3L
            );
        }

        final long totalUsb = totalUsbBytesSafe;

        // The previous value is restored instead of false, so a nested call does not end an outer
        // format's quiet mode early.
        boolean oldFormatInProgress = formatInProgress;
        formatInProgress = true;

        int usbCode;
        try {
            usbCode = NativeCardFormatter.formatCard(
                    lastLba,
                    new NativeFormatCallback(
                            this,
                            totalUsbBytes,
                            totalUsb,
                            lastConnectPercent,
                            lastFormatPercent,
                            formatSectors,
                            progressCallback
                    )
            );
        } finally {
            // Restored even if formatCard throws, so later commands go back to normal route
            // switching and logging.
            formatInProgress = oldFormatInProgress;
        }

        // Any non-zero code from the native call is a failure; only its low byte is logged.
        if (usbCode != 0) {
            String nativeFailure = "native format " + filesystem;
            log("NATIVE_FORMAT FAILED result=0x" + String.format(Locale.US, "%02X", usbCode & 0xFF));
            return new FormatResult(false, nativeFailure, totalSectors);
        }

        reportProgress(progressCallback, 98, "native format core success, checking capacity");

        // The capacity re-read reuses the cached session and checks the device still answers after
        // formatting.
        CapacityInfo capacity = readCapacity();
        if (!capacity.isOk()) {
            return new FormatResult(
                    false,
                    "read capacity after native format",
                    totalSectors
            );
        }

        reportProgress(progressCallback, 100, "native format success filesystem=" + filesystem);

        String success = "success " + filesystem;
        log("NATIVE_FORMAT SUCCESS filesystem=" + filesystem);

        return new FormatResult(true, success, totalSectors);
    }

    /**
     * Up to three rounds of handshake (0x35). A success returns at once; a password error either
     * returns at once or, when recoverPasswordErrorWithOpen is set, retries OpenFP. Between rounds
     * the session is closed, reopened after 300 ms, and OpenFP sent again. Returns the last
     * handshake or OpenFP result from the password path.
     */
    public final ReadResult handshakeRecovery(boolean recoverPasswordErrorWithOpen) {
        ReadResult last = null;
        // Evaluates to 3.
        int attempts = Math.max(1, 3);

        for (int attempt = 1; attempt <= attempts; attempt++) {
            ReadResult handshake = checkHandshake();
            ReadResult open = null;
            last = handshake;
            log("HandshakeRecovery attempt=" + attempt + "/" + attempts
                    + ", recoverPasswordErrorWithOpen=" + recoverPasswordErrorWithOpen
                    + ", result=" + describeResult(handshake));

            if (isSuccess(handshake)) {
                return handshake;
            }

            // With recovery off, a password error is returned to the caller without reopening
            // anything.
            if (isPasswordAuthFailure(handshake)) {
                if (!recoverPasswordErrorWithOpen) {
                    return handshake;
                }

                UsbSession session = openSession();

                if (session == null) {
                    open = failResult("OpenFP recovery open session failed");
                } else {
                    // Clearing readySession makes openFingerprint send OpenFP instead of taking
                    // the shortcut for an already ready session.
                    readySession = null;
                    open = openFingerprint(session);

                    log("OpenFP recovery result=" + describeResult(open));
                }

                last = open;

                if (isSuccess(open) || isPasswordAuthFailure(open)) {
                    return open;
                }
            }

            // No reconnect after the final round; the loop just ends with last.
            if (attempt < attempts) {
                forceClosePersistentSession("HandshakeRecovery retry " + attempt);

                SystemClock.sleep(300L);

                UsbSession session = openSession();

                if (session == null) {
                    open = failResult("OpenFP recovery open session failed");
                } else {
                    readySession = null;
                    open = openFingerprint(session);

                    log("OpenFP recovery result=" + describeResult(open));
                }

                // Only with recovery enabled does a password error from the reconnect's OpenFP end
                // the loop early.
                if (isPasswordAuthFailure(open) && recoverPasswordErrorWithOpen) {
                    return open;
                }
            }
        }

        return last == null ? failResult("HandshakeRecovery failed") : last;
    }

    /**
     * Sends instruction 0x35 with an 800 ms window and keeps readySession in step with the result.
     * An exception closes the cached session and returns a failed result instead of propagating.
     */
    private ReadResult checkHandshake() {
        log("Handshake START");
        passwordRecoveryCandidate = false;

        UsbSession session = openSession();
        if (session == null) {
            return failResult("handshake open session failed");
        }

        try {
            ReadResult result = sendInstruction(session, 0x35, new byte[0], 800);

            // Success marks this session ready, so later openFingerprint calls skip OpenFP.
            if (result.isSuccess()) {
                readySession = session;
                log("Handshake cRet=CMD_OK, mark current session communication ready");
            } else if (readySession == session) {
                // Only cleared when this very session was the ready one; a different ready session
                // is left alone.
                readySession = null;
            }

            log("Handshake END " + describeResult(result));

            return result;
        } catch (Exception e) {
            forceClosePersistentSession("Handshake exception: " + e.getClass().getSimpleName());
            return failResult("handshake exception: " + e.getMessage());
        }
    }

    /**
     * Reads the final field once; the null check lets a driver built without a sink run silently.
     */
    public final void log(String text) {
        LogSink sink = logSink;
        if (sink != null) {
            sink.write(text);
        }
    }

    /**
     * Prefixes the caller's tag with the interface ID and alternate setting, so endpoint lines
     * from different interfaces can be told apart.
     */
    public final void logEndpoint(String tag, UsbInterface iface, UsbEndpoint endpoint) {
        log(LogFormat.builderOf(tag, " endpoint ifId=").append(iface.getId())
                + ", alt=" + iface.getAlternateSetting()
                + ", " + describeEndpoint(endpoint));
    }
}
