package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.SystemClock;

import com.example.test.tools.FingerprintUsbDriver;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

/**
 * The USB driver for the e-paper frame drive. It tells the supported devices apart by their ids,
 * asks a device for its model and writes one 200x200 panel image. Every command is a bulk-only
 * exchange like the card commands of FingerprintUsbDriver: a 31-byte CBW whose first command byte
 * is the opcode, an optional data phase, then a 13-byte CSW that echoes the tag. A session is
 * opened and closed by each call.
 */
public final class EpaperUsbDriver {

    /**
     * Every supported device has this vendor id (9317).
     */
    public static final int VENDOR_ID = 0x2465;

    /**
     * The fingerprint / encrypted family (9264), type B: its model is asked over USB. Any other
     * product of the vendor is a display-only frame drive, type A.
     */
    public static final int TYPE_B_PRODUCT_ID = 0x2430;

    public static final int PANEL_SIZE = 200;

    /**
     * One bit a pixel: 200 * 200 / 8.
     */
    public static final int IMAGE_BYTES = 5000;

    public static final int CHUNK_SIZE = 512;

    /**
     * Data IN, 1 byte: the model, 1 encrypted drive, 2 frame drive, 3 fingerprint card reader.
     */
    public static final int OP_QUERY_MODEL = 0xF0;

    /**
     * Data OUT, 5000 bytes: the panel image.
     */
    public static final int OP_WRITE_IMAGE = 0xF1;

    public final Context context;

    public final UsbManager usbManager;

    public final LogSink logSink;

    /**
     * Receives (null, percent) from 13 to 99 while an image is written.
     */
    public final ValueCallback progressListener;

    public final BroadcastReceiver usbReceiver;

    /**
     * Set by the detach receiver when the session device leaves; transfers and reads stop at the
     * next check. Cleared when a session opens.
     */
    public volatile boolean detached = false;

    public volatile UsbDevice sessionDevice;

    public UsbDeviceConnection connection;

    public UsbInterface sessionInterface;

    public UsbEndpoint endpointIn;

    public UsbEndpoint endpointOut;

    public EpaperUsbDriver(Context context, LogSink logSink, ValueCallback progressListener) {
        this.context = context;
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        this.logSink = logSink;
        this.progressListener = progressListener;

        usbReceiver = new DetachReceiver(this);
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);

