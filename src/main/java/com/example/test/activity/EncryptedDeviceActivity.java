/*
 * An Android screen that lets the user drive a USB fingerprint device: it connects and reads its
 * status, handles the password, enrols, verifies and clears fingerprints, encrypts a card and
 * opens file browsing. Each device command is handed to a single worker thread as a small runnable
 * that carries this activity and a step or kind number, and results come back as runnables posted
 * to the main thread. A large set of boolean flags holds the state of each flow, and statusTitle
 * folds them into the header text. The device model and the last verified device are kept in the
 * "usb_route_prefs" preferences, which returnToMain also writes for MainActivity. Teardown bumps
 * flowToken, clears posted callbacks, closes every dialog and raises the driver's cancel flags so
 * running work can stop.
 */
package com.example.test.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.example.test.tools.FingerprintUsbDriver;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.zoiot.app.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.BackHandler;
import unnamed.CapacityInfo;
import unnamed.CardInfo;
import unnamed.CodeInputWatcher;
import unnamed.ContentLayoutLambda;
import unnamed.DeviceActionTask;
import unnamed.DeviceLog;
import unnamed.DeviceStepRunnable;
import unnamed.DialogClickListener;
import unnamed.DialogDismissListener2;
import unnamed.DialogShowListener2;
import unnamed.DispatchTask;
import unnamed.EpaperUsbDriver;
import unnamed.FeedbackListener;
import unnamed.LogSink;
import unnamed.QueryAttemptRunnable;
import unnamed.CardStatusRunnable;
import unnamed.SafeRunnable;
import unnamed.UiComposer;
import unnamed.UsbPermissionReceiver;

/**
 * The screen of the fingerprint drive (model 1) and the fingerprint card reader (model 3): connect
 * and status, password, fingerprint enrolment and clearing, card encryption and file browsing.
 * Device work runs on executor, one task at a time; every UI change goes through mainHandler. The
 * activity is the driver's log sink and feedback listener.
 */
public class EncryptedDeviceActivity extends FragmentActivity implements LogSink, FeedbackListener {
    public static final int DEFAULT_FLAG = 0;
    /** How long one card step may stay unanswered before the watchdog ends the encryption. */
    public static final long FLOW_TIMEOUT_MS = 30000L;
    /**
     * Six enrolment drawables indexed 0..5; updateTopIcon clamps any stage into this range, and
     * every finger dialog opens on index 0.
     */
    public static final int[] ENROLL_STAGES = {
            R.drawable.fp_enroll_stage_0, R.drawable.fp_enroll_stage_1, R.drawable.fp_enroll_stage_2,
            R.drawable.fp_enroll_stage_3, R.drawable.fp_enroll_stage_4, R.drawable.fp_enroll_stage_5};

    /**
     * Bound to the main looper, so anything posted here may touch views. onDestroy and
     * returnToMain clear all of its pending callbacks, which also drops the encryption watchdog
     * and the delayed close of timed info dialogs.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** One worker thread runs every device task in submission order, so commands never overlap. */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Built in onCreate. Setting its enrollCancelled and verifyCancelled flags is how this screen
     * asks a running enrolment or verification to stop.
     */
    public FingerprintUsbDriver fingerprintController;
    /**
     * May be null; appendLog then falls back to android.util.Log.
     */
    public DeviceLog logger;
    /** Bumped when the screen is torn down, so flows can tell they belong to an old screen. */
    public final AtomicInteger flowToken = new AtomicInteger();
    /**
     * The encryption watchdog. startEncryption removes any pending copy before posting it again,
     * so at most one is queued; showDestructiveWarning and failFlow remove it.
     */
    public final SafeRunnable flowFailRunnable = new SafeRunnable(this);
    /** Runs once a finger (or the password) verified access: add, encrypt or browse. */
    public DeviceStepRunnable pendingAction;
    public Runnable addStepRunnable;
    /**
     * Registered in onCreate for USB detach only; receiverRegistered keeps it from being
     * registered or unregistered twice.
     */
    public final UsbPermissionReceiver usbDetachReceiver = new UsbPermissionReceiver(1, this);
    public boolean receiverRegistered = false;
    /**
     * Root view set in onCreate; showContent redraws into it and does nothing while it is still
     * null.
     */
    public FrameLayout contentHost;

    /**
     * Each dialog field holds the last shown dialog of its kind; the show methods dismiss the old
     * one before replacing it, and dismissAll closes all eight.
     */
    public Dialog confirmDialog;
    public Dialog warningDialog;
    public Dialog encryptDialog;
    public Dialog restoreDialog;
    public Dialog infoDialog;
    public Dialog verifyDialog;
    public Dialog messageDialog;
    public Dialog addFingerprintDialog;
    /**
     * Null until showEncryptDialog runs. It also carries the progress ring as its tag, so
     * updateProgress reaches both views through this one field.
     */
    public TextView progressPercentText;

    /** Number of enrolled fingerprints as last read (at least 1 after an enrolment). */
    public int fingerprintCount = 0;
    /**
     * Re-read from preferences in onCreate and onResume; statusTitle reads the preference directly
     * instead of this copy.
     */
    public int cachedModel = 0;
    /**
     * Highest percentage reached in the current encryption, reset to 0 by startEncryption;
     * showEncryptDialog replays it so a reopened dialog does not fall back to 0.
     */
    public int lastProgress = 0;
    public int addStep = 0;
    /**
     * elapsedRealtime at the start of encryption; while it is 0, elapsedSeconds reports "0.000".
     */
    public long flowStartTime = 0L;
    public String defaultPassword;
    public String enteredPassword;

