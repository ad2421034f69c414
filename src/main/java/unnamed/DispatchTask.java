/*
 * Runs one of nine jobs, chosen by an integer task type, using three untyped payload slots whose
 * meaning changes with the type. run() casts the slots to the types each case expects, so a
 * constructor call must put the right objects in the right slots for its type. Cases 0 to 2 set
 * views directly, and cases 4 and 5 read and reset flow flags on an EncryptedDeviceActivity and
 * schedule its next step with a delay. Cases 6, 7 and the default case do blocking device work on
 * the running thread and post their results to a Handler, while case 3 hands its result to a
 * loader callback.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.test.activity.EncryptedDeviceActivity;
import com.example.test.activity.EncryptedSettingsActivity;
import com.example.test.activity.MainActivity;
import com.example.test.tools.FingerprintUsbDriver;
import com.zoiot.app.R;

import java.util.concurrent.ThreadPoolExecutor;

public final class DispatchTask implements Runnable {

    /**
     * Selects the branch in run(); 5 is fixed by the password constructor and any value outside 0
     * to 7 falls to the default case.
     */
    public final int taskType;

    /**
     * Payload slot whose type depends on taskType; run() casts it without checks, so a wrong type
     * throws ClassCastException.
     */
    public final Object second;

    /**
     * Third payload slot; null is handled only where a case checks for it, as the bitmap in case 0
     * and the restore result in case 4.
     */
    public final Object third;

    /**
     * First payload slot; in cases 0, 1, 5 and 7 it holds a String key, path or password, and
     * cases 0 and 1 call equals on it, so there it must be non-null.
     */
    public final Object first;

    /**
     * Builds the set-password completion task: the activity goes in the second slot, the read
     * result in the third and the password in the first, matching the casts of case 5.
     */
    public DispatchTask(EncryptedDeviceActivity activity, ReadResult result, String password) {
        this.taskType = 5;
        this.second = activity;
        this.third = result;
        this.first = password;
    }

    /**
     * General form taking the slots in first, second, third order; the caller picks taskType to
     * match the payload types.
     */
    public DispatchTask(Object first, Object second, Object third, int taskType) {
        this.taskType = taskType;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Library re-dispatch posted by BackgroundTask case 5, which no job reaches. Its task type is
     * not known, so the task runs the default case.
     */
    public DispatchTask(Object first, Object second) {
        this(first, second, null, -1);
    }

    /**
     * Same as the general constructor but takes the second slot first and types the first slot as
     * String, as cases 0, 1 and 7 read it.
     */
    public DispatchTask(Object second, String first, Object third, int taskType) {
        this.taskType = taskType;
        this.second = second;
        this.first = first;
        this.third = third;
    }

    @Override
    public final void run() {
        // Used only by case 4 to pick the failure text that is logged and shown.
        String message;
        // Used only by case 5; stays false unless the device model code is 3.
        boolean capable = false;
        switch (this.taskType) {
            case 0:
                String key = (String) this.first;
                ImageHolder imageHolder = (ImageHolder) this.second;
                Bitmap bitmap = (Bitmap) this.third;
                // A holder that now shows a different key drops this bitmap, so a late result
                // cannot overwrite a newer image.
                if (key.equals(imageHolder.imageKey)) {
                    ImageView imageView = imageHolder.imageView;
                    // A null bitmap clears the image rather than leaving the previous one visible.
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    } else {
                        imageView.setImageDrawable(null);
                    }
                }
                return;
            case 1:
                AlbumAdapter thumbnailLoader = (AlbumAdapter) this.second;
                ThumbnailHolder thumbnailHolder = (ThumbnailHolder) this.third;
                String path = (String) this.first;
                // Same staleness check as case 0, made against the holder's current path.
                if (path.equals(thumbnailHolder.path)) {
                    ImageView thumbnailView = thumbnailHolder.thumbnail;
                    // The bitmap is read from the shared cache when the task runs rather than
                    // carried in the task, so it may have been evicted or recycled since it was
                    // loaded.
                    Bitmap cachedBitmap = (Bitmap) thumbnailLoader.cache.get(path);
                    // A recycled bitmap cannot be drawn, so it gets the same placeholder as a
                    // cache miss.
                    if (cachedBitmap == null || cachedBitmap.isRecycled()) {
                        thumbnailView.setImageResource(R.drawable.ic_empty);
                    } else {
                        thumbnailView.setImageBitmap(cachedBitmap);
                    }
                }
                return;
            case 2:
                ActivityContext activityContext = (ActivityContext) this.first;
                View view = (View) this.second;
                EffectInfo effectInfo = (AnimationEffectInfo) this.third;
                // Ends the container's held-back transition for the view first, then marks the
                // animation effect complete.
                activityContext.container.endViewTransition(view);
                effectInfo.complete();
                return;
            case 3:
                EmojiConfigLoader loaderTask = (EmojiConfigLoader) this.first;
                CacheUtils cacheUtils = (CacheUtils) this.second;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) this.third;
                try {
                    // Any Throwable from building the config, from the casts or from load reaches
                    // the catch below.
                    FontProviderConfig config = RangeChecks.createFontConfig((Context) loaderTask.context);
                    if (config != null) {
                        FontMetadataLoader fontLoader = (FontMetadataLoader) ((MetadataLoader) config.metadataLoader);
                        // The executor is set under the loader's lock so it is in place before
                        // load is called.
                        synchronized (fontLoader.lock) {
                            fontLoader.executor = threadPoolExecutor;
                        }
                        ((MetadataLoader) config.metadataLoader).load(new LoaderCallback(cacheUtils, threadPoolExecutor));
                        // Returns without shutting the pool down; LoaderCallback was given both
                        // the pool and cacheUtils.
                        return;
                    }
                    // A missing config becomes an exception so it takes the same failure path as a
                    // load error.
                    throw new RuntimeException("EmojiCompat font provider not available on this device.");
                } catch (Throwable error) {
                    cacheUtils.onFailed(error);
                    // On failure the pool is shut down only after the failure has been reported.
                    threadPoolExecutor.shutdown();
                }
                return;
            case 4:
                EncryptedDeviceActivity encryptedDeviceActivity = (EncryptedDeviceActivity) this.first;
                CardInfo verifyResult = (CardInfo) this.second;
                CardInfo restoreResult = (CardInfo) this.third;
                int code;
                Handler handler = encryptedDeviceActivity.mainHandler;
                // The cancel flag is cleared on every run, even when the activity is gone and
                // nothing else happens.
                encryptedDeviceActivity.flowCancelled = false;
                // Does nothing if the activity is finishing or no encryption flow is running, so a
                // result arriving after the flow ended is dropped.
                if (!encryptedDeviceActivity.isFinishedOrDead() && encryptedDeviceActivity.encryptionRunning) {
                    // A null or failed restore result counts as failure; verifyResult must then be
                    // non-null because it is dereferenced.
                    if (restoreResult == null || !restoreResult.isOk()) {
                        // Picks the message: a successful verify with a failed restore gives the
                        // verify error text; a failed verify that is still a successful read with
                        // status 0 and code 1 to 4 means the binding changed; anything else uses
                        // the command's own error description. For example status 0 with code 2
                        // gives the changed text, while code 5 falls to describeCommandError.
                        if (verifyResult.isOk()) {
                            message = encryptedDeviceActivity.getString(R.string.card_binding_restore_verify_error);
                        } else if (!EncryptedDeviceActivity.isSuccess(verifyResult) || verifyResult.status != 0 || (code = verifyResult.code) < 1 || code > 4) {
                            message = encryptedDeviceActivity.describeCommandError(verifyResult);
                        } else {
                            message = encryptedDeviceActivity.getString(R.string.card_binding_restore_changed);
                        }
                        encryptedDeviceActivity.appendLog("FLOW_FAILED stage=ED message=" + message);
                        // Removes the pending flowFailRunnable so it does not also run for this
                        // flow.
                        handler.removeCallbacks(encryptedDeviceActivity.flowFailRunnable);
                        // Each dialog is dismissed only if it is showing, before the result dialog
                        // appears.
                        Dialog confirmDialog = encryptedDeviceActivity.confirmDialog;
                        if (confirmDialog != null && confirmDialog.isShowing()) {
                            encryptedDeviceActivity.confirmDialog.dismiss();
                        }
                        Dialog warningDialog = encryptedDeviceActivity.warningDialog;
                        if (warningDialog != null && warningDialog.isShowing()) {
                            encryptedDeviceActivity.warningDialog.dismiss();
                        }
                        // Resets the flow flags, including reformatOnFailure, so a new flow can
                        // start.
                        encryptedDeviceActivity.flowCancelled = false;
                        encryptedDeviceActivity.encryptionRunning = false;
                        encryptedDeviceActivity.reformatOnFailure = false;
                        encryptedDeviceActivity.setRefreshing(false);
                        encryptedDeviceActivity.showInfoDialog(message);
                        return;
                    }
                    // reformatOnFailure is read before anything changes and passed on as the
                    // open-files flag.
                    boolean openFilesAfter = encryptedDeviceActivity.reformatOnFailure;
                    encryptedDeviceActivity.appendLog("FLOW_SUCCEEDED mode=restore totalCost=" + encryptedDeviceActivity.elapsedSeconds() + "s, openFilesAfter=" + openFilesAfter);
                    // Only boundPendingCommit is cleared on success; encryptionRunning is left as
                    // it is here.
                    encryptedDeviceActivity.boundPendingCommit = false;
                    // The switch to OTG mode runs 2000 ms later on the activity's handler.
                    handler.postDelayed(new ChangeToOtgRunnable(encryptedDeviceActivity, openFilesAfter, 1), 2000);
                }
                return;
            case 5:
                EncryptedDeviceActivity deviceActivity = (EncryptedDeviceActivity) this.second;
                ReadResult readResult = (ReadResult) this.third;
                String password = (String) this.first;
                // Cleared first so the busy state ends even when the activity is already finished.
                deviceActivity.setPasswordBusy = false;
                if (!deviceActivity.isFinishedOrDead()) {
                    // On failure the password is not stored and the restore dialog stays open.
                    if (!readResult.isSuccess()) {
                        deviceActivity.showTimedInfo(deviceActivity.getString(R.string.fingerprint_set_password_failed), true);
                        return;
                    }
                    Dialog restoreDialog = deviceActivity.restoreDialog;
                    if (restoreDialog != null) {
                        restoreDialog.dismiss();
                    }
                    // Stores the new password and resets the restore and fingerprint state before
                    // saveAccessVerification runs.
                    deviceActivity.defaultPassword = password;
                    deviceActivity.restoreMode = true;
                    deviceActivity.restoreAllowed = false;
                    deviceActivity.needsRefresh = false;
                    deviceActivity.fingerprintCount = 0;
                    deviceActivity.saveAccessVerification();
                    // Fingerprint support follows from the model code: 3 sets it, any other value
                    // clears it.
                    if (deviceActivity.loadDeviceModel() == 3) {
                        capable = true;
                    }
                    deviceActivity.fingerprintCapable = capable;
                    deviceActivity.showTimedInfo(deviceActivity.getString(R.string.fingerprint_password_success), false);
                    // The fingerprint step, task type 2, follows 1500 ms after the success
                    // message.
                    deviceActivity.mainHandler.postDelayed(new FingerprintTask(deviceActivity, 2), 1500);
                }
                return;
            case 6:
                EncryptedDeviceActivity enrollActivity = (EncryptedDeviceActivity) this.first;
                // Stays false on every path except a stored template, and is posted once the work
                // ends.
                boolean enrolled = false;
                ImageView progressImage = (ImageView) this.second;
                TextView progressText = (TextView) this.third;
                FingerprintUsbDriver fingerprintController = enrollActivity.fingerprintController;
                fingerprintController.log("AddFingerprint START aligned flow: ReadValidTemplateNum -> ReadIndexTable -> five times GetEnrollImage + GenChar -> RegModel -> StoreChar");
                // enrollCancelled is polled between device steps; a cancel skips straight to
                // posting the false result.
                if (fingerprintController.enrollCancelled) {
                    fingerprintController.log("AddFingerprint cancelled before task start");
                } else {
                    // Without a session no device work happens, but the false result is still
                    // posted.
                    UsbSession session = fingerprintController.openSession();
                    if (session != null) {
                        // The session is released on every exit except a completed enrollment
                        boolean releaseSession = true;
                        try {
                            fingerprintController.openFingerprint(session);
                            if (fingerprintController.enrollCancelled) {
                                fingerprintController.log("AddFingerprint cancelled after OpenFP");
                            } else {
                                int validTemplateCount = fingerprintController.readValidTemplateNum(session);
                                fingerprintController.log("AddFingerprint validTemplateCount=" + validTemplateCount);
                                if (fingerprintController.enrollCancelled) {
                                    fingerprintController.log("AddFingerprint cancelled after ReadValidTemplateNum");
                                } else {
                                    // A negative pageId means no free slot, which ends enrollment
                                    // before any press.
                                    int pageId = fingerprintController.findEmptyPageId(session);
                                    if (pageId < 0) {
                                        fingerprintController.log("AddFingerprint failed: no empty pageId found");
                                    } else {
                                        fingerprintController.log("AddFingerprint use empty pageId=" + pageId);
                                        if (fingerprintController.enrollCancelled) {
                                            fingerprintController.log("AddFingerprint cancelled after find empty pageId");
                                        } else {
                                            // Red breathing light prompts for the first press.
                                            fingerprintController.setLight(session, 1, 2, 2, 0, "AddFingerprint waiting finger red breathing");
                                            boolean pressOk = true;
                                            // Five presses are needed; the loop stops early once a
                                            // press ends without success.
                                            for (int press = 1; press <= 5 && pressOk; press++) {
                                                // Reset for each press; only the success branch sets
                                                // it back to true, so any break or exhausted retry
                                                // fails the enrollment.
                                                pressOk = false;
                                                int retry = 1;
                                                while (true) {
                                                    // Each press allows 12 attempts, and a failed image
                                                    // read or a failed GenChar each uses one. After the
                                                    // 12th failure retry is 13 and the else branch ends
                                                    // the press.
                                                    if (retry <= 12) {
                                                        if (fingerprintController.enrollCancelled) {
                                                            fingerprintController.log("AddFingerprint cancelled before press=" + press + ", retry=" + retry);
                                                            break;
                                                        }
                                                        fingerprintController.log("AddFingerprint press=" + press + "/5 retry=" + retry + " wait GetEnrollImage");
                                                        ReadResult enrollImage = fingerprintController.getEnrollImage(session, press);
                                                        if (fingerprintController.enrollCancelled) {
                                                            fingerprintController.log("AddFingerprint cancelled after GetEnrollImage press=" + press);
                                                            break;
                                                        } else if (!enrollImage.isSuccess()) {
                                                            fingerprintController.log("AddFingerprint GetEnrollImage failed press=" + press + ", retry=" + retry + ", " + FingerprintUsbDriver.describeResult(enrollImage));
                                                            // Waits 500 ms before reading the image again.
                                                            SystemClock.sleep(500);
                                                            retry++;
                                                        } else {
                                                            fingerprintController.log("AddFingerprint GenChar press=" + press + ", bufferId=" + FingerprintUsbDriver.toHexByte(press) + ", payloadLen=1");
                                                            // GenChar is instruction 2 with the press number as
                                                            // buffer id, so presses 1 to 5 use buffers 1 to 5.
                                                            ReadResult genCharResult = fingerprintController.sendInstruction(session, 2, new byte[]{(byte) press}, 1000);
                                                            fingerprintController.log("AddFingerprint GenChar result press=" + press + ", " + FingerprintUsbDriver.describeResult(genCharResult));
                                                            if (fingerprintController.enrollCancelled) {
                                                                fingerprintController.log("AddFingerprint cancelled after GenChar press=" + press);
                                                                break;
                                                            } else if (!genCharResult.isSuccess()) {
                                                                fingerprintController.log("AddFingerprint GenChar failed but retry current press=" + press + ", " + FingerprintUsbDriver.describeResult(genCharResult));
                                                                fingerprintController.setLight(session, 1, 2, 2, 0, "AddFingerprint retry current press red breathing");
                                                                // Waits for the finger to lift before the same press
                                                                // is tried again.
                                                                fingerprintController.waitFingerLeave(press);
                                                                retry++;
                                                            } else {
                                                                fingerprintController.setLight(session, 2, 4, 4, 2, "AddFingerprint press=" + press + " success blue flash twice");
                                                                // Holds about 700 ms so the blue flash is seen,
                                                                // polling every 50 ms so a cancel cuts it short.
                                                                long deadline = SystemClock.elapsedRealtime() + 700;
                                                                while (!fingerprintController.enrollCancelled && SystemClock.elapsedRealtime() < deadline) {
                                                                    SystemClock.sleep(50);
                                                                }
                                                                // Progress for this press is shown through the
                                                                // activity's main handler.
                                                                enrollActivity.mainHandler.post(new DestructiveFlowCallback(enrollActivity, press, progressImage, progressText, 1));
                                                                // No lift is awaited after the fifth press, since
                                                                // model building follows.
                                                                if (press < 5) {
                                                                    fingerprintController.log("AddFingerprint press=" + press + " success, wait user remove finger");
                                                                    fingerprintController.waitFingerLeave(press);
                                                                    fingerprintController.setLight(session, 1, 2, 2, 0, "AddFingerprint next press red breathing");
                                                                }
                                                                pressOk = true;
                                                                break;
                                                            }
                                                        }
                                                    } else {
                                                        fingerprintController.setLight(session, 1, 2, 2, 0, "AddFingerprint failed red breathing");
                                                        fingerprintController.log("AddFingerprint failed: press=" + press + " retry exhausted");
                                                        break;
                                                    }
                                                }
                                            }
                                            if (pressOk) {
                                                if (fingerprintController.enrollCancelled) {
                                                    fingerprintController.log("AddFingerprint cancelled before RegModel");
                                                } else {
                                                    fingerprintController.log("AddFingerprint RegModel start after five GenChar success");
                                                    // RegModel, instruction 5 with an empty payload,
                                                    // runs only once all five presses succeeded.
                                                    ReadResult regModelResult = fingerprintController.sendInstruction(session, 5, new byte[0], 50);
                                                    fingerprintController.log("AddFingerprint RegModel result=" + FingerprintUsbDriver.describeResult(regModelResult));
                                                    if (regModelResult.isSuccess()) {
                                                        if (fingerprintController.enrollCancelled) {
                                                            fingerprintController.log("AddFingerprint cancelled before StoreChar");
                                                        } else {
                                                            // StoreChar payload is buffer 1, then the page id's
                                                            // high byte and low byte; pageId 300 gives {1, 0x01,
                                                            // 0x2C}.
                                                            byte[] storeData = {1, (byte) ((pageId >> 8) & 255), (byte) (pageId & 255)};
                                                            fingerprintController.log("AddFingerprint StoreChar start bufferId=" + FingerprintUsbDriver.toHexByte(1) + ", pageId=" + pageId + ", data=" + FingerprintUsbDriver.toHexString(storeData));
                                                            ReadResult storeCharResult = fingerprintController.sendInstruction(session, 6, storeData, 100);
                                                            fingerprintController.log("AddFingerprint StoreChar result pageId=" + pageId + ", " + FingerprintUsbDriver.describeResult(storeCharResult));
                                                            // A failed store leaves releaseSession true, so the
                                                            // light is switched off in the finally block.
                                                            if (!storeCharResult.isSuccess()) {
                                                                fingerprintController.setLight(session, 1, 2, 2, 0, "AddFingerprint StoreChar failed red breathing");
                                                            } else {
                                                                fingerprintController.setLight(session, 1, 4, 4, 0, "AddFingerprint all success blue breathing");
                                                                // Keeps the blue light on by skipping the
                                                                // setLightOff in the finally block.
                                                                releaseSession = false;
                                                                // Posts full progress, 5, before the final result.
                                                                enrollActivity.mainHandler.post(new DestructiveFlowCallback(enrollActivity, 5, progressImage, progressText, 1));
                                                                fingerprintController.log("AddFingerprint SUCCESS pageId=" + pageId);
                                                                enrolled = true;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } finally {
                            // Runs on normal exit and on exceptions; an exception then propagates
                            // and skips the result post below.
                            if (releaseSession) {
                                fingerprintController.setLightOff(session);
                            }
                        }
                    }
                }
                // Posts the outcome whether enrollment succeeded, failed or was cancelled.
                enrollActivity.mainHandler.post(new EnrollResultRunnable(enrollActivity, enrolled, progressImage, progressText));
                return;
            case 7:
                EncryptedSettingsActivity encryptedSettingsActivity = (EncryptedSettingsActivity) this.second;
                String settingValue = (String) this.first;
                EditText editText = (EditText) this.third;
                // vfyPassword runs on this thread; only the result is handed to the main handler.
                ReadResult result = encryptedSettingsActivity.cardSession.vfyPassword(settingValue);
                EncryptedSettingsActivity.formatHex16(result.status);
                EncryptedSettingsActivity.formatHex16(result.code);
                // The result, the entered value and the edit text are handed to UsbPermissionTask
                // type 2 on the main handler.
                encryptedSettingsActivity.mainHandler.post(new UsbPermissionTask(encryptedSettingsActivity, result, editText, settingValue, 2));
                return;
            default:
                MainActivity mainActivity = (MainActivity) this.first;
                UsbDevice usbDevice = (UsbDevice) this.third;
                Context context = (Context) this.second;
                // A fresh driver is built for each identification, and its USB receiver is
                // unregistered afterwards.
                EpaperUsbDriver epaperUsbDriver = new EpaperUsbDriver(context, new DriverConfig(24), null);
                int modelCode;
                try {
                    // Type-A devices use the fast display-model probe; other devices use the
                    // general device probe.
                    if (EpaperUsbDriver.isTypeADevice(usbDevice)) {
                        modelCode = epaperUsbDriver.identifyDisplayModelFast(usbDevice);
                    } else {
                        modelCode = epaperUsbDriver.identifyDeviceModel(usbDevice);
                    }
                } finally {
                    // Unregisters even when identification throws; in that case no model code is
                    // posted.
                    epaperUsbDriver.unregisterUsbReceiver();
                }
                // Hands the model code and the device to UiActionRunnable type 12 on the main
                // activity's handler.
                mainActivity.handler.post(new UiActionRunnable(modelCode, 12, mainActivity, usbDevice));
                return;
        }
    }
}
