package com.zoiot.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zoiot.app.device.StandInCardReader;
import com.zoiot.app.device.StandInUsb;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The encrypted-device screen, run from the app's start with the stand-in card reader plugged in. */
@RunWith(RobolectricTestRunner.class)
public class EncryptedDeviceTest {

    private AppHost host;

    private StandInCardReader reader;

    /** Launch, agree, plug the reader with permission: MainActivity routes to the screen. */
    private void start(StandInCardReader device) {
        reader = device;
        host = AppHost.launch();
        // The long wait lets the app's start screens finish before the tap on Agree.
        host.waitFor(7000);
        host.tap("Agree");
        StandInUsb.plug(reader, true);
        host.waitFor(3000);
        assertEquals("EncryptedDeviceActivity", host.top().getClass().getSimpleName());
    }

    /** Waits until the screen shows text (background work runs on its own clock). */
    private void await(String text) {
        // This polls up to 200 times in 50 ms steps, which is at least 10 s of looper time, and
        // fails with the last screen in its message.
        for (int i = 0; i < 200 && !host.screen().contains(text); i++) {
            host.waitFor(50);
        }
        String screen = host.screen();
        assertTrue(text + " not in\n" + screen, screen.contains(text));
    }

    /** Waits until the device is remembered as verified. */
    private void awaitVerified() {
        for (int i = 0; i < 200 && verifiedDevice() == null; i++) {
            host.waitFor(50);
        }
        assertEquals(reader.usbDevice().getDeviceName(), verifiedDevice());
    }

    private String verifiedDevice() {
        // The app records a verified device by its USB device name under this key in these
        // preferences; null means none is verified.
        return RuntimeEnvironment.getApplication().getSharedPreferences("usb_route_prefs", Context.MODE_PRIVATE)
                .getString("fingerprint_access_verified_device", null);
    }

    /** A wrong finger leaves access unverified (the dialog waits on); the enrolled one verifies it. */
    private void verifyFinger() {
        await("Place your finger on the sensor");
        // Finger 8 matches no stored template, so after the press nothing should be verified.
        reader.queueFinger(8);
        host.waitFor(300);
        assertEquals(null, verifiedDevice());
        reader.queueFinger(7);
        awaitVerified();
    }

    private static boolean isFileManager(android.content.Intent intent) {
        // A file manager is reached either through the APP_FILES main selector or through
        // OPEN_DOCUMENT_TREE.
        return intent.getSelector() != null && intent.getSelector().hasCategory("android.intent.category.APP_FILES")
                || "android.intent.action.OPEN_DOCUMENT_TREE".equals(intent.getAction());
    }

    @Test
    public void firstUseSetsPasswordEnrolsThenBrowses() {
        start(new StandInCardReader());
        await("Set a password");
        host.type("et_fp_new_password", "123456");
        host.type("et_fp_confirm_password", "654321");
        // The mismatch must leave the reader's password unset, which reads 0.
        await("The two passwords do not match.");
        assertEquals(0, reader.password());
        // Five presses of finger 7 are queued before the matching confirmation, so enrolment can
        // start as soon as the password is set.
        reader.queueFinger(7, 5);
        host.type("et_fp_confirm_password", "123456");
        await("storage mode");
        assertEquals(123456, reader.password());
        // The enrolled finger 7 ends up as the only template, in slot 0.
        assertEquals(Collections.singletonMap(0, 7), reader.templates());
        // every press went into its own buffer, 1 to 5, before RegModel
        for (int buffer = 1; buffer <= 5; buffer++) {
            assertEquals(7, reader.charBuffer(buffer));
        }
        // Exactly one request is expected once the app reaches storage mode.
        assertEquals(1, reader.otgRequests());
        host.waitFor(2000);
        // The first outside intent must be a file manager.
        assertTrue(host.outside().toString(), isFileManager(host.outside().get(0)));
    }

    @Test
    public void enteredPasswordVerifiesAccess() {
        StandInCardReader device = new StandInCardReader();
        // This stores finger 7 in template slot 3 and sets password 123456 on the reader before
        // the app starts.
        device.putTemplate(3, 7);
        device.setPassword(123456);
        start(device);
        await("Enter the password");
        host.type(null, "111111");
        host.tap("btn_fp_password_ok");
        await("Wrong password. Try again.");
        assertEquals(null, verifiedDevice());
        host.type(null, "123456");
        host.tap("btn_fp_password_ok");
        awaitVerified();
        assertFalse(host.screen().contains("Enter the password"));
        // Add from the action row, cancelled while it waits for the first press: nothing is stored
        reader.waitForFinger = true;
        host.tap("Add fingerprint");
        await("Place your finger on the sensor");
        host.tap("btn_cancel_add_fingerprint");
        reader.queueFinger(9, 5);
        await("[Add fingerprint]");
        // After the cancel, the later presses of finger 9 store nothing, and only the slot 3
        // template remains.
        assertEquals(Collections.singletonMap(3, 7), reader.templates());
    }