    /**
     * Changed only through setRefreshing, so every change also redraws the screen.
     */
    public boolean refreshing = false;
    public boolean addCancelled = false;
    public boolean addFingerprintShowing = false;
    public boolean allowResetAfterConfirm = false;
    public boolean boundPendingCommit = false;
    /**
     * Highest priority in statusTitle: while set, the title shows storage mode whatever the other
     * flags say.
     */
    public boolean browseLocked = false;
    /**
     * Set by runReconnect and cleared by retryAfterNotReady, startRestore and startVerifyFinger;
     * statusTitle shows "connecting" while it is true and browseLocked is not.
     */
    public boolean busy = false;
    public boolean cancelledFlag = false;
    public boolean clearVerifyCancelled = false;
    public boolean clearVerifyRequested = false;
    public boolean clearVerifyShowing = false;
    public boolean confirmDialogInteractive = false;
    public boolean confirmShowing = false;
    /**
     * Set first in onDestroy; isFinishedOrDead reads it so later dialogs are not shown on a dead
     * screen.
     */
    public boolean destroyed = false;
    public boolean encryptPending = false;
    public boolean encryptStarted = false;
    /**
     * Guards startEncryption against a second start, blocks handleBack, and keeps setRefreshing
     * from closing the progress dialog.
     */
    public boolean encryptionRunning = false;
    public boolean factoryResetRestarted = false;
    public boolean fingerprintCapable = false;
    /**
     * Set once by returnToMain; onResume then does no device work.
     */
    public boolean finished = false;
    public boolean flowCancelled = false;
    public boolean forceCancel = false;
    /**
     * Consumed once by cancelVerify, so one dismiss of a dialog the code itself closed is not
     * treated as a user cancel.
     */
    public boolean ignoreDismiss = false;
    /**
     * True from the opening of the enrolment dialog until the result arrives; it blocks a second
     * enrolment dialog and makes cancelAddFingerprint a no-op once cleared.
     */
    public boolean isAdding = false;
    public boolean locked = false;
    /**
     * Starts true and is set true again by logAndReset and resetAccessVerification.
     */
    public boolean needsBoundSpaceRecheck = true;
    /**
     * With locked, decides between "ready" and "not connected" in statusTitle when no
     * higher-priority state applies.
     */
    public boolean needsRefresh = true;
    public boolean operationRunning = false;
    public boolean pendingBrowse = false;
    public boolean pendingEncrypt = false;
    public boolean reformatOnFailure = false;
    public boolean resetChipPending = false;
    public boolean restoreAllowed = false;
    public boolean restoreMode = false;
    public boolean setPasswordBusy = false;
    public boolean stage3Pending = false;
    public boolean stage4Flag = false;
    public boolean verifyCancelRequested = false;
    public boolean verifyDismissed = false;
    public boolean verifyPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger = DeviceLog.getInstance(this);
        // The feedback listener is assigned right after construction so onPulse reaches this
        // screen; onDestroy sets it back to null.
        fingerprintController = new FingerprintUsbDriver(this, this);
        fingerprintController.feedbackListener = this;
        cachedModel = loadDeviceModel();
        // Only model 3 counts as fingerprint-capable; model 1, the default 0 and any other value
        // give false.
        fingerprintCapable = cachedModel == 3;

        contentHost = new FrameLayout(this);
        setContentView(contentHost);
        showContent();

