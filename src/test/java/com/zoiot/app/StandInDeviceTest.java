package com.zoiot.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import com.zoiot.app.device.StandInCardReader;
import com.zoiot.app.device.StandInUsb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The stand-in card reader answers the raw wrappers of reading/encrypted.md §9. */
@RunWith(RobolectricTestRunner.class)
public class StandInDeviceTest {

    private final StandInCardReader reader = new StandInCardReader();
    private final UsbDevice device = StandInUsb.plug(reader, true);
    private final UsbDeviceConnection connection = StandInUsb.usbManager().openDevice(device);
    private final UsbEndpoint in = device.getInterface(0).getEndpoint(0);
    private final UsbEndpoint out = device.getInterface(0).getEndpoint(1);

    private static byte[] cbw(int b14, int b15) {
        byte[] cbw = new byte[31];
        cbw[0] = 0x55; cbw[1] = 0x53; cbw[2] = 0x42; cbw[3] = 0x43;
        cbw[4] = 1; cbw[5] = 2; cbw[6] = 3; cbw[7] = 4;
        cbw[14] = (byte) b14;
        cbw[15] = (byte) b15;
        return cbw;
    }

    private byte[] read() {
        byte[] buffer = new byte[1024];
        int len = connection.bulkTransfer(in, buffer, buffer.length, 100);
        return len < 0 ? null : Arrays.copyOf(buffer, len);
    }

    private int status(byte[] cbw) {
        assertEquals(31, connection.bulkTransfer(out, cbw, 31, 100));
        byte[] csw = read();
        assertEquals(13, csw.length);
        assertArrayEquals(Arrays.copyOfRange(cbw, 4, 8), Arrays.copyOfRange(csw, 4, 8));
        return csw[12] & 0xFF;
    }

    @Test
    public void cardCommandsAreRefusedUntilLicensed() {
        assertEquals(0xFF, status(cbw(0xEA, 0)));
        assertEquals(0xFF, status(cbw(0xE8, 0)));

        reader.setLicensed(true);
        assertEquals(1, status(cbw(0xEA, 0)));
        assertEquals(0, status(cbw(0xE8, 0)));
        assertEquals(0, status(cbw(0xEA, 0)));
        assertEquals(null, read());
    }

    @Test
    public void testUnitReadyCarriesTheLockBit() {
        assertEquals(0x00, status(cbw(0x06, 0)));
        reader.locked = true;
        assertEquals(0x80, status(cbw(0x06, 0)));
    }

    @Test
    public void sectorsWrittenReadBack() {
        byte[] write = cbw(0x0A, 0x2A);
        write[20] = 7;
        write[23] = 1;
        byte[] sector = new byte[512];
        Arrays.fill(sector, (byte) 0xA5);
        assertEquals(31, connection.bulkTransfer(out, write, 31, 100));
        assertEquals(512, connection.bulkTransfer(out, sector, 512, 100));
        assertEquals(0, read()[12]);
        assertArrayEquals(sector, reader.sector(7));

        byte[] readCmd = cbw(0x0A, 0x28);
        readCmd[20] = 7;
        readCmd[23] = 1;
        assertEquals(31, connection.bulkTransfer(out, readCmd, 31, 100));
        assertArrayEquals(sector, read());
        assertEquals(13, read().length);
    }

    @Test
    public void permissionDialogAnswersThePendingIntent() {
        StandInCardReader other = new StandInCardReader();
        UsbDevice asked = StandInUsb.plug(other, false);
        Context context = RuntimeEnvironment.getApplication();
        List<Intent> answers = new ArrayList<>();
        context.registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent intent) { answers.add(intent); }
        }, new IntentFilter("com.zoiot.app.USB_PERMISSION"), Context.RECEIVER_NOT_EXPORTED);
        PendingIntent pi = PendingIntent.getBroadcast(context, 1, new Intent("com.zoiot.app.USB_PERMISSION")
                .setPackage(context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        StandInUsb.usbManager().requestPermission(asked, pi);
        assertTrue(StandInUsb.hasPermissionRequest(other));
        assertTrue(StandInUsb.answerPermissionRequest(other, true));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, answers.size());
        assertTrue(answers.get(0).getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
        assertEquals(asked.getDeviceName(),
                ((UsbDevice) answers.get(0).getParcelableExtra(UsbManager.EXTRA_DEVICE)).getDeviceName());
        assertTrue(StandInUsb.usbManager().hasPermission(asked));
    }

    @Test
    public void unpluggedDeviceFailsTransfers() {
        StandInUsb.unplug(reader);
        assertEquals(-1, connection.bulkTransfer(out, cbw(0x06, 0), 31, 100));
        assertTrue(StandInUsb.usbManager().getDeviceList().isEmpty());
    }
}
