/*
 * Drives the encrypted settings screen from the app's start through AppHost with a
 * StandInCardReader, then calls FingerprintUsbDriver directly to check how card, capacity,
 * unit-ready and password replies are parsed. Each flow test calls openSettings first: it sets
 * host, which every helper relies on, and leaves the app on EncryptedSettingsActivity. shown() and
 * waitUntil() look for text inside every dialog shown so far by walking each dialog's view tree,
 * since the notices close by themselves. waitUntil polls in 250 ms steps because the reader's
 * worker runs in real time. The reader's fields set before or during a test choose its answers and
 * record the commands, sectors and instructions the tests check afterwards.
 */
package com.zoiot.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.test.activity.EncryptedSettingsActivity;
import com.example.test.tools.FingerprintUsbDriver;
import com.zoiot.app.device.StandInCardReader;
import com.zoiot.app.device.StandInUsb;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.BotStatus;
import unnamed.CapacityInfo;
import unnamed.CardInfo;
import unnamed.ReadResult;

/**
 * The encrypted settings screen (factory restore, card decrypt), run from the app's start: the
 * stand-in card reader plugged in, MainActivity routing to the encrypted-device screen, its
 * Settings button. Then the card replies the flows rest on, parsed by the driver.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private final StandInCardReader reader = new StandInCardReader();

    private AppHost host;

    /**
     * Launch (privacy already agreed), plug the reader (password 123456, one finger); the device
     * screen asks for the password, which also verifies this attach. Then its Settings.
     */
    private void openSettings() {
        // One stored template and password 123456, the values the restore tests check against.
        reader.putTemplate(3, 7);
        reader.setPassword(123456);
        app.getSharedPreferences("privacy_policy_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("privacy_policy_accepted_v1", true).commit();
        host = AppHost.launch();
        host.waitFor(3000);
        StandInUsb.plug(reader, true);
        host.waitFor(3000);
        // 3 s after the plug, the password goes into the device screen's entry, and 2 s later
        // Settings is tapped.
        host.type(null, "123456");
        host.tap("btn_fp_password_ok");
        host.waitFor(2000);
        // Settings is found by its label text rather than by an id.
        host.tap(text(R.string.encrypted_screen_settings));
        // If routing ended elsewhere, the failure message is the screen dump.
        assertEquals(host.screen(), "EncryptedSettingsActivity", host.top().getClass().getSimpleName());
    }

    private String text(int id, Object... args) {
        // Formats the string resource with args, so step numbers and message arguments match what
        // the app shows.
        return app.getString(id, args);
    }

    private void shows(String text) {
        String screen = host.screen();
        assertTrue(text + " not in\n" + screen, screen.contains(text));
    }

    /** How many dialogs shown so far hold text (the notices close by themselves). */
    private static int shown(String text) {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Each dialog counts once, however many of its views hold the text.
            count += holds(dialog.getWindow().getDecorView(), text) ? 1 : 0;
        }
        return count;
    }

    private static boolean holds(View view, String text) {
        // Substring match on any TextView, so the text may be part of a longer message.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        // Descends depth-first, into ViewGroups only; any other view ends the search on that
        // branch.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (holds(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Lets time pass until a dialog has shown text (the worker thread runs in real time). */
    private void waitUntil(String text, long maxMs) {
        // Checks every 250 ms of app time until the text appears or maxMs is used up; the check
        // after the loop supplies the failure message.
        for (long waited = 0; waited < maxMs && shown(text) == 0; waited += 250) {
            host.waitFor(250);
        }
        assertTrue(text + " not shown\n" + host.screen(), shown(text) > 0);
    }

    /** Restore factory settings: through the notice to the password dialog, given this password. */
    private void restoreWith(String password) {
        host.tap("btnRestoreFactory");
        // Half a second lets the notice appear before its OK is tapped.
        host.waitFor(500);
        host.tap("btn_restore_notice_ok");
        host.type("et_settings_password", password);
        host.tap("btn_settings_password_ok");
    }

    /** Decrypt up to the last of the three confirmations. */
    private void confirmDecrypt() {
        host.tap("btnCardDecrypt");
        waitUntil(text(R.string.card_decrypt_confirm_step, 1), 5000);
        // Steps 1 and 2 are tapped here; callers tap step 3 themselves, one of them while holding
        // the reader's lock.
        host.tap(text(R.string.card_decrypt_confirm_step, 1));
        host.tap(text(R.string.card_decrypt_confirm_step, 2));
    }

    @Test
    public void factoryRestoreWithTheRightPasswordResetsTheDevice() {
        openSettings();

        restoreWith("123456");
        // This final confirmation starts the reset.
        host.tap("btn_reset_clear_ok");
        waitUntil(text(R.string.fp_restore_success), 3000);
        // The reset leaves the reader with no templates and password 0.
        assertEquals(Collections.emptyMap(), reader.templates());
        assertEquals(0, reader.password());

        host.waitFor(1000);
        assertEquals("MainActivity", host.top().getClass().getSimpleName());
        // The device's entry under fingerprint_access_verified_device in usb_route_prefs is gone.
        assertNull(app.getSharedPreferences("usb_route_prefs", 0).getString("fingerprint_access_verified_device", null));
    }

    @Test
    public void wrongOrShortPasswordLeavesTheDevice() {
        openSettings();
        Map<Integer, Integer> templates = reader.templates();

        restoreWith("12345");
        // The count of instructions sent so far, to show that rejected input sends nothing more.
        int sent = reader.instructions().size();
        host.type("et_settings_password", "");
        host.tap("btn_settings_password_ok");
        // The 5-digit password and the empty one each raise the invalid notice, two in all, and no
        // instruction reaches the reader.
        assertEquals(2, shown(text(R.string.fingerprint_password_invalid)));
        assertEquals(sent, reader.instructions().size());

        host.type("et_settings_password", "654321");
        host.tap("btn_settings_password_ok");
        // A six-digit wrong password reaches the reader, which refuses it: no reset confirmation
        // appears, and the reader's templates and password stay as they were.
        waitUntil(text(R.string.fp_factory_hint_wrong_password), 2000);
        assertNull(host.find("btn_reset_clear_ok"));
        assertEquals(templates, reader.templates());
        assertEquals(123456, reader.password());
    }

    @Test
    public void decryptOfABoundCardFormatsItWhileBackIsBlocked() {
        reader.setLicensed(true);
        reader.bound = true;
        reader.encryptedMarker = true;
        openSettings();

        // The card answers nothing while the test holds it, so the decrypt is surely under way.
        confirmDecrypt();
        synchronized (reader) {
            host.tap(text(R.string.card_decrypt_confirm_step, 3));
            // Back while the decrypt runs doesn't leave the screen, which still shows the
            // decrypting notice.
            host.back();
            shows(text(R.string.card_decrypting));
        }
        assertEquals("EncryptedSettingsActivity", host.top().getClass().getSimpleName());
        // Up to 60 s, because the decrypt ends by formatting the card.
        waitUntil(text(R.string.fp_settings_card_decrypt_success), 60000);
        // Each of the three card commands is sent once, in this order.
        assertEquals(Arrays.asList(0xEA, 0xEE, 0xE9), reader.cardCommands());
        assertFalse(reader.bound);
        byte[] boot = reader.sector(0);
        // Offset 82 of sector 0 holds the FAT32 boot sector's file system type label, and bytes
        // 510 and 511 hold its 0x55 0xAA signature.
        assertEquals("FAT32   ", new String(boot, 82, 8, StandardCharsets.US_ASCII));
        assertEquals(0x55, boot[510] & 0xFF);
        assertEquals(0xAA, boot[511] & 0xFF);
    }

    @Test
    public void unlicensedCardEndsInTheLicenceRefusal() {
        reader.bound = true;
        reader.encryptedMarker = true;
        openSettings();

        host.tap("btnCardDecrypt");
        // Without a licence the flow stops after its first command, before any confirmation.
        waitUntil(text(R.string.card_encrypt_license_failed), 5000);
        assertEquals(Collections.singletonList(0xEA), reader.cardCommands());
        assertNull(host.find(text(R.string.card_decrypt_confirm_step, 1)));

        // Unplugging the reader from the settings screen returns to MainActivity.
        StandInUsb.unplug(reader);
        host.settle();
        assertEquals("MainActivity", host.top().getClass().getSimpleName());
    }

    @Test
    public void failingWriteOffersTheRetryDialogAndRetryFormats() {
        reader.setLicensed(true);
        reader.bound = true;
        reader.encryptedMarker = true;
        // Every sector write fails, so formatting cannot finish.
        reader.failWrites = true;
        openSettings();

        confirmDecrypt();
        host.tap(text(R.string.card_decrypt_confirm_step, 3));
        waitUntil(text(R.string.card_decrypt_retry_format), 30000);
        // The failure message is shown once, formatted with native format FAT32.
        assertEquals(1, shown(text(R.string.card_decrypt_format_failed, "native format FAT32")));
        // Nothing was written before the failure was reported.
        assertEquals(0, reader.writtenSectorCount());

        reader.failWrites = false;
        host.tap(text(R.string.card_decrypt_retry_format));
        waitUntil(text(R.string.fp_settings_card_decrypt_success), 60000);
        // The command log matches a clean run, so the retry repeats only the format, not the card
        // commands.
        assertEquals(Arrays.asList(0xEA, 0xEE, 0xE9), reader.cardCommands());
        assertEquals(0x55, reader.sector(0)[510] & 0xFF);
    }

    @Test
    public void eaCodesOfACardWithoutMarkerHaveTheirMessages() {
        reader.setLicensed(true);
        openSettings();

        host.tap("btnCardDecrypt");
        // Without the encrypted marker each refusal has its own message: already decrypted,
        // needing a reformat, or no valid card.
        waitUntil(text(R.string.card_decrypt_already_decrypted), 3000);

        reader.needsReformat = true;
        host.tap("btnCardDecrypt");
        waitUntil(text(R.string.card_decrypt_needs_reformat), 3000);

        reader.cardPresent = false;
        host.tap("btnCardDecrypt");
        waitUntil(text(R.string.card_decrypt_no_valid_card), 5000);
        // The first two runs each send 0xEA then 0xEE; with no card present, the third sends 0xEA
        // three times before 0xEE.
        assertEquals(Arrays.asList(0xEA, 0xEE, 0xEA, 0xEE, 0xEA, 0xEA, 0xEA, 0xEE), reader.cardCommands());
        // None of the three runs reached the confirmation steps.
        assertNull(host.find(text(R.string.card_decrypt_confirm_step, 1)));
    }

    @Test
    public void cardRepliesAreParsed() {
        StandInUsb.plug(reader, true);
        // The driver gets an activity that is built but not started, and a callback that drops
        // each line.
        FingerprintUsbDriver driver = new FingerprintUsbDriver(
                Robolectric.buildActivity(EncryptedSettingsActivity.class).get(), line -> { });

        CardInfo card = driver.sendCardCommand("EA", 0xEA);
        // Unlicensed, the EA command still completes: transport 0 and pErr 0, with 0xFF as the
        // card's answer.
        assertEquals(Arrays.asList(0, 0, 0xFF), Arrays.asList(card.transport, card.pErr, card.cRet));
        reader.setLicensed(true);
        // setCardAnswer makes the card answer 0xFC, which isSuccess rejects.
        reader.setCardAnswer(0xEA, 0xFC);
        card = driver.sendCardCommand("EA", 0xEA);
        assertEquals(Arrays.asList(0, 0, 0xFC), Arrays.asList(card.transport, card.pErr, card.cRet));
        assertFalse(card.isSuccess());
        reader.wrongCswTag = true;
        // Transport codes tell the failures apart: 6 for a mismatched CSW tag, from readCapacity
        // too, 4 for a short CSW and 3 when nothing answers.
        assertEquals(6, driver.sendCardCommand("EA", 0xEA).transport);
        assertEquals(6, driver.readCapacity().transport);
        reader.wrongCswTag = false;
        reader.shortCardCsw = true;
        assertEquals(4, driver.sendCardCommand("EA", 0xEA).transport);
        reader.shortCardCsw = false;
        reader.silent = true;
        assertEquals(3, driver.sendCardCommand("EA", 0xEA).transport);
        reader.silent = false;

        CapacityInfo capacity = driver.readCapacity();
        assertTrue(capacity.isSuccess());
        // totalBytes counts lastLba + 1 blocks: 15728640 × 512 = 8053063680.
        assertEquals(Arrays.asList(15728639L, 512L, 15728640L * 512), Arrays.asList(capacity.lastLba, capacity.blockSize, capacity.totalBytes));

        reader.locked = true;
        BotStatus status = driver.testUnitReady();
        // locked and ready are separate flags, and both are set here.
        assertTrue(status.locked && status.ready);
        reader.ready = false;
        status = driver.testUnitReady();
        // A not-ready unit reports 0x81 as its raw status.
        assertEquals(0x81, status.rawStatus);
        assertFalse(status.ready);

        // A fingerprint reply: the ACK's code decides, a foreign CSW tag fails the exchange.
        reader.setPassword(123456);
        // A wrong password still completes the exchange: ok is true and code 0x13 carries the
        // refusal.
        ReadResult verify = driver.vfyPassword("111111");
        assertTrue(verify.ok);
        assertEquals(0x13, verify.code);
        assertTrue(FingerprintUsbDriver.isPasswordErrorCode(verify));
        assertTrue(driver.vfyPassword("123456").isSuccess());
        reader.wrongCswTag = true;
        assertFalse(driver.vfyPassword("123456").ok);
    }
}