        // API 33 and up take the flags overload; the detach broadcast comes from the system.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(usbReceiver, filter);
        }
    }

    public static boolean isKnownDevice(UsbDevice device) {
        return device != null && device.getVendorId() == VENDOR_ID;
    }

    public static boolean isTypeADevice(UsbDevice device) {
        return isKnownDevice(device) && device.getProductId() != TYPE_B_PRODUCT_ID;
    }

    public static boolean isTypeBDevice(UsbDevice device) {
        return isKnownDevice(device) && device.getProductId() == TYPE_B_PRODUCT_ID;
    }

    /**
     * Models 1, 2 and 3 all talk over a bulk IN + OUT pair, so the device must be known and have
     * one. Model 0 means none is saved and matches nothing.
     */
    public static boolean matchesDeviceAndInterface(UsbDevice device, int model) {
        switch (model) {
            case 1:
            case 2:
            case 3:
                return isKnownDevice(device) && findBulkInterface(device) >= 0;
            default:
                return false;
        }
    }

    /**
     * The index of the first interface with a bulk IN and a bulk OUT endpoint, or -1.
     */
    public static int findBulkInterface(UsbDevice device) {
        for (int index = 0; index < device.getInterfaceCount(); index++) {
            UsbInterface iface = device.getInterface(index);
            if (bulkEndpoint(iface, UsbConstants.USB_DIR_IN) != null
                    && bulkEndpoint(iface, UsbConstants.USB_DIR_OUT) != null) {
                return index;
            }
        }

        return -1;
    }

    /**
     * The last bulk endpoint of that direction, as FingerprintUsbDriver picks it.
     */
    public static UsbEndpoint bulkEndpoint(UsbInterface iface, int direction) {
        UsbEndpoint found = null;

        for (int index = 0; index < iface.getEndpointCount(); index++) {
            UsbEndpoint endpoint = iface.getEndpoint(index);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                    && endpoint.getDirection() == direction) {
                found = endpoint;
            }
        }

        return found;
    }

    /**
     * Scales to 200x200, takes the luminance and dithers it to 1 bit with Floyd-Steinberg. The
     * input bitmap is left as it is. Null gives null.
     */
    public static ConvertedImage encodeBitmapForDisplay(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        int size = PANEL_SIZE;
        Bitmap scaled = bitmap.getWidth() == size && bitmap.getHeight() == size
                ? bitmap
                : Bitmap.createScaledBitmap(bitmap, size, size, true);

        int[] pixels = new int[size * size];
        scaled.getPixels(pixels, 0, size, 0, 0, size, size);

        if (scaled != bitmap) {
            scaled.recycle();
        }

        float[] luminance = new float[size * size];
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            luminance[i] = 0.299f * ((color >> 16) & 0xFF)
                    + 0.587f * ((color >> 8) & 0xFF)
                    + 0.114f * (color & 0xFF);
        }

        byte[] data = new byte[IMAGE_BYTES];
        int[] rendered = new int[size * size];

        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int i = y * size + x;
                float value = luminance[i];
                boolean white = value >= 128f;
                float error = value - (white ? 255f : 0f);

                if (white) {
                    // 200 is a multiple of 8, so i / 8 is row * 25 + x / 8.
                    data[i >> 3] |= (byte) (0x80 >> (x & 7));
                }
                rendered[i] = white ? 0xFFFFFFFF : 0xFF000000;

                // The error goes 7/16 right, 3/16 down-left, 5/16 down and 1/16 down-right.
                if (x + 1 < size) {
                    luminance[i + 1] += error * 7f / 16f;
                }
                if (y + 1 < size) {
                    if (x > 0) {
                        luminance[i + size - 1] += error * 3f / 16f;
                    }
                    luminance[i + size] += error * 5f / 16f;
                    if (x + 1 < size) {
                        luminance[i + size + 1] += error / 16f;
                    }
                }
            }
        }

        return new ConvertedImage(Bitmap.createBitmap(rendered, size, size, Bitmap.Config.ARGB_8888), data);
    }

    /**
     * The CBW carries the tag big-endian at bytes 4-7 (as FingerprintUsbDriver writes it), the
     * data length little-endian at 8-11, the direction flag, LUN 0, a 10-byte command block and
     * the opcode as its first byte.
     */
    public static byte[] buildCommand(int opcode, int tag, int dataLength, boolean dataIn) {
        // Signature and tag as FingerprintUsbDriver writes them; 10 at byte 14 is the block's length.
        byte[] cbw = FingerprintUsbDriver.buildCbw(10, tag);

        cbw[8] = (byte) (dataLength & 0xFF);
        cbw[9] = (byte) ((dataLength >> 8) & 0xFF);
        cbw[10] = (byte) ((dataLength >> 16) & 0xFF);
        cbw[11] = (byte) ((dataLength >> 24) & 0xFF);

        cbw[12] = (byte) (dataIn ? 0x80 : 0x00);
        cbw[15] = (byte) (opcode & 0xFF);

        return cbw;
    }

    /**
     * The first attached device that fits the saved model, else the first known one, else null.
     */
    public final UsbDevice findTargetDevice() {
        if (usbManager == null) {
            return null;
        }

        int model = context.getSharedPreferences("usb_route_prefs", Context.MODE_PRIVATE).getInt("current_device_model", 0);
        HashMap<String, UsbDevice> map = usbManager.getDeviceList();

        for (UsbDevice device : map.values()) {
            if (matchesDeviceAndInterface(device, model)) {
                log("findTargetDevice model=" + model + " match: " + describe(device));
                return device;
            }
        }

        for (UsbDevice device : map.values()) {
            if (isKnownDevice(device)) {
                log("findTargetDevice model=" + model + " known: " + describe(device));
                return device;
            }
        }

        log("findTargetDevice model=" + model + " none of " + map.size());
        return null;
    }

    /**
     * A type A device is a frame drive by its ids alone: model 2 when it has the bulk pair, with
     * no round trip. Anything else gives 0.
     */
    public final int identifyDisplayModelFast(UsbDevice device) {
        int model = isTypeADevice(device) && findBulkInterface(device) >= 0 ? 2 : 0;
        log("identifyDisplayModelFast " + describe(device) + " model=" + model);
        return model;
    }

    /**
     * Sends 0xF0 and reads the 1-byte model and the CSW, 3 s each. A missing permission or
     * session, a short send, a missing byte, a bad or foreign CSW, a nonzero status or a model
     * outside 1..3 all give 0.
     */
    public final int identifyDeviceModel(UsbDevice device) {
        if (!isKnownDevice(device)) {
            log("identifyDeviceModel not a known device: " + describe(device));
            return 0;
        }

        try {
            if (!openSession(device)) {
                return 0;
            }

            drainInput(2);

            int tag = new Random().nextInt();
            byte[] cbw = buildCommand(OP_QUERY_MODEL, tag, 1, true);
            int sent = connection.bulkTransfer(endpointOut, cbw, cbw.length, 1000);

            log("identifyDeviceModel OUT tag=0x" + String.format(Locale.US, "%08X", tag) + ", sent=" + sent + "/31");

            if (sent != cbw.length) {
                return 0;
            }

            byte[] data = readBytes(1, 3000, "query model data");
            if (data == null || data.length != 1) {
                log("identifyDeviceModel data missing len=" + (data == null ? -1 : data.length));
                return 0;
            }

            int status = readStatus(tag, 3000, "query model");
            int model = data[0] & 0xFF;

            log("identifyDeviceModel model=" + model + ", status=" + status);

            if (status != 0 || model < 1 || model > 3) {
                return 0;
            }

            return model;
        } finally {
            closeSession();
        }
    }

    /**
     * Encodes the bitmap, sends 0xF1 with the 5000 bytes in 512-byte chunks and waits 3 s for the
     * CSW. True only on status 0; no device, no permission, a detach or any short transfer gives
     * false.
     */
    public final boolean castBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }

        UsbDevice device = findTargetDevice();
        if (device == null) {
            return false;
        }

        byte[] data = encodeBitmapForDisplay(bitmap).data;

        try {
            if (!openSession(device)) {
                return false;
            }

            drainInput(2);

            int tag = new Random().nextInt();
            byte[] cbw = buildCommand(OP_WRITE_IMAGE, tag, data.length, false);
            int sent = connection.bulkTransfer(endpointOut, cbw, cbw.length, 1000);

            log("castBitmap OUT tag=0x" + String.format(Locale.US, "%08X", tag) + ", sent=" + sent + "/31");

            if (sent != cbw.length) {
                return false;
            }

            reportProgress(13);

            int offset = 0;
            while (offset < data.length) {
                if (detached) {
                    log("castBitmap aborted: device detached at " + offset + "/" + data.length);
                    return false;
                }

                int length = Math.min(CHUNK_SIZE, data.length - offset);
                int written = connection.bulkTransfer(endpointOut, data, offset, length, 2000);

                if (written != length) {
                    log("castBitmap chunk failed at " + offset + ", ret=" + written + "/" + length);
                    return false;
                }

                offset += length;
                reportProgress(13 + 86 * offset / data.length);
            }

            int status = readStatus(tag, 3000, "write image");
            log("castBitmap status=" + status);

            return status == 0;
        } finally {
            closeSession();
        }
    }

    /**
     * Claims the first interface with a bulk pair. Needs USB permission.
     */
    public final boolean openSession(UsbDevice device) {
        closeSession();
        detached = false;

        if (usbManager == null || !usbManager.hasPermission(device)) {
            log("openSession no USB permission: " + describe(device));
            return false;
        }

        int index = findBulkInterface(device);
        if (index < 0) {
            log("openSession no bulk interface: " + describe(device));
            return false;
        }

        UsbDeviceConnection opened = usbManager.openDevice(device);
        if (opened == null) {
            log("openSession open failed: " + describe(device));
            return false;
        }

        UsbInterface iface = device.getInterface(index);
        if (!opened.claimInterface(iface, true)) {
            log("openSession claim failed ifId=" + iface.getId());
            opened.close();
            return false;
        }

        connection = opened;
        sessionInterface = iface;
        endpointIn = bulkEndpoint(iface, UsbConstants.USB_DIR_IN);
        endpointOut = bulkEndpoint(iface, UsbConstants.USB_DIR_OUT);
        sessionDevice = device;

        log("openSession " + describe(device) + ", ifId=" + iface.getId());
        return true;
    }

    public final void closeSession() {
        UsbDeviceConnection opened = connection;
        if (opened == null) {
            return;
        }

        connection = null;
        sessionDevice = null;

        try {
            opened.releaseInterface(sessionInterface);
        } catch (Exception ignored) {
        }

        try {
            opened.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Up to maxReads 20 ms reads, stopping at the first empty one, so a stale reply is not taken
     * for this command's.
     */
    public final void drainInput(int maxReads) {
        byte[] buffer = new byte[Math.max(64, endpointIn.getMaxPacketSize())];

        for (int attempt = 0; attempt < maxReads; attempt++) {
            int len = connection.bulkTransfer(endpointIn, buffer, buffer.length, 20);
            if (len <= 0) {
                return;
            }

            log("drainInput dropped bytes=" + len);
        }
    }

    /**
     * Reads until expected bytes arrived, the deadline passed or the device left. Null when
     * nothing arrived.
     */
    public final byte[] readBytes(int expected, int timeoutMs, String label) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        long deadlineMs = SystemClock.elapsedRealtime() + timeoutMs;

        while (output.size() < expected && !detached) {
            long remainMs = deadlineMs - SystemClock.elapsedRealtime();
            if (remainMs <= 0) {
                break;
            }

            int requestLen = Math.max(expected - output.size(), endpointIn.getMaxPacketSize());
            byte[] chunk = new byte[requestLen];
            int len = connection.bulkTransfer(endpointIn, chunk, requestLen, (int) remainMs);

            if (len > 0) {
                output.write(chunk, 0, len);
            } else {
                SystemClock.sleep(Math.min(20L, remainMs));
            }
        }

        log(label + " read " + output.size() + "/" + expected + (detached ? " (detached)" : ""));

        return output.size() == 0 ? null : output.toByteArray();
    }

    /**
     * The CSW status byte, or -1 when the CSW is missing, not 13 bytes, not "USBS" or carries
     * another tag.
     */
    public final int readStatus(int tag, int timeoutMs, String label) {
        byte[] csw = readBytes(13, timeoutMs, label + " CSW");

        if (csw == null
                || csw.length != 13
                || csw[0] != 0x55
                || csw[1] != 0x53
                || csw[2] != 0x42
                || csw[3] != 0x53) {
            log(label + " CSW invalid");
            return -1;
        }

        if (csw[4] != (byte) (tag >> 24)
                || csw[5] != (byte) (tag >> 16)
                || csw[6] != (byte) (tag >> 8)
                || csw[7] != (byte) tag) {
            log(label + " CSW tag mismatch");
            return -1;
        }

        return csw[12] & 0xFF;
    }

    public final void reportProgress(int percent) {
        ValueCallback listener = progressListener;
        if (listener != null) {
            listener.accept(null, percent);
        }
    }

    /**
     * Called from the detach broadcast. Only the device of the open session counts.
     */
    public final void onDeviceDetached(UsbDevice device) {
        UsbDevice current = sessionDevice;
        if (current != null && (device == null || current.getDeviceName().equals(device.getDeviceName()))) {
            log("session device detached: " + describe(current));
            detached = true;
        }
    }

    public final void unregisterUsbReceiver() {
        closeSession();

        try {
            context.unregisterReceiver(usbReceiver);
        } catch (IllegalArgumentException ignored) {
            // Already unregistered by an earlier call.
        }
    }

    public final void release() {
        unregisterUsbReceiver();
    }

    public static String describe(UsbDevice device) {
        if (device == null) {
            return "null";
        }

        return "name=" + device.getDeviceName()
                + String.format(Locale.US, ", VID=0x%04X, PID=0x%04X", device.getVendorId(), device.getProductId());
    }

    public final void log(String text) {
        LogSink sink = logSink;
        if (sink != null) {
            sink.write(text);
        }
    }

    /**
     * Passes ACTION_USB_DEVICE_DETACHED to the driver.
     */
    public static final class DetachReceiver extends BroadcastReceiver {

        public final EpaperUsbDriver driver;

        public DetachReceiver(EpaperUsbDriver driver) {
            this.driver = driver;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                driver.onDeviceDetached((UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE));
            }
        }
    }
}
