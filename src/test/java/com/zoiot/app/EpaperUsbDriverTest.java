/*
 * Checks EpaperUsbDriver under Robolectric against devices plugged through StandInUsb: a cast to a
 * type A frame drive, the black-and-white encoding, model identification with and without a USB
 * round trip, and the static rules that sort devices into type A, type B or neither. Every test
 * uses the one driver field. It is built with a Throw(10) and a progress callback that appends
 * each reported percent to progress, and release() calls driver.release() after each test.
 * gradient() supplies an input whose corner colours are known.
 */
package com.zoiot.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.os.Looper;

import com.zoiot.app.device.StandInCardReader;
import com.zoiot.app.device.StandInFrameDrive;
import com.zoiot.app.device.StandInUsb;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import unnamed.ConvertedImage;
import unnamed.EpaperUsbDriver;
import unnamed.Throw;

/** EpaperUsbDriver against the stand-in frame drive and card reader. */
@RunWith(RobolectricTestRunner.class)
public class EpaperUsbDriverTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Integer> progress = new ArrayList<>();
    /**
     * The callback ignores the text and keeps only the percents, in order, so a test can check the
     * first and last values reported.
     */
    private final EpaperUsbDriver driver = new EpaperUsbDriver(context, new Throw(10), (text, percent) -> progress.add(percent));

    @After
    public void release() {
        driver.release();
    }

    private static Bitmap gradient() {
        int[] pixels = new int[200 * 200];
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // (x + y) runs from 0 to 398, so v runs from 0 at the top left to 255 at the
                // bottom right; at (100, 99) it is 199 * 255 / 398 = 127.
                int v = (x + y) * 255 / 398;
                pixels[y * 200 + x] = 0xFF000000 | v << 16 | v << 8 | v;
            }
        }
        return Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888);
    }

    // ---- cast ----

    @Test
    public void castDeliversTheEncodedImage() {
        StandInFrameDrive drive = StandInFrameDrive.typeA();
        // The second argument grants USB permission for the plugged device;
        // castWithoutPermissionFails passes false.
        StandInUsb.plug(drive, true);
        Bitmap bitmap = gradient();

        assertTrue(driver.castBitmap(bitmap));

        // The drive must have received exactly the bytes this static encoder produces for the same
        // bitmap.
        ConvertedImage expected = EpaperUsbDriver.encodeBitmapForDisplay(bitmap);
        // 5000 bytes are 200 × 200 pixels at one bit each.
        assertEquals(5000, expected.data.length);
        assertArrayEquals(expected.data, drive.lastImage());
        // Reported progress starts at 13 and ends at 99, not 100.
        assertEquals(13, (int) progress.get(0));
        assertEquals(99, (int) progress.get(progress.size() - 1));
    }

    @Test
    public void castWithoutPermissionFails() {
        StandInFrameDrive drive = StandInFrameDrive.typeA();
        StandInUsb.plug(drive, false);

        assertFalse(driver.castBitmap(gradient()));
        assertNull(drive.lastImage());
    }

    @Test
    public void detachDuringCastEndsItFalse() {
        StandInFrameDrive drive = StandInFrameDrive.typeA();
        StandInUsb.plug(drive, true);
        // The drive unplugs itself once 1024 image bytes have arrived, partway through the
        // 5000-byte image.
        drive.unplugAfterImageBytes = 1024;

        assertFalse(driver.castBitmap(gradient()));
        // Idling the main looper runs whatever the unplug queued on the main thread before the
        // device list is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(drive.lastImage());
        assertFalse(StandInUsb.isPlugged(drive));
        assertTrue(StandInUsb.usbManager().getDeviceList().isEmpty());
    }

    @Test
    public void encodingIsBlackAndWhite() {
        // A 400x300 input comes out as a 200x200 bitmap whatever its size.
        ConvertedImage image = EpaperUsbDriver.encodeBitmapForDisplay(Bitmap.createScaledBitmap(gradient(), 400, 300, true));
        assertEquals(200, image.bitmap.getWidth());
        assertEquals(200, image.bitmap.getHeight());
        assertEquals(0xFF000000, image.bitmap.getPixel(0, 0));
        assertEquals(0xFFFFFFFF, image.bitmap.getPixel(199, 199));
        // The black top-left pixel is a 0 in the top bit of byte 0, and the white bottom-right
        // pixel is a 1 in the low bit of byte 4999.
        assertEquals(0, image.data[0] & 0x80);
        assertEquals(1, image.data[4999] & 0x01);
        // A null bitmap yields null rather than an exception.
        assertNull(EpaperUsbDriver.encodeBitmapForDisplay(null));
    }

    // ---- identification ----

    @Test
    public void identificationReturnsTheAnsweredModel() {
        UsbDevice encrypted = StandInUsb.plug(StandInFrameDrive.typeB(1), true);
        // The model is whatever the device answers: typeB(1) answers 1, and the card reader
        // answers 3.
        assertEquals(1, driver.identifyDeviceModel(encrypted));

        UsbDevice reader = StandInUsb.plug(new StandInCardReader(), true);
        assertEquals(3, driver.identifyDeviceModel(reader));
    }

    @Test
    public void identificationGivesZeroOnAWrongCswTag() {
        StandInFrameDrive drive = StandInFrameDrive.typeB(2);
        UsbDevice device = StandInUsb.plug(drive, true);
        // A reply whose CSW tag doesn't match the command ends identification with 0.
        drive.wrongCswTag = true;

        assertEquals(0, driver.identifyDeviceModel(device));
    }

    @Test
    public void identificationGivesZeroOnATimeout() {
        StandInFrameDrive drive = StandInFrameDrive.typeB(2);
        UsbDevice device = StandInUsb.plug(drive, true);
        // A drive that never answers also yields 0.
        drive.silent = true;

        assertEquals(0, driver.identifyDeviceModel(device));
    }

    @Test
    public void fastIdentificationNeedsNoRoundTrip() {
        StandInFrameDrive drive = StandInFrameDrive.typeA();
        UsbDevice typeA = StandInUsb.plug(drive, true);
        // Silencing the type A drive shows the fast path sends nothing: it still reports 2 from
        // the device alone, while a type B drive and null give 0.
        drive.silent = true;
        UsbDevice typeB = StandInUsb.plug(StandInFrameDrive.typeB(2), true);

        assertEquals(2, driver.identifyDisplayModelFast(typeA));
        assertEquals(0, driver.identifyDisplayModelFast(typeB));
        assertEquals(0, driver.identifyDisplayModelFast(null));
    }

    // ---- id rules ----

    @Test
    public void idRules() {
        UsbDevice typeA = StandInUsb.plug(StandInFrameDrive.typeA(), true);
        UsbDevice typeB = StandInUsb.plug(new StandInCardReader(), true);
        // A device built by hand and never plugged, with ids that none of the known-device checks
        // accept.
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0x80, 100);
        UsbDevice other = new UsbDevice.Builder("/dev/bus/usb/002/001", 0x1234, 0x2430, 0, 0, 0, "Other", "Other",
                "1.0", new UsbConfiguration[]{configuration}, "S", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override public String getSerial(String packageName) { return "S"; }
                });

        assertTrue(EpaperUsbDriver.isKnownDevice(typeA));
        assertTrue(EpaperUsbDriver.isTypeADevice(typeA));
        assertFalse(EpaperUsbDriver.isTypeBDevice(typeA));

        assertTrue(EpaperUsbDriver.isKnownDevice(typeB));
        assertFalse(EpaperUsbDriver.isTypeADevice(typeB));
        assertTrue(EpaperUsbDriver.isTypeBDevice(typeB));

        assertFalse(EpaperUsbDriver.isKnownDevice(other));
        assertFalse(EpaperUsbDriver.isTypeADevice(other));
        assertFalse(EpaperUsbDriver.isTypeBDevice(other));

        assertFalse(EpaperUsbDriver.isKnownDevice(null));
        assertFalse(EpaperUsbDriver.isTypeADevice(null));
        assertFalse(EpaperUsbDriver.isTypeBDevice(null));

        // The second arguments accepted here, 2 for typeA and 3 for the card reader, are the same
        // numbers the identification tests report for those devices.
        assertTrue(EpaperUsbDriver.matchesDeviceAndInterface(typeA, 2));
        assertTrue(EpaperUsbDriver.matchesDeviceAndInterface(typeB, 3));
        assertFalse(EpaperUsbDriver.matchesDeviceAndInterface(typeA, 0));
        assertFalse(EpaperUsbDriver.matchesDeviceAndInterface(other, 2));
        assertFalse(EpaperUsbDriver.matchesDeviceAndInterface(null, 2));
    }

    @Test
    public void targetDeviceIsTheKnownOneAttached() {
        // With nothing attached there is no target.
        assertNull(driver.findTargetDevice());

        UsbDevice typeA = StandInUsb.plug(StandInFrameDrive.typeA(), true);
        // With model 2 stored under current_device_model in usb_route_prefs, the attached type A
        // drive is the one found.
        context.getSharedPreferences("usb_route_prefs", 0).edit().putInt("current_device_model", 2).commit();
        assertEquals(typeA, driver.findTargetDevice());
    }
}
