/*
 * Carries one deferred action, chosen by kind, together with a target, an int arg and a payload
 * that each branch casts to its own types. Kinds 0 to 11 cover album batch appends, delivering and
 * launching activity results, diagnostic writes, the encryption and format flow steps on the
 * encrypted-device and settings screens, progress updates, and building an e-paper preview bitmap.
 * Any other kind handles a USB device model identified on MainActivity and may route to another
 * screen. Callers must pair the kind with matching target and payload types, or the casts in run
 * throw ClassCastException.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.usb.UsbDevice;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;

import com.example.test.activity.AlbumActivity;
import com.example.test.activity.EncryptedDeviceActivity;
import com.example.test.activity.EncryptedSettingsActivity;
import com.example.test.activity.EpadPreviewActivity;
import com.example.test.activity.MainActivity;
import com.example.test.tools.FingerprintUsbDriver;
import com.zoiot.app.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

public final class UiActionRunnable implements Runnable {
    /**
     * kind selects the branch in run; values outside 0 to 11 all take the MainActivity model
     * branch.
     */
    public final int kind;
    public final Object target;
    /**
     * The meaning of arg depends on kind: a request code, a progress value, an attempt number, a
     * verification mode or a device model.
     */
    public final int arg;
    public final Object payload;

    /**
     * This constructor takes arg, kind, target, payload, while the other one takes target,
     * payload, arg, kind. Swapping the two int arguments still compiles but selects a different
     * branch.
     */
    public UiActionRunnable(int arg, int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
        this.payload = payload;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        // retryFlag is read only by kind 6, where it supplies the value true.
        boolean retryFlag = true;
        // resultObject stays null except in kind 11, which stores the preview bitmap here. Kind 1
        // compares against it while it is still null.
        Object resultObject = null;
        switch (kind) {
            // Kind 0 passes arg and the batch list to the album screen.
            case 0: {
                AlbumActivity target = (AlbumActivity) this.target;
                ArrayList batch = (ArrayList) this.payload;
                int arg = this.arg;
                target.appendBatch(arg, batch);
                return;
            }
            // Kind 1 delivers a result for request code arg. Codes with no key are dropped. When
            // no callback is registered, the value is parked in pendingResults under the key.
            // Otherwise the callback runs only if the key was still in launchedKeys.
            case 1: {
                ResultRegistry target = (ResultRegistry) this.target;
                int arg = this.arg;
                Serializable value = (Serializable) ((ResultHolder) payload).value;
                String key = (String) target.requestCodeToKey.get(arg);
                if (key != null) {
                    CallbackEntry entry = (CallbackEntry) target.keyToEntry.get(key);
                    // When entry is null, the null resultObject is compared instead, so a missing
                    // entry counts the same as a missing callback.
                    if ((entry != null ? entry.callback : resultObject) == null) {
                        target.pendingKeys.remove(key);
                        target.pendingResults.put(key, value);
                    } else {
                        ActivityResultCallback callback = entry.callback;
                        // remove returns true only once per launch, so a second result for the
                        // same key does not reach the callback again.
                        if (target.launchedKeys.remove(key)) {
                            callback.onActivityResult(value);
                        }
                    }
                }
                return;
            }
            // Kind 2 wraps the SendIntentException in an Intent using the androidx intent-sender
            // request action and exception extra. It passes that Intent to launch together with
            // arg and 0.
            case 2: {
                ResultRegistry target = (ResultRegistry) this.target;
                int arg = this.arg;
                IntentSender.SendIntentException exception = (IntentSender.SendIntentException) payload;
                target.launch(arg, 0,
                        new Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                                .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION",
                                        exception));
                return;
            }
            // Kind 3 writes arg and payload through the target's loggable.
            case 3: {
                DiagnosticsTarget target = (DiagnosticsTarget) this.target;
                int arg = this.arg;
                Object payload = this.payload;
                ((Loggable) target.loggable).write(arg, payload);
                return;
            }
            // Kind 4 handles the card check result during encryption. It returns silently once the
            // screen is finished or encryption has stopped. A null card, an unsuccessful card or a
            // nonzero status fails the flow.
            case 4: {
                EncryptedDeviceActivity target = (EncryptedDeviceActivity) this.target;
                int arg = this.arg;
                CardInfo card = (CardInfo) payload;
                if (target.isFinishedOrDead() || !target.encryptionRunning) {
                    return;
                }
                if (card == null || !EncryptedDeviceActivity.isSuccess(card) || card.status != 0) {
                    target.failFlow(card);
                    return;
                }
                // marker picks the outcome: 0 restores automatically, 1 to 4 shows the destructive
                // warning for arg, and any other value fails the flow. For example, marker 3 logs
                // markerResult=0x03.
                int marker = card.marker;
                if (marker == 0) {
                    target.appendLog("EE outcome=recoverable, show encryption check and restore automatically");
                    // The state is checked again before the dialog is built, so a flow that
                    // stopped in the meantime shows nothing.
                    if (target.isFinishedOrDead() || !target.encryptionRunning) {
                        return;
                    }
                    // A dialog that is already showing is dismissed first, so confirmDialog refers
                    // to at most one visible dialog.
                    Dialog dialog = target.confirmDialog;
                    if (dialog != null && dialog.isShowing()) {
                        target.confirmDialog.dismiss();
                    }
                    LinearLayout layout = new LinearLayout(target);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    // Padding is 22 dp on the left, top and right, and 18 dp at the bottom.
                    layout.setPadding(target.dp(22), target.dp(22), target.dp(22), target.dp(18));
                    layout.setBackgroundResource(R.drawable.bg_card_encrypt_dialog);
                    TextView titleView = new TextView(target);
                    titleView.setText(R.string.card_binding_restore_title);
                    titleView.setTextColor(Color.BLACK);
                    titleView.setTextSize(26.0F);
                    titleView.setGravity(Gravity.CENTER);
                    titleView.setTypeface(null, Typeface.BOLD);
                    layout.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    TextView messageView = new TextView(target);
                    messageView.setText(R.string.card_binding_restore_message);
                    messageView.setTextColor(Color.rgb(70, 70, 70));
                    messageView.setTextSize(18.0F);
                    messageView.setGravity(Gravity.CENTER);
                    ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, target.dp(18), 0, target.dp(24));
                    layout.addView(messageView, params);
                    target.confirmDialog = target.createDialog(layout, false);
                    // The dialog cannot be cancelled, so the automatic restore cannot be backed
                    // out of from here.
                    target.confirmDialog.setCancelable(false);
                    target.confirmDialog.show();
                    target.sizeDialog(target.confirmDialog);
                    target.appendLog("encryption check shown, begin ED automatically");
                    // flowCancelled serves as a once-only guard. It is set just before step 8 is
                    // queued, so a repeated delivery of this result returns here instead of
                    // starting the restore twice.
                    if (target.flowCancelled || !target.encryptionRunning || target.isFinishedOrDead()) {
                        return;
                    }
                    target.flowCancelled = true;
                    // Step 8 runs on the activity's executor, not on this thread.
                    target.executor.execute(new DeviceStepRunnable(target, 8));
                    return;
                }
                if (marker < 1 || marker > 4) {
                    target.failFlow(card);
                    return;
                }
                target.appendLog(String.format(Locale.US,
                        "EE outcome=notRecoverable markerResult=0x%02X, continue encryption", marker));
                target.showDestructiveWarning(arg);
                return;
            }
            // Kind 5 handles the handshake result. busy is cleared before any check, so even the
            // early return leaves the screen not busy.
            case 5: {
                EncryptedDeviceActivity target = (EncryptedDeviceActivity) this.target;
                int arg = this.arg;
                ReadResult result = (ReadResult) payload;
                target.busy = false;
                if (target.isFinishing() || target.isDestroyed()) {
                    return;
                }
                // getClass is called only for its side effect: it throws NullPointerException when
                // the controller is null.
                target.fingerprintController.getClass();
                // A password-auth failure leads to a restore with arg. Every other result retries
                // with the reason "handshake failed".
                if (FingerprintUsbDriver.isPasswordAuthFailure(result)) {
                    target.startRestore(arg);
                    return;
                }
                target.retryAfterNotReady("handshake failed");
                return;
            }
            // Kind 6 logs the start of a format attempt. retry is true only when arg is above 1,
            // so attempt 1 gives false and attempt 2 gives true. The filesystem is exFAT when the
            // capacity exceeds 67108864 bytes; exactly 67108864 still gives FAT32.
            case 6: {
                EncryptedSettingsActivity target = (EncryptedSettingsActivity) this.target;
                int arg = this.arg;
                CapacityInfo info = (CapacityInfo) payload;
                target.logMessage(
                        LogFormat.builderWithInt(arg, "FORMAT_BEGIN attempt=", ", retry=").append(arg <= 1 ? false : retryFlag)
                                .append(", filesystem=").append(info.bytes > 67108864L ? "exFAT" : "FAT32")
                                .toString());
                return;
            }
            // Kind 7 updates progress with arg, then logs the message.
            case 7: {
                EncryptedSettingsActivity target = (EncryptedSettingsActivity) this.target;
                int arg = this.arg;
                String message = (String) payload;
                target.updateProgress(arg);
                target.logMessage(message);
                return;
            }
            // Kind 8 handles the session check before fingerprint verification. An unsuccessful
            // result clears the verification state, resubmits the preflight task and shows the
            // device-not-ready notice.
            case 8: {
                EncryptedSettingsActivity target = (EncryptedSettingsActivity) this.target;
                ReadResult result = (ReadResult) payload;
                int arg = this.arg;
                if (target.isFlowStopped()) {
                    return;
                }
                target.cardSession.getClass();
                if (!FingerprintUsbDriver.isSuccess(result)) {
                    target.verifying = false;
                    target.verifyTask = null;
                    target.submitPreflightTask();
                    target.showTransientInfo(target.getString(R.string.fingerprint_device_not_ready));
                    return;
                }
                // arg 0 skips verification entirely. A nonzero arg also skips it when the attached
                // device name equals the name stored as verified in usb_route_prefs. An empty name
                // never matches.
                if (arg != 0) {
                    String deviceName = target.findUsbDeviceName();
                    String verifiedDevice = target.getSharedPreferences("usb_route_prefs", Context.MODE_PRIVATE)
                            .getString("fingerprint_access_verified_device", null);
                    if (TextUtils.isEmpty(deviceName) || !TextUtils.equals(deviceName, verifiedDevice)) {
                        // A negative arg turns a device mismatch into the same outcome as a failed
                        // check, without showing the dialog.
                        if (arg < 0) {
                            target.verifying = false;
                            target.verifyTask = null;
                            target.submitPreflightTask();
                            target.showTransientInfo(target.getString(R.string.fingerprint_device_not_ready));
                            return;
                        }
                        // The flow is checked again before any dialog is built, so a stopped flow
                        // leaves the screen untouched.
                        if (target.isFlowStopped()) {
                            return;
                        }
                        Dialog existing = target.verifyDialog;
                        if (existing != null && existing.isShowing()) {
                            target.verifyDialog.dismiss();
                        }
                        // A positive arg with a device mismatch shows the verify dialog. The
                        // dialog gets a cancel button, a key listener and a cancel listener, and
                        // DelayedAction 11 then runs on the worker executor.
                        View view = LayoutInflater.from(target).inflate(R.layout.dialog_fp_clear_verify, null, false);
                        View cancelButton = (TextView) view.findViewById(R.id.btn_cancel_clear_verify);
                        ImageView fingerprintIcon = (ImageView) view.findViewById(R.id.iv_clear_verify_fingerprint);
                        ImageView badge = (ImageView) view.findViewById(R.id.iv_clear_verify_badge);
                        ((TextView) view.findViewById(R.id.tv_clear_verify_title))
                                .setText(R.string.fingerprint_place_hint);
                        fingerprintIcon.setImageResource(R.drawable.fp_enroll_stage_0);
                        if (badge != null) {
                            badge.setBackgroundResource(R.drawable.bg_fp_badge_white_circle);
                            int padding = target.dp(4);
                            badge.setPadding(padding, padding, padding, padding);
                            badge.setImageResource(R.drawable.fp_access_verify_badge);
                        }
                        cancelButton.setBackgroundResource(R.drawable.bg_fp_small_button_green);
                        cancelButton.setOnClickListener(new ButtonClickListener(target, 7));
                        target.verifyDialog = target.createCenteredDialog(view, false);
                        target.verifyDialog.setOnKeyListener(new KeyDismissListener(target, 0));
                        target.verifyDialog.setOnCancelListener(new DialogCancelListener(3, target));
                        target.verifyDialog.show();
                        target.sizeDialogWindow(target.verifyDialog);
                        FingerprintUsbDriver driver = target.cardSession;
                        // verifyCancelled is cleared before the worker starts, so a cancel left
                        // from an earlier verification does not stop this request.
                        driver.verifyCancelled = false;
                        driver.log("VerifyFinger request prepared");
                        target.workerExecutor.execute(new DelayedAction(target, 11));
                        return;
                    }
                }
                // When no verification is needed, the state is cleared and verifyTask is taken and
                // nulled before it runs, so it cannot run twice. The skip is logged only for a
                // positive arg.
                target.verifying = false;
                DelayedAction pending = target.verifyTask;
                target.verifyTask = null;
                if (arg > 0) {
                    target.logMessage(
                            "fingerprint verification skipped: live session ready and current attach already unlocked");
                }
                target.submitPreflightTask();
                // The pending task runs directly on this thread, after the preflight task has been
                // submitted.
                if (pending != null) {
                    pending.run();
                    return;
                }
                return;
            }
            // Kind 9 handles the EE result in the settings format flow. formatRunning is cleared
            // at once, so any later delivery returns early.
            case 9: {
                EncryptedSettingsActivity target = (EncryptedSettingsActivity) this.target;
                int arg = this.arg;
                CardInfo card = (CardInfo) payload;
                if (target.isFlowStopped() || !target.formatRunning) {
                    return;
                }
                target.formatRunning = false;
                // A null card, a nonzero errorCode or a nonzero status resubmits the preflight
                // task, logs FLOW_FAILED with the total elapsed time and shows the transport
                // message.
                if (card == null || card.errorCode != 0 || card.status != 0) {
                    target.submitPreflightTask();
                    target.logMessage("FLOW_FAILED stage=EE totalCost=" + target.totalElapsed() + "s, result="
                            + EncryptedSettingsActivity.describeTransportResult(card));
                    target.showInfoDialog(target.messageForTransportResult(card));
                    return;
                }
                int marker = card.marker;
                // marker 0 asks for decryption confirmation with mode 1, while 1 to 4 keep the
                // earlier result through handleDecryptResult(arg). Any other marker fails like a
                // bad card.
                if (marker == 0) {
                    target.logMessage("EE outcome=recoverable action=decryptionConfirmation");
                    target.showConfirmDecryptDialog(1);
                    return;
                }
                if (marker < 1 || marker > 4) {
                    target.submitPreflightTask();
                    target.logMessage("FLOW_FAILED stage=EE totalCost=" + target.totalElapsed() + "s, result="
                            + EncryptedSettingsActivity.describeTransportResult(card));
                    target.showInfoDialog(target.messageForTransportResult(card));
                    return;
                }
                target.logMessage(String.format(Locale.US,
                        "EE outcome=notRecoverable markerResult=0x%02X, keep original EA result", marker));
                target.handleDecryptResult(arg);
                return;
            }
            // Kind 10 passes the path and arg to the preview screen's progress update.
            case 10: {
                EpadPreviewActivity target = (EpadPreviewActivity) this.target;
                int arg = this.arg;
                String path = (String) payload;
                target.updateProgress(path, arg);
                return;
            }
            // Kind 11 builds the preview bitmap on the current thread and posts it to the UI
            // thread at the end. The image is decoded with its rotation and the limit 1600, padded
            // to a square and masked at the borders. A 200x200 copy is then encoded for display
            // and laid over the masked image.
            case 11: {
                EpadPreviewActivity target = (EpadPreviewActivity) this.target;
                Uri uri = (Uri) payload;
                int arg = this.arg;
                Bitmap bitmap = ReceiverCompat.decodeScaled(target, uri, ReceiverCompat.readRotation(target, uri),
                        1600);
                Bitmap squared = null;
                // Each step runs only if the previous one produced a bitmap, so a decode failure
                // leaves resultObject null.
                if (bitmap != null) {
                    squared = EpadPreviewActivity.padToSquare(bitmap);
                }
                Bitmap masked = null;
                if (squared != null) {
                    masked = EpadPreviewActivity.maskBorders(squared);
                }
                if (masked != null) {
                    int width = masked.getWidth();
                    // The thumbnail is always 200x200, whatever the source size, and is drawn with
                    // bitmap filtering, so the encoder always receives the same small size.
                    Bitmap thumb = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
                    Canvas thumbCanvas = new Canvas(thumb);
                    // The scaled drawing is filtered.
                    Paint thumbPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
                    thumbCanvas.drawBitmap(masked, null, new Rect(0, 0, 200, 200), thumbPaint);
                    ConvertedImage converted = EpaperUsbDriver.encodeBitmapForDisplay(thumb);
                    // Only the encoded result is kept after this point, so the thumbnail is
                    // recycled. The identity check keeps the masked image from being recycled
                    // here.
                    if (thumb != masked && !thumb.isRecycled()) {
                        thumb.recycle();
                    }
                    Bitmap preview = null;
                    if (converted != null) {
                        preview = (Bitmap) converted.bitmap;
                        // When the masked width is not positive, the preview's own width is used,
                        // which skips the scaling below.
                        if (width <= 0) {
                            width = preview.getWidth();
                        }
                        if (width != preview.getWidth()) {
                            // The encoded preview is scaled to a width-by-width square without
                            // filtering; for example, a 200 pixel preview over a 1600 pixel mask
                            // becomes 1600x1600. The old preview is recycled once replaced.
                            Bitmap scaled = Bitmap.createScaledBitmap(preview, width, width, false);
                            if (scaled != preview && !preview.isRecycled()) {
                                preview.recycle();
                            }
                            preview = scaled;
                        }
                    }
                    if (preview != null) {
                        // Clamping 0.8 into [0, 1] leaves 0.8, so setAlpha receives round(204.0) =
                        // 204.
                        float alpha = Math.max(0.0F, Math.min(1.0F, 0.8F));
                        // The combined bitmap takes the smaller width and the smaller height, and
                        // both layers are stretched into that same rectangle.
                        int minWidth = Math.min(masked.getWidth(), preview.getWidth());
                        int minHeight = Math.min(masked.getHeight(), preview.getHeight());
                        Bitmap combined = Bitmap.createBitmap(minWidth, minHeight, Bitmap.Config.ARGB_8888);
                        Canvas combinedCanvas = new Canvas(combined);
                        Paint combinedPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
                        combinedCanvas.drawBitmap(masked, null, new Rect(0, 0, minWidth, minHeight), combinedPaint);
                        // Alpha is set only after the masked image is drawn, so the base layer is
                        // opaque and only the preview overlay is translucent.
                        combinedPaint.setAlpha(Math.round(alpha * 255.0F));
                        combinedCanvas.drawBitmap(preview, null, new Rect(0, 0, minWidth, minHeight), combinedPaint);
                        // Both inputs are recycled once they have been merged, leaving only the
                        // combined bitmap alive.
                        if (preview != combined && !preview.isRecycled()) {
                            preview.recycle();
                        }
                        if (masked != combined && !masked.isRecycled()) {
                            masked.recycle();
                        }
                        resultObject = combined;
                    } else {
                        // When encoding fails, the masked image is posted without an overlay.
                        resultObject = masked;
                    }
                }
                // resultObject is null here when decoding or processing produced nothing, and it
                // is still posted along with arg and the URI.
                target.runOnUiThread(new PreviewApplyRunnable(target, arg, resultObject, uri, 2));
                return;
            }
            // The default branch handles a model identified for the USB device in the payload. An
            // arg of 0 changes nothing beyond clearing modelIdentifying. Any other model is either
            // rejected or saved, and then it may route to a screen.
            default: {
                Object[] args0 = new Object[1];

                {
                    MainActivity target = (MainActivity) this.target;
                    Object[] args1 = new Object[1];
                    Object[] args2 = new Object[1];
                    int arg = this.arg;
                    UsbDevice device = (UsbDevice) this.payload;
                    target.modelIdentifying = false;
                    args2[0] = arg;
                    String.format("0x%02X", args2);
                    String deviceName = device.getDeviceName();
                    args1[0] = arg;
                    String.format("0x%02X", args1);
                    args0[0] = target.currentDeviceModel;
                    String.format("0x%02X", args0);
                    String.format("0x%02X", arg);
                    if (arg != 0) {
                        int previousModel = target.lastRequestCode;
                        // lastRequestCode is cleared before the comparison, so an expected model
                        // applies to this one identification only. For example, expected 2 with
                        // arg 1 shows the waiting toast, while expected 0 or 1 with arg 1 is
                        // accepted.
                        target.lastRequestCode = 0;
                        if (previousModel != 0 && arg != previousModel) {
                            String.format("0x%02X", previousModel);
                            String.format("0x%02X", arg);
                            Toast.makeText(target, R.string.device_waiting_for_connection, Toast.LENGTH_SHORT).show();
                        } else {
                            target.clearPendingAttach();
                            target.currentDeviceModel = arg;
                            target.savedDeviceName = deviceName;
                            // The accepted model is saved to usb_route_prefs before routing, so it
                            // survives even when no screen is opened.
                            target.getSharedPreferences("usb_route_prefs", Context.MODE_PRIVATE).edit()
                                    .putInt("current_device_model", arg).apply();
                            target.refreshDeviceFragment();
                            // After the user has returned home, only model 1 with fingerprint
                            // enabled and a device name matching the verified device goes on to
                            // route. Every other case marks the auto route consumed and stops.
                            if (target.isUserReturnedHome()) {
                                if (arg != 1 || !target.fingerprintEnabled) {
                                    String.format("0x%02X", arg);
                                    target.setAutoRouteConsumed(true);
                                    return;
                                }
                                String verifiedDevice = target.getSharedPreferences("usb_route_prefs", Context.MODE_PRIVATE)
                                        .getString("fingerprint_access_verified_device", null);
                                if (deviceName == null || !deviceName.equals(verifiedDevice)) {
                                    String.format("0x%02X", arg);
                                    target.setAutoRouteConsumed(true);
                                    return;
                                }
                            }
                            // Models 1 and 3 open EncryptedDeviceActivity and model 2 opens
                            // AlbumActivity. Each first clears the home and fingerprint flags and
                            // marks a return route pending. Any other model stays on this screen.
                            if (arg == 1) {
                                target.setAutoRouteConsumed(true);
                                target.clearUserReturnedHome();
                                target.fingerprintEnabled = false;
                                target.returnRoutePending = true;
                                // The combined flags bring an existing instance of the screen back
                                // instead of stacking a new one.
                                target.startActivity(new Intent(target, EncryptedDeviceActivity.class).addFlags(
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                            } else if (arg == 2) {
                                target.setAutoRouteConsumed(true);
                                target.clearUserReturnedHome();
                                target.fingerprintEnabled = false;
                                target.returnRoutePending = true;
                                target.startActivity(new Intent(target, AlbumActivity.class).addFlags(
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                            } else if (arg == 3) {
                                target.setAutoRouteConsumed(true);
                                target.clearUserReturnedHome();
                                target.fingerprintEnabled = false;
                                target.returnRoutePending = true;
                                target.startActivity(new Intent(target, EncryptedDeviceActivity.class).addFlags(
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * This constructor orders its arguments as target, payload, arg, kind, and it accepts only a
     * ComponentActivity as the target.
     */
    public UiActionRunnable(ComponentActivity target, Object payload, int arg, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.arg = arg;
    }
}