        // Added with this activity as lifecycle owner, so androidx removes the callback by itself
        // when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new BackHandler(this, 1));

        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            // From API 33 the export flag can be given; with NOT_EXPORTED other apps cannot send
            // to the receiver, while system broadcasts such as USB detach still arrive.
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(usbDetachReceiver, filter, RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(usbDetachReceiver, filter);
            }
            receiverRegistered = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (finished) return;
        // Re-read on every resume because returnToMain and other writers of the preference can
        // change it between visits.
        cachedModel = loadDeviceModel();
        // Idle light first, then the status check, which runs once per connection (step 22).
        executor.execute(new DeviceStepRunnable(this, 14));
        // Unlike step 14, step 22 is posted to the main thread rather than queued on the worker.
        mainHandler.post(new DeviceStepRunnable(this, 22));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for request code 8501 arriving while factoryResetRestarted is set
        // continues, as step 27 on the main thread; all other results are ignored here.
        if (requestCode == 8501 && factoryResetRestarted) {
            mainHandler.post(new DeviceStepRunnable(this, 27));
        }
    }

    @Override
    public void onDestroy() {
        // The flag and the token go first so any task that finishes during teardown already sees
        // the screen as gone.
        destroyed = true;
        flowToken.incrementAndGet();
        if (receiverRegistered) {
            // Unregistering can throw if the receiver is not registered, so the failure is
            // swallowed and the flag is cleared either way.
            try {
                unregisterReceiver(usbDetachReceiver);
            } catch (Exception ignored) {
            }
            receiverRegistered = false;
        }
        // Pending posts are cleared before dialogs close, so no queued runnable reopens a dialog
        // afterwards.
        mainHandler.removeCallbacksAndMessages(null);
        dismissAll();
        if (fingerprintController != null) {
            fingerprintController.feedbackListener = null;
            fingerprintController.enrollCancelled = true;
            fingerprintController.verifyCancelled = true;
            // The driver's cancel flags are raised before its session is closed, so a running
            // enrolment or verification can stop first.
            fingerprintController.forceClosePersistentSession("dispose");
        }
        // shutdownNow interrupts the running task and drops queued ones; nothing submitted after
        // this point will run.
        executor.shutdownNow();
        super.onDestroy();
    }

    /** Driver log line: shortened and appended on the UI thread. */
    @Override
    public final void write(String text) {
        // The driver may log from its worker thread, so the text is handed to the UI thread as
        // DeviceActionTask kind 1 instead of being written to views here.
        mainHandler.post(new DeviceActionTask(this, text, 1));
    }

    /** A rejected finger: flash "try again" in the open finger dialog. */
    @Override
    public final void onPulse() {
        // Posted so the open dialog is only ever touched on the UI thread.
        mainHandler.post(new DeviceStepRunnable(this, 4));
    }

    // ---------------------------------------------------------------------------------------
    // Screen

    /**
     * Draws the screen: ContentLayoutLambda kind 1 with header back (step 15) and settings (16),
     * add fingerprint (17) and clear fingerprints (18), and the footer (19: encrypt the card for
     * model 1, browse files for model 3), all disabled while refreshing.
     */
    public final void showContent() {
        if (contentHost == null) return;
        // Fresh runnables and a fresh title are built on every redraw, and the enabled state
        // passed is the inverse of refreshing.
        ContentLayoutLambda content = new ContentLayoutLambda(statusTitle(), !refreshing,
                new DeviceStepRunnable(this, 15), new DeviceStepRunnable(this, 16),
                new DeviceStepRunnable(this, 17), new DeviceStepRunnable(this, 18),
                new DeviceStepRunnable(this, 19));
        // The Compose stand-in rebuilds the host's views from content on every call.
        UiComposer.setContent(contentHost, content);
    }

    /**
     * Picks the first match in a fixed order: browseLocked, then busy, then a positive
     * fingerprintCount, then restoreAllowed, then locked or no pending refresh, else not
     * connected. With fingerprintCount 2 and neither browseLocked nor busy set, the title uses the
     * fingerprints text formatted with 2 and returns early. The tool name comes from the stored
     * model: 3 gives the card reader text, any other value the encrypted device text.
     */
    public final String statusTitle() {
        String tool = getString(loadDeviceModel() == 3 ? R.string.tool_fingerprint_card_reader : R.string.tool_encrypted_device);
        int status;
        if (browseLocked) {
            status = R.string.fp_device_status_storage_mode;
        } else if (busy) {
            status = R.string.fp_device_status_connecting;
        } else if (fingerprintCount > 0) {
            return getString(R.string.fp_device_title_status, tool,
                    getString(R.string.fp_device_status_fingerprints, fingerprintCount));
        } else if (restoreAllowed) {
            status = R.string.fp_device_status_no_fingerprints;
        } else if (locked || !needsRefresh) {
            status = R.string.fp_device_status_ready;
        } else {
            status = R.string.fp_device_status_not_connected;
        }
        return getString(R.string.fp_device_title_status, tool, getString(status));
    }

    public final void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        // The encryption progress closes once the screen is idle and no encryption runs.
        if (!refreshing && !encryptionRunning && encryptDialog != null && encryptDialog.isShowing()) {
            encryptDialog.dismiss();
        }
        showContent();
    }

    public final void refreshStatus() {
        showContent();
    }

    // ---------------------------------------------------------------------------------------
    // Connect and status

    public final void runReconnect(int mode) {
        // Sets busy before queuing so the redraw already shows "connecting" while
        // QueryAttemptRunnable waits on the worker behind any earlier task.
        if (isFinishedOrDead()) return;
        busy = true;
        appendLog("reconnect mode=" + mode);
        showContent();
        executor.execute(new QueryAttemptRunnable(this, mode, 0));
    }

    /**
     * Unwinds an attempt: pendingAction is dropped so a verified action cannot run later, and
     * needsRefresh is set again so the title falls back to "not connected" unless locked.
     */
    public final void retryAfterNotReady(String reason) {
        appendLog("device not ready: " + reason);
        busy = false;
        needsRefresh = true;
        resetChipPending = false;
        pendingAction = null;
        setRefreshing(false);
        showTimedInfo(getString(R.string.fingerprint_device_not_ready), false);
    }

    /**
     * Returns every device-derived field to its start value before reconnecting, so nothing from
     * the previous device state leaks into the next status read. fingerprintCount 0 removes the
     * count from the title, and the reconnect always uses mode 0.
     */
    public final void logAndReset(String reason) {
        appendLog(reason);
        factoryResetRestarted = false;
        locked = false;
        allowResetAfterConfirm = false;
        restoreMode = false;
        restoreAllowed = false;
        browseLocked = false;
        needsBoundSpaceRecheck = true;
        needsRefresh = true;
        fingerprintCount = 0;
        resetChipPending = true;
        setRefreshing(true);
        runReconnect(0);
    }

    // ---------------------------------------------------------------------------------------
    // Password

    /** Asks for the current password; after it verifies, the action of mode goes on. */
    public final void startRestore(int mode) {
        // busy and refreshing are cleared before the liveness check, so even a finishing screen
        // stops looking busy.
        busy = false;
        setRefreshing(false);
        if (isFinishedOrDead()) return;
        // mode 1 keeps step 25 as the action after a good password, 3 and 4 raise their own flags,
        // and any other mode leaves no pending action.
        stage3Pending = mode == 3;
        stage4Flag = mode == 4;
        pendingAction = mode == 1 ? new DeviceStepRunnable(this, 25) : null;
        if (restoreDialog != null && restoreDialog.isShowing()) restoreDialog.dismiss();
        View content = LayoutInflater.from(this).inflate(R.layout.dialog_fp_enter_password, null, false);
        EditText input = content.findViewById(R.id.et_fp_current_password);
        content.findViewById(R.id.btn_fp_password_ok).setOnClickListener(new DialogClickListener(this, 8));
        content.findViewById(R.id.btn_fp_password_cancel).setOnClickListener(new DialogClickListener(this, 9));
        restoreDialog = createDialog(content, false);
        // Not cancelable, so only the OK (kind 8) and cancel (kind 9) buttons close it, through
        // the dismiss listener kind 1.
        restoreDialog.setCancelable(false);
        restoreDialog.setOnShowListener(new DialogShowListener2(this, input, 0));
        restoreDialog.setOnDismissListener(new DialogDismissListener2(this, 1));
        restoreDialog.show();
        sizeDialog(restoreDialog);
    }

    public final void verifyEnteredPassword() {
        // The screen is disabled before QueryAttemptRunnable kind 1 is queued, so no other action
        // can start while the password is checked.
        setRefreshing(true);
        executor.execute(new QueryAttemptRunnable(this, 0, 1));
    }

    /** Red breathing while the password is typed. */
    public final void scheduleRefresh() {
        executor.execute(new DeviceStepRunnable(this, 24));
    }

    /** First use: a new six-digit password, typed twice. */
    public final void showSetPasswordDialog() {
        if (isFinishedOrDead()) return;
        // Both password dialogs share restoreDialog, so opening this one closes an open
        // enter-password dialog.
        if (restoreDialog != null && restoreDialog.isShowing()) restoreDialog.dismiss();
        setPasswordBusy = false;
        View content = LayoutInflater.from(this).inflate(R.layout.dialog_fp_set_password, null, false);
        EditText first = content.findViewById(R.id.et_fp_new_password);
        EditText second = content.findViewById(R.id.et_fp_confirm_password);
        TextView status = content.findViewById(R.id.tv_fp_set_password_status);
        // One watcher listens to both fields and gets the status view, so it can react to changes
        // in either field.
        CodeInputWatcher watcher = new CodeInputWatcher(this, first, second, status);
        first.addTextChangedListener(watcher);
        second.addTextChangedListener(watcher);
        content.findViewById(R.id.btn_fp_set_password_cancel).setOnClickListener(new DialogClickListener(this, 10));
        restoreDialog = createDialog(content, false);
        restoreDialog.setCancelable(false);
        restoreDialog.setOnShowListener(new DialogShowListener2(this, first, 0));
        restoreDialog.setOnDismissListener(new DialogDismissListener2(this, 1));
        restoreDialog.show();
        sizeDialog(restoreDialog);
    }

    public final void submitNewPassword(EditText first, EditText second, TextView status) {
        // A null text reads as "", which then fails the six-digit check.
        String password = first.getText() == null ? "" : first.getText().toString();
        String repeat = second.getText() == null ? "" : second.getText().toString();
        // matches() needs the whole string to fit: "12345" and "12345a" fail here, "123456"
        // passes.
        if (!password.matches("\\d{6}")) {
            status.setText(R.string.fingerprint_password_invalid);
            return;
        }
        // Example: "123456" against "123465" shows the mismatch text and queues nothing.
        if (!password.equals(repeat)) {
            status.setText(R.string.fp_device_password_mismatch);
            return;
        }
        status.setText(R.string.fp_device_password_saving);
        // The busy flag is set only after both checks pass; the password then travels to the
        // worker in DeviceActionTask kind 2.
        setPasswordBusy = true;
        executor.execute(new DeviceActionTask(this, password, 2));
    }

    // ---------------------------------------------------------------------------------------
    // Fingerprints

    public final void continueAddFingerprint() {
        // Verification is skipped when the attached device's name matches the stored verified
        // name, or when no fingerprint is enrolled yet; with fingerprintCount 0 the enrolment
        // dialog opens directly. Otherwise step 25 waits in pendingAction until a finger verifies.
        if (isAccessVerified() || fingerprintCount == 0) {
            showAddFingerprintDialog();
            return;
        }
        pendingAction = new DeviceStepRunnable(this, 25);
        startVerifyFinger();
    }

    public final void showAddFingerprintDialog() {
        // Both checks are needed: isAdding blocks a second enrolment that is still running after
        // its dialog closed, and the dialog check blocks a second window.
        if (isFinishedOrDead() || isAdding) return;
        if (addFingerprintDialog != null && addFingerprintDialog.isShowing()) return;
        View content = LayoutInflater.from(this).inflate(R.layout.dialog_fp_add_fingerprint, null, false);
        ImageView icon = content.findViewById(R.id.iv_add_fingerprint_stage);
        TextView title = content.findViewById(R.id.tv_add_fingerprint_title);
        icon.setImageResource(ENROLL_STAGES[0]);
        title.setText(R.string.fingerprint_place_hint);
        content.findViewById(R.id.btn_cancel_add_fingerprint).setOnClickListener(new DialogClickListener(this, 7));
        addFingerprintDialog = createDialog(content, false);
        // setCancelable is never called here, so the back key can close this dialog and run the
        // dismiss listener kind 2.
        addFingerprintDialog.setOnDismissListener(new DialogDismissListener2(this, 2));
        isAdding = true;
        addFingerprintShowing = true;
        addCancelled = false;
        addStep = 0;
        // Enrolment state and the driver's cancel flag are reset before the task is queued, so a
        // cancel left from the last enrolment cannot stop this one.
        fingerprintController.enrollCancelled = false;
        setRefreshing(true);
        addFingerprintDialog.show();
        sizeDialog(addFingerprintDialog);
        // The enrolment runs as DispatchTask kind 6 with the icon and title views of this dialog.
        executor.execute(new DispatchTask(this, icon, title, 6));
    }

    public final void cancelAddFingerprint() {
        addFingerprintShowing = false;
        // After the result arrived there is nothing left to stop.
        if (!isAdding) return;
        // Only flags are raised; the running enrolment on the worker sees enrollCancelled and
        // stops on its own, and this method does not wait for it.
        addCancelled = true;
        fingerprintController.enrollCancelled = true;
        fingerprintController.log("AddFingerprint cancel requested by user");
    }

    public final void updateTopIcon(int stage, boolean animate) {
        if (addFingerprintDialog == null) return;
        ImageView icon = addFingerprintDialog.findViewById(R.id.iv_add_fingerprint_stage);
        if (icon == null) return;
        // Example: stage 7 shows index 5 and stage -1 shows index 0. The icon is looked up in the
        // current dialog on every call, so a dialog without it is skipped.
        icon.setImageResource(ENROLL_STAGES[Math.max(0, Math.min(5, stage))]);
        if (animate) {
            AlphaAnimation fade = new AlphaAnimation(0.3f, 1.0f);
            // A 250 ms fade from 30% to full alpha marks each new stage.
            fade.setDuration(250L);
            icon.startAnimation(fade);
        }
    }

    /** Asks for an enrolled finger before a protected action (pendingAction). */
    public final void startVerifyFinger() {
        if (isFinishedOrDead()) return;
        busy = false;
        // clearVerifyShowing false marks this check as the access check, not the one before
        // clearing.
        verifyPending = true;
        clearVerifyShowing = false;
        // The dialog is shown before QueryAttemptRunnable kind 2 is queued, so the prompt is
        // already up when the worker starts waiting for a finger.
        showVerifyDialog();
        setRefreshing(true);
        executor.execute(new QueryAttemptRunnable(this, 0, 2));
    }

    /** The finger dialog shared by the access check and the check before clearing. */
    public final void showVerifyDialog() {
        // All cancel markers are reset before the new check, so a cancel of the last check is not
        // applied to this one.
        verifyCancelRequested = false;
        verifyDismissed = false;
        ignoreDismiss = false;
        fingerprintController.verifyCancelled = false;
        if (verifyDialog != null && verifyDialog.isShowing()) {
            // The dismiss listener runs later, so the old dialog loses it instead of cancelling
            // the new check.
            verifyDialog.setOnDismissListener(null);
            verifyDialog.dismiss();
        }
        View content = LayoutInflater.from(this).inflate(R.layout.dialog_fp_clear_verify, null, false);
        ImageView icon = content.findViewById(R.id.iv_clear_verify_fingerprint);
        TextView title = content.findViewById(R.id.tv_clear_verify_title);
        icon.setImageResource(ENROLL_STAGES[0]);
        title.setText(R.string.fingerprint_place_hint);
        content.findViewById(R.id.btn_cancel_clear_verify).setOnClickListener(new DialogClickListener(this, 0));
        verifyDialog = createDialog(content, false);
        // Not cancelable: it closes through the cancel button (kind 0) or from code, and the
        // dismiss listener kind 0 then runs.
        verifyDialog.setCancelable(false);
        verifyDialog.setOnDismissListener(new DialogDismissListener2(this, 0));
        verifyDialog.show();
        sizeDialog(verifyDialog);
    }

    /**
     * When fromDismiss is false the method closes the dialog itself and marks verifyDismissed;
     * when true the dialog is taken as already closed.
     */
    public final void cancelVerify(boolean fromDismiss) {
        // A dialog the code closed after a result is not a cancel.
        if (fromDismiss && ignoreDismiss) {
            ignoreDismiss = false;
            return;
        }
        verifyCancelRequested = true;
        verifyPending = false;
        // When the check before clearing was on screen, the cancel is recorded in
        // clearVerifyRequested as well.
        if (clearVerifyShowing) {
            clearVerifyRequested = true;
            clearVerifyShowing = false;
        }
        fingerprintController.verifyCancelled = true;
        fingerprintController.log("VerifyFinger cancel requested by user");
        // Dropping pendingAction means the protected action never runs, even if a late result
        // reports a match.
        pendingAction = null;
        if (!fromDismiss && verifyDialog != null && verifyDialog.isShowing()) {
            verifyDismissed = true;
            verifyDialog.dismiss();
        }
        setRefreshing(false);
    }

    public final void showClearConfirm() {
        if (isFinishedOrDead()) return;
        if (confirmDialog != null && confirmDialog.isShowing()) confirmDialog.dismiss();
        View content = LayoutInflater.from(this).inflate(R.layout.dialog_fp_clear_confirm, null, false);
        // OK is kind 1 and cancel kind 2; the dialog is not cancelable, so one of them must be
        // pressed.
        content.findViewById(R.id.btn_clear_confirm_ok).setOnClickListener(new DialogClickListener(this, 1));
        content.findViewById(R.id.btn_clear_confirm_cancel).setOnClickListener(new DialogClickListener(this, 2));
        confirmDialog = createDialog(content, false);
        confirmDialog.setCancelable(false);
        confirmShowing = true;
        confirmDialog.show();
        sizeDialog(confirmDialog);
    }

    // ---------------------------------------------------------------------------------------
    // Card encryption (model 1)

    /** EA pre-check (re-queried while 252), then EE, then restore or the destructive warning. */
    public final void startEncryption() {
        // A second start while one runs is ignored, so only one encryption can be queued at a
        // time.
        if (isFinishedOrDead() || encryptionRunning) return;
        encryptionRunning = true;
        flowCancelled = false;
        boundPendingCommit = false;
        reformatOnFailure = false;
        // Progress is reset here, since updateProgress never lowers it within a flow.
        lastProgress = 0;
        flowStartTime = SystemClock.elapsedRealtime();
        appendLog("FLOW_START mode=encrypt. step 1: EA precheck");
        setRefreshing(true);
        mainHandler.removeCallbacks(flowFailRunnable);
        mainHandler.postDelayed(flowFailRunnable, FLOW_TIMEOUT_MS);
        // The first card step, -1, runs on the worker; the watchdog is already posted, so a card
        // that never answers ends the flow after 30 s.
        executor.execute(new DeviceStepRunnable(this, -1));
    }

    public final void showDestructiveWarning(int eaCode) {
        // The watchdog is removed first: the flow now waits on the user with no time limit, and it
        // stays removed even if the dialog is not shown.
        mainHandler.removeCallbacks(flowFailRunnable);
        // Returns if the encryption ended meanwhile, for example through failFlow.
        if (isFinishedOrDead() || !encryptionRunning) return;
        if (warningDialog != null && warningDialog.isShowing()) warningDialog.dismiss();
        View content = LayoutInflater.from(this).inflate(R.layout.dialog_fp_destructive_warning, null, false);
        TextView message = content.findViewById(R.id.tv_warning_message);
        // eaCode 2 shows the needs-reformat text; any other value shows the general warning.
        message.setText(eaCode == 2 ? R.string.fp_device_warning_needs_reformat : R.string.fp_device_warning_message);
        // Confirm is kind 3 and cancel kind 4; the dialog is not cancelable.
        content.findViewById(R.id.btn_warning_confirm).setOnClickListener(new DialogClickListener(this, 3));
        content.findViewById(R.id.btn_warning_cancel).setOnClickListener(new DialogClickListener(this, 4));
        warningDialog = createDialog(content, false);
        warningDialog.setCancelable(false);
        confirmDialogInteractive = true;
        warningDialog.show();
        sizeDialog(warningDialog);
    }

    public final void showEncryptDialog() {
        if (encryptDialog != null && encryptDialog.isShowing()) encryptDialog.dismiss();
        View content = LayoutInflater.from(this).inflate(R.layout.dialog_card_encrypt_progress, null, false);
        // The title is the first TextView found in the layout, through the helper in
        // EncryptedSettingsActivity.
        TextView title = EncryptedSettingsActivity.findFirstTextView(content);
        if (title != null) title.setText(R.string.fp_device_encrypting);
        progressPercentText = content.findViewById(R.id.cardProgressPercent);
        CircularProgressIndicator ring = content.findViewById(R.id.cardProgressRing);
        ring.setIndeterminate(false);
        ring.setMax(100);
        // The ring is kept in the tag of the percent text, so updateProgress can find it.
        progressPercentText.setTag(ring);
        encryptDialog = createDialog(content, false);
        encryptDialog.setCancelable(false);
        encryptDialog.show();
        sizeDialog(encryptDialog);
        // Replays the highest value reached so far instead of starting from 0.
        updateProgress(lastProgress);
    }

    /** Clamped to 0..100 and never lowered. */
    public final void updateProgress(int value) {
        // Example with lastProgress 40: 30 leaves 40, 120 gives 100, -5 clamps to 0 and leaves 40.
        // The value is stored even with no dialog open, so a later dialog picks it up.
        lastProgress = Math.max(lastProgress, Math.max(0, Math.min(100, value)));
        if (progressPercentText == null) return;
        Object ring = progressPercentText.getTag();
        if (ring instanceof CircularProgressIndicator) {
            ((CircularProgressIndicator) ring).setProgress(lastProgress);
        }
        progressPercentText.setText(lastProgress + "%");
    }

    public final void failFlow(CardInfo result) {
        // The message is built first and logged with the total time and the raw result.
        String message = describeCommandError(result);
        appendLog("FLOW_FAILED totalCost=" + elapsedSeconds() + "s, result: " + describeCard(result) + ", message=" + message);
        mainHandler.removeCallbacks(flowFailRunnable);
        if (confirmDialog != null && confirmDialog.isShowing()) confirmDialog.dismiss();
        if (warningDialog != null && warningDialog.isShowing()) warningDialog.dismiss();
        // encryptionRunning is cleared before setRefreshing(false), so that call also closes the
        // encryption progress dialog.
        encryptionRunning = false;
        boundPendingCommit = false;
        reformatOnFailure = false;
        flowCancelled = false;
        setRefreshing(false);
        showInfoDialog(message);
    }

    /** Checks in order: transport, pErr, then cRet. 0xFF is the card's licence refusal. */
    public final String describeCommandError(CardInfo result) {
        // Example: transport 5 gives the transport text with 5; transport 0 with pErr nonzero
        // gives the general failure; pErr 0 with cRet 0xFA gives the locked text; an unlisted cRet
        // such as 0x01, or 0, gives the general failure.
        if (result == null) return getString(R.string.fp_device_encrypt_failed);
        if (result.transport != 0) {
            return getString(R.string.card_decrypt_transport_failed, result.transport);
        }
        if (result.status != 0) return getString(R.string.fp_device_encrypt_failed);
        switch (result.code) {
            case 0x02:
                return getString(R.string.card_encrypt_needs_reformat);
            case 0xF8:
                return getString(R.string.card_encrypt_marker_read_failed);
            case 0xF9:
                return getString(R.string.card_encrypt_marker_write_failed);
            case 0xFA:
                return getString(R.string.card_decrypt_locked);
            case 0xFC:
                return getString(R.string.card_encrypt_not_ready);
            case 0xFF:
                return getString(R.string.card_encrypt_license_failed);
            default:
                return getString(R.string.fp_device_encrypt_failed);
        }
    }

    public final String elapsedSeconds() {
        // A start time of 0 means no flow has started yet.
        if (flowStartTime <= 0L) return "0.000";
        return formatElapsed(flowStartTime);
    }

    public final void runUnbindSequence() {
        // The screen is disabled before CardStatusRunnable is queued on the worker with 0 and 0L.
        operationRunning = true;
        setRefreshing(true);
        executor.execute(new CardStatusRunnable(0, 0L, this));
    }

    // ---------------------------------------------------------------------------------------
    // Browse files

    /** Switches the drive to storage mode (0xB1), then opens a file manager. */
    public final void startBrowseFlow(String reason, boolean userAction) {
        if (isFinishedOrDead()) return;
        appendLog("browse flow start reason=" + reason + ", userAction=" + userAction);
        // encryptStarted stays set until onFileManagerLaunched clears it.
        encryptStarted = true;
        setRefreshing(true);
        // Step 21 runs on the worker behind any earlier device task.
        executor.execute(new DeviceStepRunnable(this, 21));
    }

    public final void onFileManagerLaunched() {
        appendLog("file manager launched");
        encryptStarted = false;
        setRefreshing(false);
    }

    public final void openDocumentTree() {
        onFileManagerLaunched();
    }

    public final boolean startIntentSafely(Intent intent) {
        // Any failure to start, such as no activity matching the intent, is reported as false
        // instead of thrown.
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final boolean launchPackage(String packageName) {
        // Null when the package is not installed or has no launcher activity, in which case false
        // is returned without trying to start anything.
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        return intent != null && startIntentSafely(intent);
    }

    public final boolean launchAny(String... packageNames) {
        // Tries the packages in the order given and stops at the first that starts; an empty list
        // returns false.
        for (String packageName : packageNames) {
            if (launchPackage(packageName)) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------------------------------
    // Back, home, state

    public final void handleBack() {
        // Leaving mid-encryption would leave a half-formatted card.
        if (encryptionRunning) {
            // The notice closes by itself after 1.4 s and the screen stays open.
            showTimedInfo(getString(R.string.fp_device_encrypting), false);
            return;
        }
        returnToMain();
    }

    public final void returnToMain() {
        // finished makes the method run once, however many back presses or calls arrive.
        if (finished) return;
        finished = true;
        flowToken.incrementAndGet();
        // Delayed posts are cleared so nothing runs on a screen that is finishing.
        mainHandler.removeCallbacksAndMessages(null);
        dismissAll();
        fingerprintController.enrollCancelled = true;
        fingerprintController.verifyCancelled = true;
        // The model goes back to 0, and MainActivity learns the user came home on purpose, so it
        // does not route straight back here.
        getSharedPreferences("usb_route_prefs", MODE_PRIVATE).edit()
                .putInt("current_device_model", 0)
                .putBoolean("user_returned_home", true)
                .apply();
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and removes the
        // activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    public final void dismissAll() {
        // Reads the fields at call time, and null or hidden dialogs are skipped.
        Dialog[] dialogs = {confirmDialog, warningDialog, encryptDialog, restoreDialog, infoDialog,
                verifyDialog, messageDialog, addFingerprintDialog};
        for (Dialog dialog : dialogs) {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
        }
    }

    public final boolean isFinishedOrDead() {
        // Combines this screen's own flags with the framework's finishing and destroyed state.
        return finished || destroyed || isFinishing() || isDestroyed();
    }

    public final int loadDeviceModel() {
        // 0 when no model was stored.
        return getSharedPreferences("usb_route_prefs", MODE_PRIVATE).getInt("current_device_model", 0);
    }

    public final boolean isAccessVerified() {
        // Verification is tied to the name of the attached type-B device; with no such device, or
        // a different one, the result is false.
        String name = findUsbDeviceName();
        return name != null && name.equals(getSharedPreferences("usb_route_prefs", MODE_PRIVATE)
                .getString("fingerprint_access_verified_device", null));
    }

    public final void saveAccessVerification() {
        String name = findUsbDeviceName();
        SharedPreferences.Editor editor = getSharedPreferences("usb_route_prefs", MODE_PRIVATE).edit();
        // With no matching device the key is removed, so a stale name cannot count as verified.
        if (name == null) {
            editor.remove("fingerprint_access_verified_device");
        } else {
            editor.putString("fingerprint_access_verified_device", name);
        }
        editor.apply();
    }

    public final void resetAccessVerification() {
        getSharedPreferences("usb_route_prefs", MODE_PRIVATE).edit()
                .remove("fingerprint_access_verified_device")
                .apply();
        // Clearing verification also asks for the bound space check again.
        needsBoundSpaceRecheck = true;
    }

    public final String findUsbDeviceName() {
        UsbManager usbManager = (UsbManager) getSystemService(USB_SERVICE);
        if (usbManager == null) return null;
        // Returns the first type-B device found; with several matching devices the order is that
        // of UsbManager's map.
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (EpaperUsbDriver.isTypeBDevice(device)) return device.getDeviceName();
        }
        return null;
    }

    /** True while a known device this app may talk to is still attached. */
    public final boolean hasPermissionDevice() {
        UsbManager usbManager = (UsbManager) getSystemService(USB_SERVICE);
        if (usbManager == null) return false;
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            // A known device without granted permission does not count.
            if (EpaperUsbDriver.isKnownDevice(device) && usbManager.hasPermission(device)) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------------------------------
    // Dialogs and log

    public final void appendLog(String message) {
        if (logger != null) {
            // Every screen message goes under the "CardEncryption" tag with this class as source.
            logger.write("CardEncryption", "EncryptedDeviceActivity", message);
        } else {
            Log.i("CardEncryption", message);
        }
    }

    /** An info dialog that closes by itself after 1.4 s unless keepOpen. */
    public final void showTimedInfo(String message, boolean keepOpen) {
        if (isFinishedOrDead()) return;
        if (messageDialog != null && messageDialog.isShowing()) messageDialog.dismiss();
        View content = LayoutInflater.from(this).inflate(R.layout.dialog_fp_info, null, false);
        ((TextView) content.findViewById(R.id.tv_info_title)).setText(R.string.fingerprint_info_title);
        ((TextView) content.findViewById(R.id.tv_info_message)).setText(message);
        // Cancelable on outside touch, so a tap closes it early; otherwise step 20 is posted after
        // 1400 ms.
        messageDialog = createDialog(content, true);
        messageDialog.show();
        sizeDialog(messageDialog);
        if (!keepOpen) mainHandler.postDelayed(new DeviceStepRunnable(this, 20), 1400L);
    }

    public final void showInfoDialog(String message) {
        if (isFinishedOrDead()) return;
        if (infoDialog != null && infoDialog.isShowing()) infoDialog.dismiss();
        View content = LayoutInflater.from(this).inflate(R.layout.dialog_fp_info, null, false);
        ((TextView) content.findViewById(R.id.tv_info_title)).setText(R.string.fingerprint_info_title);
        ((TextView) content.findViewById(R.id.tv_info_message)).setText(message);
        // The OK button is added only when the layout's root is a LinearLayout: 30 dp tall with an
        // 18 dp top margin, handled as click kind 6.
        if (content instanceof LinearLayout) {
            TextView ok = createButton(getString(R.string.dialog_ok));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(30));
            params.setMargins(0, dp(18), 0, 0);
            ((LinearLayout) content).addView(ok, params);
            ok.setOnClickListener(new DialogClickListener(this, 6));
        }
        // Not closable by touching outside; it stays open until OK or another close.
        infoDialog = createDialog(content, false);
        infoDialog.show();
        sizeDialog(infoDialog);
    }

    public final Dialog createDialog(View content, boolean cancelable) {
        Dialog dialog = new Dialog(this);
        // The title bar is removed and the window made transparent so the layout's own background
        // shows; ADJUST_RESIZE lets the keyboard shrink the window for the password fields.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        // Only touch-outside cancel is set here; callers that must not close on the back key call
        // setCancelable(false) themselves.
        dialog.setCanceledOnTouchOutside(cancelable);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        return dialog;
    }

    public final void sizeDialog(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) return;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int minWidth = getResources().getDimensionPixelSize(R.dimen.fp_dialog_min_width);
        int maxWidth = getResources().getDimensionPixelSize(R.dimen.fp_dialog_max_width);
        int sideMargin = getResources().getDimensionPixelSize(R.dimen.fp_dialog_side_margin);
        // Example: a 1080 px screen with a 96 px side margin gives 984, raised to at least the
        // minimum and cut to the maximum, so with a 900 px maximum the dialog is 900 px wide.
        // Height follows the content.
        int width = Math.min(maxWidth, Math.max(minWidth, screenWidth - sideMargin));
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public final TextView createButton(String text) {
        TextView button = new TextView(this);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(16);
        button.setGravity(Gravity.CENTER);
        button.setTypeface(null, Typeface.BOLD);
        button.setBackgroundResource(R.drawable.bg_fp_small_button_blue);
        button.setClickable(true);
        button.setFocusable(true);
        return button;
    }

    public final int dp(int value) {
        // Example: density 2.75 turns 30 into 82.5, rounded to 83 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    // ---------------------------------------------------------------------------------------
    // Static helpers

    /** Only the transport is judged; callers test pErr and cRet themselves. */
    public static boolean isSuccess(CardInfo result) {
        // A result with transport 0 counts as success even when pErr or cRet report an error.
        return result != null && result.transport == 0;
    }

    public static boolean containsAny(String text, String... keys) {
        // Returns at the first key found; with no keys the result is false.
        for (String key : keys) {
            if (text.contains(key)) return true;
        }
        return false;
    }

    public static String describeCard(CardInfo result) {
        if (result == null) return "null";
        // pErr and cRet print as four hex digits and the tag as eight: cRet 0xFC prints as 0x00FC.
        // A negative value prints all eight digits of its 32-bit form.
        return "transport=" + result.transport
                + ", pErr=0x" + String.format("%04X", result.status)
                + ", cRet=0x" + String.format("%04X", result.code)
                + ", tag=0x" + String.format("%08X", result.tag);
    }

    public static String describeCswInfo(CapacityInfo result) {
        if (result == null) return "null";
        return "transport=" + result.transport
                + ", lastLba=" + result.lastLba
                + ", blockSize=" + result.blockSize
                + ", totalBytes=" + result.totalBytes
                + ", cswStatus=0x" + String.format("%04X", result.cswStatus)
                + ", cswError=0x" + String.format("%04X", result.cswError)
                + ", tag=0x" + String.format("%08X", result.tag);
    }

    public static String describeDevice(UsbDevice device) {
        if (device == null) return "null";
        // Vendor and product ids print without padding: 0x0483 prints as 0x483.
        return "name=" + device.getDeviceName()
                + ", vid=0x" + Integer.toHexString(device.getVendorId())
                + ", pid=0x" + Integer.toHexString(device.getProductId());
    }

    /** As EncryptedSettingsActivity.extractAfter. */
    public static String extractValue(String text, String key) {
        return EncryptedSettingsActivity.extractAfter(text, key);
    }

    public static String formatElapsed(long startedAt) {
        return EncryptedSettingsActivity.elapsedSeconds(startedAt);
    }

    public static String hex16(int value) {
        return EncryptedSettingsActivity.formatHex16(value);
    }
}
