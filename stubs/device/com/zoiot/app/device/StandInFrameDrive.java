// Stand-in device: not the real e-paper frame drive and not a rebuild of its firmware. It answers
// the frame-drive protocol of NOTES.md (0xF0 model query, 0xF1 image write) so EpaperUsbDriver
// and the album / crop / cast screens can run under Robolectric.
package com.zoiot.app.device;

import android.hardware.usb.UsbInterface;

import java.util.Arrays;

/**
 * A frame drive: type A (its own product id, model 2 by its ids alone) or type B (the family's
 * product id 0x2430, answering 0xF0 with a chosen model). It keeps the last image it received.
 */
public final class StandInFrameDrive extends StandInUsbDevice {

    /**
     * The product id the stand-in type A frame drive enumerates with; any product id of the vendor
     * other than 0x2430 is type A.
     */
    public static final int TYPE_A_PRODUCT_ID = 0x2431;

    public static final int TYPE_B_PRODUCT_ID = 0x2430;

    /**
     * When 0 or more: the drive is unplugged (detach broadcast included) as soon as this many
     * image bytes have arrived, in the middle of the write. Used once.
     */
    public volatile int unplugAfterImageBytes = -1;

    /**
     * The next this many complete images are answered with CSW status 1 (write failed).
     */
    public volatile int failImages;

    private byte[] lastImage;

    private int imageCount;

    private int imageBytesReceived;

    private StandInFrameDrive(int productId, int model) {
        super(productId, "Frame Drive", model);
    }

    public static StandInFrameDrive typeA() {
        return new StandInFrameDrive(TYPE_A_PRODUCT_ID, 2);
    }

    public static StandInFrameDrive typeB(int model) {
        return new StandInFrameDrive(TYPE_B_PRODUCT_ID, model);
    }

    @Override
    protected UsbInterface[] interfaces() {
        return new UsbInterface[]{bulkInterface(0, 0, 0xFF, 0, 0, 1)};
    }

    @Override
    protected void onCommand(byte[] packet) {
        if (packet.length == 31 && (packet[15] & 0xFF) == 0xF1) {
            imageBytesReceived = 0;
            expectData(packet, dataLength(packet));
            return;
        }

        super.onCommand(packet);
    }

    @Override
    protected void onDataProgress(byte[] cbw, int received) {
        imageBytesReceived = received;
        int limit = unplugAfterImageBytes;

        if (limit >= 0 && received >= limit) {
            unplugAfterImageBytes = -1;
            StandInUsb.unplug(this);
        }
    }

    @Override
    protected void onData(byte[] cbw, byte[] data) {
        lastImage = data;
        imageCount++;
        queueCsw(cbw, 0, failImages > 0 && failImages-- > 0 ? 1 : 0);
    }

    /**
     * A copy of the last complete image (5000 bytes for the panel), or null.
     */
    public synchronized byte[] lastImage() {
        return lastImage == null ? null : Arrays.copyOf(lastImage, lastImage.length);
    }

    /**
     * Complete images received since the drive was created.
     */
    public synchronized int imageCount() {
        return imageCount;
    }

    /**
     * Bytes of the current or last image write received so far.
     */
    public synchronized int imageBytesReceived() {
        return imageBytesReceived;
    }
}
