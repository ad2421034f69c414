/*
 * Runnable with three jobs picked by id, each working on an EncryptedSettingsActivity and one
 * string. Id 0 shows the retry-format dialog with the string in its message, and id 1 condenses a
 * USB trace line and logs it. Any other id runs a fingerprint factory reset that uses the string
 * as the current password. The reset drives the device through the activity's cardSession driver,
 * writes progress to its log and passwordHint, and posts the outcome back through the activity's
 * mainHandler.
 */
package unnamed;

import android.content.Context;

import com.example.test.activity.EncryptedSettingsActivity;
import com.example.test.tools.FingerprintUsbDriver;
import com.zoiot.app.R;

public final /* synthetic */ class ProfileTask
implements Runnable {
    public final /* synthetic */ EncryptedSettingsActivity activity;
    public final /* synthetic */ String value;
    /**
     * Selects the branch in run; 0 and 1 are the only ids with their own case.
     */
    public final /* synthetic */ int id;

    public /* synthetic */ ProfileTask(EncryptedSettingsActivity activity, String value, int id) {
        this.id = id;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.id) {
            default: {
                EncryptedSettingsActivity encryptedSettingsActivity = this.activity;
                String password = this.value;
                FingerprintUsbDriver driver = encryptedSettingsActivity.cardSession;
                // Stays false unless every reset step succeeds, and it is the only result handed
                // back to the activity.
                boolean resetDone = false;
                driver.log("FactoryReset START");
                driver.log("FactoryReset Target: verify current password -> clear all fingerprints -> set password to 000000");
                // Every normal outcome below overwrites this hint; it remains only if an exception
                // escapes the steps.
                driver.passwordHint = driver.context.getString(R.string.fp_factory_hint_need_password);
                UsbSession session = driver.openSession();
                // Without a session no device command is sent and resetDone stays false, but the
                // result is still posted.
                if (session == null) {
                    driver.passwordHint = driver.context.getString(R.string.fp_factory_hint_session_not_ready);
                    driver.log("FactoryReset failed: open session failed");
                } else {
                    try {
                        driver.log("FactoryReset STEP 1/3: OpenFP and verify current password");
                        driver.openFingerprint(session);
                        // Instruction 19 carries the password bytes, and the reset clears nothing
                        // unless the device accepts them, so a wrong password leaves the
                        // fingerprints intact.
                        ReadResult verify = driver.sendInstruction(session, 19, FingerprintUsbDriver.passwordBytes(password), 1000);
                        if (!verify.isSuccess()) {
                            driver.passwordHint = driver.context.getString(R.string.fp_factory_hint_wrong_password);
                            driver.log("FactoryReset blocked: current password verify failed: "
                                    .concat(FingerprintUsbDriver.describeResult(verify)));
                        } else {
                            driver.log("FactoryReset STEP 2/3: clear all fingerprints");
                            // Instruction 13 with an empty payload clears the stored fingerprints;
                            // if it fails, the run stops before the password is changed.
                            ReadResult clear = driver.sendInstruction(session, 13, new byte[0], 500);
                            driver.log("FactoryReset clear fingerprints result="
                                    .concat(FingerprintUsbDriver.describeResult(clear)));
                            if (!clear.isSuccess()) {
                                driver.passwordHint = driver.context.getString(R.string.fp_factory_hint_clear_failed);
                            } else {
                                driver.log("FactoryReset STEP 3/3: set password to default 000000");
                                // setPassword is not given the open session, and its success is
                                // the only path that sets resetDone to true.
                                ReadResult reset = driver.setPassword("000000");
                                boolean ok = reset.isSuccess();
                                Context context = driver.context;
                                if (!ok) {
                                    driver.passwordHint = context.getString(R.string.fp_factory_hint_set_default_failed);
                                    driver.log("FactoryReset failed: set default password failed: "
                                            .concat(FingerprintUsbDriver.describeResult(reset)));
                                } else {
                                    driver.passwordHint = context.getString(R.string.fp_factory_hint_success);
                                    driver.log("FactoryReset SUCCESS");
                                    resetDone = true;
                                }
                            }
                        }
                    } finally {
                        // The END line is logged on every path out of the try. If an exception is
                        // thrown, it then propagates and the post below is skipped.
                        driver.log("FactoryReset END");
                    }
                }
                // ActivityTask with kind 1 carries the reset outcome back to the activity.
                encryptedSettingsActivity.mainHandler.post(new ActivityTask(encryptedSettingsActivity, resetDone, 1));
                break;
            }
            case 1: {
                EncryptedSettingsActivity encryptedSettingsActivity = this.activity;
                String string = this.value;
                StringBuilder stringBuilder = new StringBuilder("usb: ");
                String prefix = "EA";
                // shorten the USB trace line for display
                string = string.replace("EA query current card binding", "EA").replace("TUR test unit ready", "TUR").replace("E9 unbind current card", "E9").replace("ensureRouteInterfaceActive reason=card-binding-command", "setInterface").replace("ensureRouteInterfaceActive reason=test-unit-ready-command", "setInterface").replace("ensureRouteInterfaceActive reason=read-capacity-command", "setInterface").replace("ensureRouteInterfaceActive reason=read-sector-command", "setInterface").replace("ensureRouteInterfaceActive reason=write-sector-command", "setInterface");
                // Branch order matters: the first matching pattern wins, so a line containing "
                // OUT command=" is never handled as READ10 or WRITE10. For example, a card-binding
                // query line was already shortened to start with "EA", keeps the EA prefix, and
                // becomes "EA OUT " followed by the text after tag= and after command=.
                if (string.contains(" OUT command=")) {
                    // The prefix starts as EA and changes only for lines that do not start with
                    // EA: E9 lines get E9, and every other line gets CMD.
                    if (!string.startsWith("EA")) {
                        if (string.startsWith("E9")) {
                            prefix = "E9";
                        } else {
                            prefix = "CMD";
                        }
                    }
                    string = LogFormatter.startBuilder(prefix, " OUT ").append(EncryptedSettingsActivity.extractAfter(string, "tag=")).append(", ").append(EncryptedSettingsActivity.extractAfter(string, "command=")).toString();
                } else if (string.contains("READ_CAPACITY OUT tag=")) {
                    string = "READ_CAPACITY OUT ".concat(EncryptedSettingsActivity.extractAfter(string, "tag="));
                } else if (string.contains("READ10 OUT tag=")) {
                    // READ10 and WRITE10 lines keep only the fields that extractAfter picks out,
                    // joined with ", "; WRITE10 also adds the bytes= field.
                    string = "READ10 OUT " + EncryptedSettingsActivity.extractAfter(string, "tag=") + ", " + EncryptedSettingsActivity.extractAfter(string, "lba=") + ", " + EncryptedSettingsActivity.extractAfter(string, "sectors=");
                } else if (string.contains("WRITE10 OUT tag=")) {
                    string = "WRITE10 OUT " + EncryptedSettingsActivity.extractAfter(string, "tag=") + ", " + EncryptedSettingsActivity.extractAfter(string, "lba=") + ", " + EncryptedSettingsActivity.extractAfter(string, "sectors=") + ", " + EncryptedSettingsActivity.extractAfter(string, "bytes=");
                } else if (string.contains("WRITE10 DATA sent=")) {
                    string = "WRITE10 DATA ".concat(EncryptedSettingsActivity.extractAfter(string, "sent="));
                } else if (string.contains("READ10 DATA")) {
                    string = "READ10 DATA ".concat(EncryptedSettingsActivity.extractAfter(string, "len="));
                } else if (string.contains("readExactBytes")) {
                    // readExactBytes lines lose only that word and its space and are not
                    // length-limited.
                    string = string.replace("readExactBytes ", "");
                } else if (string.contains(" CSW len=")) {
                    // CSW lines are labeled by how they start, checked in the order EA, E9,
                    // READ_CAPACITY, READ10, WRITE10, with CMD as the fallback.
                    if (!string.startsWith("EA")) {
                        if (string.startsWith("E9")) {
                            prefix = "E9";
                        } else {
                            prefix = "READ_CAPACITY";
                            if (!string.startsWith("READ_CAPACITY")) {
                                prefix = "READ10";
                                if (!string.startsWith("READ10")) {
                                    prefix = "WRITE10";
                                    if (!string.startsWith("WRITE10")) {
                                        prefix = "CMD";
                                    }
                                }
                            }
                        }
                    }
                    string = LogFormatter.startBuilder(prefix, " CSW ").append(EncryptedSettingsActivity.extractAfter(string, "len=")).append(", ").append(EncryptedSettingsActivity.extractAfter(string, "hex=")).toString();
                } else if (string.contains("NATIVE_FORMAT")) {
                    // NATIVE_FORMAT lines get a wider limit: above 140 characters they are cut to
                    // 137 plus "...", exactly 140, and a 120-character line is left whole.
                    if (string.length() > 140) {
                        string = string.substring(0, 137).concat("...");
                    }
                } else if (string.length() > 100) {
                    string = string.substring(0, 97).concat("...");
                }
                // stringBuilder holds only "usb: ", so every logged line begins with that prefix.
                encryptedSettingsActivity.logMessage(stringBuilder.append(string).toString());
                break;
            }
            case 0: {
                EncryptedSettingsActivity encryptedSettingsActivity = this.activity;
                Object[] formatArgs = new Object[]{this.value};
                // card_decrypt_format_failed is formatted with value as its single argument.
                encryptedSettingsActivity.showRetryFormatDialog(encryptedSettingsActivity.getString(R.string.card_decrypt_format_failed, formatArgs));
            }
        }
    }
}