    @Test
    public void clearAllFingerprintsAfterVerificationAndConfirmation() {
        StandInCardReader device = new StandInCardReader();
        device.putTemplate(3, 7);
        start(device);
        verifyFinger();
        host.tap("Clear fingerprints");
        await("Place your finger on the sensor");
        reader.queueFinger(7);
        // The confirmation appears only after the enrolled finger is verified again.
        await("Every fingerprint stored on the device will be deleted.");
        host.tap("Clear");
        await("All fingerprints cleared.");
        assertTrue(reader.templates().isEmpty());
    }

    @Test
    public void settingsBrowseBackAndDetach() {
        StandInCardReader device = new StandInCardReader();
        device.putTemplate(3, 7);
        start(device);
        verifyFinger();
        host.tap("Settings");
        assertEquals("EncryptedSettingsActivity", host.top().getClass().getSimpleName());
        // Going back from the settings returns to the device screen, which verifies the finger
        // again before its buttons are shown.
        host.back();
        // coming back from the settings, the device is checked anew and asks for the finger
        await("Place your finger on the sensor");
        reader.queueFinger(7);
        // The brackets mean the button is shown clickable and enabled.
        await("[Browse files]");
        assertEquals("EncryptedDeviceActivity", host.top().getClass().getSimpleName());
        host.tap("Browse files");
        await("storage mode");
        host.waitFor(2000);
        assertEquals(1, reader.otgRequests());
        assertTrue(host.outside().toString(), isFileManager(host.outside().get(0)));
        // Back from the device screen lands on MainActivity.
        host.back();
        assertEquals("MainActivity", host.top().getClass().getSimpleName());
    }

    @Test
    public void encryptCardWithLicence() {
        StandInCardReader device = new StandInCardReader(1);
        device.putTemplate(3, 7);
        // The card has 600001 sectors, which is 307200512 bytes.
        device.lastLba = 600000;
        device.setLicensed(true);
        start(device);
        verifyFinger();
        host.tap("Encrypt card");
        await("Erase and encrypt");
        host.tap("Erase and encrypt");
        await("storage mode");
        host.waitFor(2000);
        // The full list of card commands is checked in order, including the repeated first one at
        // the end.
        assertEquals(Arrays.asList(0xEA, 0xEE, 0xE8, 0xEC, 0xEA), reader.cardCommands());
        // Bytes 82 to 89 of sector 0 hold the FAT32 boot sector's file system type field.
        assertEquals("FAT32   ", new String(reader.sector(0), 82, 8));
        assertEquals(1, reader.otgRequests());
        assertTrue(host.outside().toString(), isFileManager(host.outside().get(0)));
    }

    @Test
    public void encryptWithoutLicenceFailsAndDetachGoesHome() {
        StandInCardReader device = new StandInCardReader(1);
        device.putTemplate(3, 7);
        start(device);
        verifyFinger();
        host.tap("Encrypt card");
        await("The device licence check failed. The operation was stopped.");
        // Without a licence only the first card command is sent, and nothing is written.
        assertEquals(Collections.singletonList(0xEA), reader.cardCommands());
        assertEquals(0, reader.writtenSectorCount());
        StandInUsb.unplug(reader);
        host.waitFor(500);
        assertEquals("MainActivity", host.top().getClass().getSimpleName());
        // Unplugging clears the remembered verified device.
        assertEquals(null, verifiedDevice());
    }

    @Test
    public void cardNotReadyIsQueriedThreeTimes() {
        StandInCardReader device = new StandInCardReader(1);
        device.putTemplate(3, 7);
        device.setLicensed(true);
        // The card's answer to command 0xEA is set to 0xFC, and the app is expected to send that
        // command three times and then report that the card is not ready.
        device.setCardAnswer(0xEA, 0xFC);
        start(device);
        verifyFinger();
        host.tap("Encrypt card");
        await("The card is not ready. Insert it again and retry.");
        assertEquals(Arrays.asList(0xEA, 0xEA, 0xEA), reader.cardCommands());
    }
}
