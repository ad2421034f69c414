/*
 * Runs one of three actions against an EncryptedDeviceActivity, chosen by mode. Mode 0 ends an
 * encryption attempt: it closes the warning dialog and clears the running and refreshing state,
 * then either queues a DeviceStepRunnable with argument 21 on the activity executor (when a
 * reformat was requested) or shows text as timed info. Mode 1 shortens a USB log line into a
 * compact form and appends it to the activity log with a "usb: " prefix. Any other mode passes
 * text to the fingerprint controller's setPassword and posts the result to the main handler as a
 * DispatchTask.
 */
package unnamed;

import android.app.Dialog;

import com.example.test.activity.EncryptedDeviceActivity;

public final class DeviceActionTask implements Runnable {
    public final EncryptedDeviceActivity activity;
    public final String text;
    public final int mode;

    public DeviceActionTask(EncryptedDeviceActivity activity, String text, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        String text = this.text;
        long limit;
        switch (mode) {
            case 0:
                Dialog dialog = this.activity.warningDialog;
                // A null or hidden dialog is left alone, so this step cannot throw on a missing
                // dialog.
                if (dialog != null && dialog.isShowing()) {
                    this.activity.warningDialog.dismiss();
                }
                EncryptedDeviceActivity encryptedDeviceActivity = this.activity;
                encryptedDeviceActivity.encryptionRunning = false;
                encryptedDeviceActivity.boundPendingCommit = false;
                // The flag is read and then cleared, so one request to reformat queues the
                // reformat step only once, even if this task runs again.
                boolean reformat = encryptedDeviceActivity.reformatOnFailure;
                encryptedDeviceActivity.reformatOnFailure = false;
                encryptedDeviceActivity.setRefreshing(false);
                if (reformat) {
                    this.activity.encryptStarted = true;
                    this.activity.executor.execute(new DeviceStepRunnable(this.activity, 21));
                    return;
                } else {
                    // Without a pending reformat, the mode's text is shown to the user as timed
                    // info.
                    this.activity.showTimedInfo(text, false);
                    return;
                }
            case 1:
                StringBuilder builder = new StringBuilder("usb: ");
                // Shorten the verbose command descriptions to their short tags
                String message = text.replace("EA query current card binding", "EA")
                        .replace("TUR test unit ready", "TUR")
                        .replace("E8 bind current card", "E8")
                        .replace("E9 unbind current card", "E9")
                        .replace("EC commit current card format", "EC")
                        .replace("ensureRouteInterfaceActive reason=card-binding-command", "setInterface")
                        .replace("ensureRouteInterfaceActive reason=test-unit-ready-command", "setInterface")
                        .replace("ensureRouteInterfaceActive reason=read-capacity-command", "setInterface")
                        .replace("ensureRouteInterfaceActive reason=read-sector-command", "setInterface")
                        .replace("ensureRouteInterfaceActive reason=write-sector-command", "setInterface");
                // EA is the default tag. Lines that start with EA skip the prefix checks below and
                // keep it.
                String tag = "EA";
                // Branches are tried in order, and only the first match rewrites the message.
                // Because this test comes first, a READ_CAPACITY, READ10 or WRITE10 line that also
                // contains " OUT command=" lands here and gets tag CMD.
                if (message.contains(" OUT command=")) {
                    if (!message.startsWith("EA")) {
                        if (message.startsWith("E8")) {
                            tag = "E8";
                        } else if (message.startsWith("E9")) {
                            tag = "E9";
                        } else if (message.startsWith("EC")) {
                            tag = "EC";
                        } else {
                            tag = "CMD";
                        }
                    }
                    // The result is built from the tag and " OUT ", then the tag= value, a comma
                    // and the command= value.
                    message = LogFormat.startBuilder(tag, " OUT ").append(EncryptedDeviceActivity.extractValue(message, "tag=")).append(", ").append(EncryptedDeviceActivity.extractValue(message, "command=")).toString();
                } else if (message.contains("READ_CAPACITY OUT tag=")) {
                    message = "READ_CAPACITY OUT " + EncryptedDeviceActivity.extractValue(message, "tag=");
                } else if (message.contains("READ10 OUT tag=")) {
                    message = "READ10 OUT " + EncryptedDeviceActivity.extractValue(message, "tag=") + ", " + EncryptedDeviceActivity.extractValue(message, "lba=") + ", " + EncryptedDeviceActivity.extractValue(message, "sectors=");
                } else if (message.contains("WRITE10 OUT tag=")) {
                    message = "WRITE10 OUT " + EncryptedDeviceActivity.extractValue(message, "tag=") + ", " + EncryptedDeviceActivity.extractValue(message, "lba=") + ", " + EncryptedDeviceActivity.extractValue(message, "sectors=") + ", " + EncryptedDeviceActivity.extractValue(message, "bytes=");
                } else if (message.contains(" OUT sent=")) {
                    if (!message.startsWith("EA")) {
                        if (message.startsWith("E8")) {
                            tag = "E8";
                        } else if (message.startsWith("E9")) {
                            tag = "E9";
                        } else if (message.startsWith("EC")) {
                            tag = "EC";
                        } else if (message.startsWith("READ_CAPACITY")) {
                            tag = "READ_CAPACITY";
                        } else if (message.startsWith("READ10")) {
                            tag = "READ10";
                        } else if (message.startsWith("WRITE10")) {
                            tag = "WRITE10";
                        } else {
                            tag = "CMD";
                        }
                    }
                    message = LogFormat.startBuilder(tag, " OUT ").append(EncryptedDeviceActivity.extractValue(message, "sent=")).toString();
                } else if (message.contains("WRITE10 CBW sent=")) {
                    message = "WRITE10 CBW " + EncryptedDeviceActivity.extractValue(message, "sent=");
                } else if (message.contains("WRITE10 DATA sent=")) {
                    message = "WRITE10 DATA " + EncryptedDeviceActivity.extractValue(message, "sent=");
                } else if (message.contains("readExactBytes")) {
                    // Only the word readExactBytes and its trailing space are removed; the rest of
                    // the line is kept unchanged.
                    message = message.replace("readExactBytes ", "");
                } else if (message.contains("READ_CAPACITY DATA")) {
                    message = "READ_CAPACITY DATA " + EncryptedDeviceActivity.extractValue(message, "len=") + ", " + EncryptedDeviceActivity.extractValue(message, "hex=");
                } else if (message.contains("READ10 DATA")) {
                    message = "READ10 DATA " + EncryptedDeviceActivity.extractValue(message, "len=");
                } else if (message.contains(" CSW len=")) {
                    if (!message.startsWith("EA")) {
                        if (message.startsWith("E8")) {
                            tag = "E8";
                        } else if (message.startsWith("E9")) {
                            tag = "E9";
                        } else if (message.startsWith("EC")) {
                            tag = "EC";
                        } else if (message.startsWith("READ_CAPACITY")) {
                            tag = "READ_CAPACITY";
                        } else if (message.startsWith("READ10")) {
                            tag = "READ10";
                        } else if (message.startsWith("WRITE10")) {
                            tag = "WRITE10";
                        } else {
                            tag = "CMD";
                        }
                    }
                    message = LogFormat.startBuilder(tag, " CSW ").append(EncryptedDeviceActivity.extractValue(message, "len=")).append(", ").append(EncryptedDeviceActivity.extractValue(message, "hex=")).toString();
                } else if (!message.contains("READ_CAPACITY RESULT") && !message.contains("READ10 RESULT") && !message.contains("WRITE10 RESULT") && !message.contains("FAT32_FORMAT")) {
                    if (message.contains("NATIVE_FORMAT")) {
                        limit = 140;
                    } else {
                        limit = 100;
                    }
                    // An over-long line is cut to limit minus 3 characters and "..." is added, so
                    // the result is exactly limit long. For example, a 150-character NATIVE_FORMAT
                    // line keeps 137 characters plus "...", which makes 140.
                    if (message.length() > limit) {
                        message = message.substring(0, ((int) limit) - 3) + "...";
                    }
                }
                this.activity.appendLog(builder.append(message).toString());
                return;
            default:
                // setPassword runs on whatever thread runs this task. The result is then posted
                // through mainHandler, so DispatchTask runs on that handler's thread.
                ReadResult readResult = this.activity.fingerprintController.setPassword(text);
                EncryptedDeviceActivity.hex16(readResult.status);
                EncryptedDeviceActivity.hex16(readResult.code);
                this.activity.mainHandler.post(new DispatchTask(this.activity, readResult, text));
        }
    }
}
