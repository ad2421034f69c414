/*
 * A settings screen for card decryption and factory restore. Blocking card work runs one task at a
 * time on a single worker thread, and every UI change is posted back through a main-looper
 * handler. Shared flags (passwordSubmitted, decrypting, formatRunning, flowFinished, destroyed)
 * decide which dialogs may appear and whether back may leave. A preflight task is queued at
 * creation and again after each failed attempt. A valid six-digit password is handed to the
 * worker, and readCapacityWithRetry reads capacity, formats the card and reports through posted
 * runnables until finishFlow ends the run. onDestroy and returnToMainScreen tear down the handler,
 * dialogs, receiver and card session.
 */
package com.example.test.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.window.OnBackInvokedDispatcher;

import androidx.fragment.app.FragmentActivity;

import com.example.test.tools.FingerprintUsbDriver;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.zoiot.app.R;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.BackHandler;
import unnamed.BackInvokedCallback;
import unnamed.BackgroundTask;
import unnamed.BotStatus;
import unnamed.ButtonClickListener;
import unnamed.CapacityInfo;
import unnamed.CardInfo;
import unnamed.DelayedAction;
import unnamed.DeviceLog;
import unnamed.DialogShowListener;
import unnamed.DispatchTask;
import unnamed.EpaperUsbDriver;
import unnamed.FlowResultRunnable;
import unnamed.FormatResult;
import unnamed.KeyDismissListener;
import unnamed.ProfileTask;
import unnamed.ProgressTickRunnable;
import unnamed.QueryBindingRunnable;
import unnamed.RestoreClickListener;
import unnamed.SettingsCommandListener;
import unnamed.UiActionRunnable;
import unnamed.UsbPermissionReceiver;
import unnamed.WindowInsetsHelper;

public class EncryptedSettingsActivity extends FragmentActivity {
    public static final int NO_ERROR_CODE = 0;
    /**
     * Bound to the main looper, so runnables posted from the worker touch views on the UI thread.
     * onDestroy and returnToMainScreen drop every pending post with
     * removeCallbacksAndMessages(null).
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread runs tasks one after another in submission order, so preflight, password
     * dispatch and format work never overlap. onDestroy calls shutdownNow, which interrupts the
     * running task and drops queued ones.
     */
    public final ExecutorService workerExecutor = Executors.newSingleThreadExecutor();
    /**
     * Created in onCreate. Its persistent session is force-closed before each capacity retry,
     * before the restore notice and on destroy.
     */
    public FingerprintUsbDriver cardSession;
    public DeviceLog logger;
    public BackInvokedCallback backCallback;

    /**
     * Guards registerReceiver and unregisterReceiver so the detach receiver is registered once and
     * unregistered at most once.
     */
    public boolean receiverRegistered = false;
    /**
     * Set once by returnToMainScreen. It makes that method run only once and makes isFlowStopped
     * report true from then on.
     */
    public boolean flowFinished = false;
    public boolean destroyed = false;
    public boolean progressShown = false;
    /**
     * Becomes true when a valid password is dispatched. While true, further submissions, the
     * restore notice and the confirm dialog are blocked. clearInputState and returnToMainScreen
     * clear it.
     */
    public boolean passwordSubmitted = false;
    /**
     * cancelVerification acts only while verifying is true and verifyCancelled is still false, so
     * a second cancel request does nothing.
     */
    public boolean verifying = false;
    public boolean verifyCancelled = false;
    /**
     * While decrypting or formatRunning is true, handleBackPress shows a notice instead of
     * finishing. showRetryFormatDialog clears decrypting.
     */
    public boolean decrypting = false;
    public boolean formatRunning = false;
    /**
     * Passed as the source argument of every logger.write call made by logMessage.
     */
    public String logSource = "none";
    /**
     * Zero or below means no start was recorded, and totalElapsed then reports "0.000".
     */
    public long startTime = 0L;
    /**
     * Raised before each format run and reported as formatAttempts by finishFlow.
     */
    public int attemptCount = 0;
    public int retryCount = 0;

    public Dialog restoreNoticeDialog;
    public Dialog waitDialog;
    public Dialog verifyDialog;
    public Dialog noticeDialog;
    public Dialog confirmDecryptDialog;
    public Dialog noValidCardDialog;
    public Dialog progressDialog;
    public Dialog retryDialog;
    public Dialog infoDialog;
    public Dialog clearConfirmDialog;
    public TextView debugLogView;
    public TextView progressPercentText;
    /**
     * Only rises through updateProgress. showProgressDialog is the one place that resets it, to 3.
     */
    public int progressValue = 0;
    /**
     * Removed before every repost in showProgressDialog so that only one tick chain runs.
     * finishFlow and showRetryFormatDialog remove it as well.
     */
    public final ProgressTickRunnable progressRunnable = new ProgressTickRunnable(5,this);
    public DelayedAction verifyTask;
    /**
     * Registered in onCreate for USB detach broadcasts and unregistered in onDestroy.
     */
    public final UsbPermissionReceiver usbDetachReceiver = new UsbPermissionReceiver(5,this);


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fp_settings);

        // The debug log view is hidden at creation, and logMessage keeps it hidden.
        WindowInsetsHelper.applyInsets(findViewById(R.id.headerFpSettings));
        debugLogView = findViewById(R.id.tvSettingsCardDebugLog);
        if (debugLogView != null) debugLogView.setVisibility(View.GONE);

        logger = DeviceLog.getInstance(this);
        // The same kind of listener goes to the constructor and to feedbackListener. onDestroy
        // nulls only the field, before closing the session.
        cardSession = new FingerprintUsbDriver(this, new SettingsCommandListener(this));
        cardSession.feedbackListener = new SettingsCommandListener(this);
        // Queued on the worker at once, ahead of any task a later button press adds.
        submitPreflightTask();

        // 拦截返回事件（Android 13+ 同时注册 OnBackInvokedCallback）
        getOnBackPressedDispatcher().addCallback(this, new BackHandler(this,2));
        // On API 33+ the platform back callback is registered as well. The null check stops a
        // second registration.
        if (Build.VERSION.SDK_INT >= 33 && backCallback == null) {
            backCallback = new BackInvokedCallback(2,this);
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, backCallback);
        }

        // 监听USB断开
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            // On API 33+ the receiver is registered as not exported, so other apps cannot send it
            // broadcasts while system broadcasts such as USB detach still arrive.
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(usbDetachReceiver, filter, RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(usbDetachReceiver, filter);
            }
            receiverRegistered = true;
        }

        // Each ButtonClickListener carries a selector number that picks which action it runs on
        // this activity.
        findViewById(R.id.btnBackFpSettings).setOnClickListener(new ButtonClickListener(this, 9));
        findViewById(R.id.btnRestoreFactory).setOnClickListener(new ButtonClickListener(this, 12));

        View divider = findViewById(R.id.dividerCardDecrypt);
        View cardDecrypt = findViewById(R.id.btnCardDecrypt);
        // The card-decrypt row shows only when the stored device model is 3. A missing key reads
        // as 0, which hides the row.
        boolean showCardDecrypt = getSharedPreferences("usb_route_prefs", MODE_PRIVATE)
                .getInt("current_device_model", 0) == 3;
        divider.setVisibility(showCardDecrypt ? View.VISIBLE : View.GONE);
        cardDecrypt.setVisibility(showCardDecrypt ? View.VISIBLE : View.GONE);

        // The click listener is attached even when the row is hidden.
        cardDecrypt.setOnClickListener(new ButtonClickListener(this, 2));
    }

    @Override
    public final void onDestroy() {
        // Set first, so isFlowStopped is already true for any callback that still runs during
        // teardown.
        destroyed = true;
        if (Build.VERSION.SDK_INT >= 33 && backCallback != null) {
            getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backCallback);
            backCallback = null;
        }
        if (receiverRegistered) {
            // An exception from unregistering is swallowed, and the flag is reset either way.
            try {
                unregisterReceiver(usbDetachReceiver);
            } catch (Exception ignored) {
            }
            receiverRegistered = false;
        }
        // Pending posts are dropped before the dialogs are dismissed, so no queued runnable can
        // reopen one afterwards.
        mainHandler.removeCallbacksAndMessages(null);
        if (restoreNoticeDialog != null) restoreNoticeDialog.dismiss();
        if (waitDialog != null) waitDialog.dismiss();
        if (noticeDialog != null) noticeDialog.dismiss();
        if (confirmDecryptDialog != null) confirmDecryptDialog.dismiss();
        if (noValidCardDialog != null) noValidCardDialog.dismiss();
        if (progressDialog != null) progressDialog.dismiss();
        if (retryDialog != null) retryDialog.dismiss();
        if (verifyDialog != null) verifyDialog.dismiss();
        if (infoDialog != null) infoDialog.dismiss();
        // The listener is detached first, and then the persistent session is force-closed with the
        // reason "dispose".
        if (cardSession != null) {
            cardSession.feedbackListener = null;
            cardSession.forceClosePersistentSession("dispose");
        }
        // Runs after the card session is closed, and interrupts whatever the worker is still
        // doing.
        workerExecutor.shutdownNow();
        super.onDestroy();
    }


    public final void submitWorkerTask() {
        // Queued behind any worker task already waiting, so it runs only after that task ends.
        workerExecutor.execute(new DelayedAction(this,7));
    }


    /**
     * Marks the cancel locally and on the card session, drops the pending verify task and hides
     * the verify dialog if it is showing.
     */
    public final void cancelVerification() {
        if (!verifying || verifyCancelled) return;
        verifyCancelled = true;
        verifyTask = null;
        cardSession.verifyCancelled = true;
        cardSession.log("VerifyFinger cancel requested by user");
        if (verifyDialog != null && verifyDialog.isShowing()) verifyDialog.dismiss();
    }

    /**
     * Called when the password dialog opens: no password is pending, so OK may submit again.
     */
    public final void clearInputState() {
        passwordSubmitted = false;
    }

    public final void submitPreflightTask() {
        // Also queued from showRetryFormatDialog and handleDecryptResult, so each failed attempt
        // refreshes the preflight state.
        workerExecutor.execute(new DelayedAction(this,4));
    }

    // Reads the card capacity (up to 5 attempts), then formats the card with the reported last LBA.
    public final void readCapacityWithRetry(String stage, long startDelayMs) {
        // Must run on the worker, since it sleeps and makes blocking card calls. All UI work goes
        // out through mainHandler.
        if (startDelayMs > 0L) {
            logMessage("READ CAPACITY wait " + startDelayMs + "ms before first attempt, reason=" + stage);
            SystemClock.sleep(startDelayMs);
        }

        CapacityInfo result = null;
        // Stops at the first success. After each failure except the fifth, the session is
        // force-closed and the thread sleeps 220 ms. If attempt 3 succeeds there were two
        // refreshes. If all five fail there are four refreshes, 880 ms of sleep in total.
        for (int attempt = 1; attempt <= 5; attempt++) {
            logMessage("READ CAPACITY attempt " + attempt + "/5, reason=" + stage);
            long started = SystemClock.elapsedRealtime();
            result = cardSession.readCapacity();
            // The CSW status and error are padded to 4 hex digits and the tag to 8. Cost is given
            // in seconds with three decimals.
            logMessage("READ CAPACITY attempt " + attempt + " cost=" + elapsedSeconds(started)
                    + "s result: transport=" + result.transport
                    + ", lastLba=" + result.lastLba
                    + ", blockSize=" + result.blockSize
                    + ", totalBytes=" + result.totalBytes
                    + ", cswStatus=0x" + String.format("%04X", result.cswStatus)
                    + ", cswError=0x" + String.format("%04X", result.cswError)
                    + ", tag=0x" + String.format("%08X", result.tag));
            if (result.isSuccess()) {
                break;
            }
            if (attempt < 5) {
                logMessage("READ CAPACITY refresh session before retry, reason=" + stage);
                cardSession.forceClosePersistentSession("EncryptedSettingsActivity read capacity retry: " + stage);
                SystemClock.sleep(220L);
            }
        }

        CapacityInfo capacity = result;
        if (capacity == null || !capacity.isSuccess()) {
            // When every read fails, a failure action is posted and formatting is skipped, so
            // attemptCount is not raised.
            mainHandler.post(new DelayedAction(this,18));
            return;
        }

        // The main handler runs posts in FIFO order, so the capacity update, action 0 and the
        // format-start notice all run before any format result posted below.
        mainHandler.post(new BackgroundTask(14,this,capacity));
        mainHandler.post(new DelayedAction(this,0));
        // The count is captured in formatAttempt, so runnables posted for this run carry this
        // run's number even if the count changes later.
        attemptCount++;
        int formatAttempt = attemptCount;
        long formatStarted = SystemClock.elapsedRealtime();
        mainHandler.post(new UiActionRunnable(
                formatAttempt,6,this,capacity));
        // Blocks the worker for the whole format, passing the reported last LBA as it stands.
        FormatResult formatResult = cardSession.nativeFormat(capacity.lastLba, new SettingsCommandListener(this));
        if (!formatResult.success) {
            // On failure the same error message goes to two runnables, and the method returns
            // before any success post.
            mainHandler.post(new QueryBindingRunnable(this,formatAttempt,formatStarted,formatResult.errorMessage,3));
            mainHandler.post(new ProfileTask(this,formatResult.errorMessage,0));
            return;
        }
        // On success the full FormatResult is posted, followed by action 1.
        mainHandler.post(new QueryBindingRunnable(this,formatAttempt,formatStarted,formatResult,4));
        mainHandler.post(new DelayedAction(this,1));
    }

    /**
     * Logs the outcome, stops progress ticks and posts the result. Success forces 100% and delays
     * the result by 250 ms. Failure keeps the current value, since updateProgress never lowers it,
     * and posts at once. For example, a failure at 47% stays at 47%.
     */
    public final void finishFlow(String message, boolean success) {
        logMessage(String.format(Locale.US,
                "%s totalCost=%ss, formatAttempts=%d, message=%s",
                success ? "FLOW_SUCCEEDED" : "FLOW_FAILED",
                totalElapsed(), attemptCount, message));
        mainHandler.removeCallbacks(progressRunnable);
        updateProgress(success ? 100 : progressValue);
        mainHandler.postDelayed(new FlowResultRunnable(this,success,message,1), success ? 250L : 0L);
    }

    /**
     * Combines the activity's own flags with the platform's finishing and destroyed states. The
     * dialog methods check it so nothing shows on a closing screen.
     */
    public final boolean isFlowStopped() {
        return destroyed || flowFinished || isFinishing() || isDestroyed();
    }

    public final void handleBackPress() {
        // Leaving is refused while decryption or formatting runs. A short notice is shown instead.
        if (decrypting || formatRunning) {
            showTransientInfo(getString(R.string.card_decrypting));
            return;
        }
        finish();
    }

    /**
     * Runs only once. It clears the work flags, sets destroyed so later posts see the flow as
     * stopped, and drops all pending posts before closing dialogs.
     */
    public final void returnToMainScreen() {
        if (flowFinished) return;
        flowFinished = true;
        destroyed = true;
        passwordSubmitted = false;
        decrypting = false;
        formatRunning = false;
        mainHandler.removeCallbacksAndMessages(null);
        if (confirmDecryptDialog != null) confirmDecryptDialog.dismiss();
        if (noValidCardDialog != null) noValidCardDialog.dismiss();
        if (progressDialog != null) progressDialog.dismiss();
        if (retryDialog != null) retryDialog.dismiss();
        // Resetting the model to 0 hides the card-decrypt row the next time this screen is
        // created. The verified-device entry is removed as well.
        getSharedPreferences("usb_route_prefs", MODE_PRIVATE).edit()
                .putInt("current_device_model", 0)
                .remove("fingerprint_access_verified_device")
                .apply();
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP together with SINGLE_TOP removes activities above an existing MainActivity and
        // reuses that instance instead of creating another.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * A negative difference is clamped to zero. Locale.US keeps a dot as the decimal separator. A
     * start 1500 ms ago gives "1.500".
     */
    public static String elapsedSeconds(long startedAt) {
        double seconds = Math.max(0L, SystemClock.elapsedRealtime() - startedAt) / 1000.0;
        return String.format(Locale.US, "%.3f", seconds);
    }

    public final String totalElapsed() {
        if (startTime <= 0L) return "0.000";
        return elapsedSeconds(startTime);
    }

    /**
     * Writes under the tag "CardDecryption" when a logger exists. The debug view is only kept
     * hidden.
     */
    public final void logMessage(String message) {
        if (logger != null) {
            logger.write("CardDecryption", logSource, message);
        }
        if (debugLogView != null) {
            // The debug log view always stays hidden.
            debugLogView.setVisibility(View.GONE);
        }
    }

    public final void showRestoreNotice(String reason) {
        // The session is closed even when the checks below stop the dialog from showing.
        cardSession.forceClosePersistentSession("factory reset precheck requires password: " + reason);
        if (isFinishing() || isDestroyed() || passwordSubmitted) return;
        View content = LayoutInflater.from(this).inflate(R.layout.dialog_fp_restore_notice, null, false);
        TextView confirmButton = content.findViewById(R.id.btn_restore_notice_ok);
        TextView cancelButton = content.findViewById(R.id.btn_restore_notice_cancel);

        // The dialog is not cancelled by an outside touch. Like every dialog here, it is sized
        // after show().
        restoreNoticeDialog = createCenteredDialog(content, false);
        restoreNoticeDialog.setOnShowListener(new DialogShowListener(this,0));
        cancelButton.setOnClickListener(new ButtonClickListener(this, 3));
        confirmButton.setOnClickListener(new ButtonClickListener(this, 4));
        restoreNoticeDialog.show();
        sizeDialogWindow(restoreNoticeDialog);
    }

    public final void showProgressDialog() {
        View content = LayoutInflater.from(this).inflate(R.layout.dialog_card_encrypt_progress, null, false);
        // The first TextView that is not the percent label is taken as the title.
        TextView title = findFirstTextView(content);
        if (title != null) title.setText(R.string.card_decrypting);
        progressPercentText = content.findViewById(R.id.cardProgressPercent);
        CircularProgressIndicator progressRing = content.findViewById(R.id.cardProgressRing);
        progressRing.setIndeterminate(false);
        progressRing.setMax(100);
        // The ring is stored as the tag of the percent label, so updateProgress can reach it
        // through progressPercentText alone.
        progressPercentText.setTag(progressRing);
        progressDialog = createCenteredDialog(content, false);
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new KeyDismissListener(this,1));
        progressDialog.show();
        // Assigned directly because updateProgress never lowers the value. Without this line a new
        // run would start at the old run's percentage.
        progressValue = 3;
        updateProgress(progressValue);
        mainHandler.removeCallbacks(progressRunnable);
        // Any older tick chain is removed first, so only one chain drives the ring.
        mainHandler.post(progressRunnable);
    }

    /**
     * Clamps to 0–100 and never goes down. With the current value at 40, passing 25 leaves 40 and
     * passing 130 gives 100. The value is recorded even when no progress view exists yet.
     */
    public final void updateProgress(int value) {
        int safeValue = Math.max(0, Math.min(100, value));
        progressValue = Math.max(progressValue, safeValue);
        if (progressPercentText == null) return;
        Object progressRing = progressPercentText.getTag();
        if (progressRing instanceof CircularProgressIndicator) {
            ((CircularProgressIndicator) progressRing).setProgress(progressValue);
        }
        progressPercentText.setText(progressValue + "%");
    }

    /**
     * One of several confirmations, with step shown as step/3. It is blocked while the flow is
     * stopped, a password is pending or decryption is running. A dialog that is already showing is
     * replaced.
     */
    public final void showConfirmDecryptDialog(int step) {
        if (isFlowStopped() || passwordSubmitted || decrypting) return;
        logMessage("confirm decrypt " + step + "/3");
        if (confirmDecryptDialog != null && confirmDecryptDialog.isShowing()) {
            confirmDecryptDialog.dismiss();
        }
        FrameLayout root = new FrameLayout(this);
        root.setClipChildren(false);
        root.setClipToPadding(false);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dp(12), dp(36), dp(12), dp(14));
        content.setBackgroundResource(R.drawable.bg_card_encrypt_dialog);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The card starts 35 dp down, half of the 70 dp badge pinned top-center, so the badge
        // overlaps the card's top edge. Clipping is turned off on the root.
        contentParams.setMargins(0, dp(35), 0, 0);
        root.addView(content, contentParams);

        ImageView badge = new ImageView(this);
        badge.setImageResource(R.drawable.fp_setting_card_decrypt);
        badge.setScaleType(ImageView.ScaleType.FIT_CENTER);
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(dp(70), dp(70));
        badgeParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        root.addView(badge, badgeParams);

        TextView title = new TextView(this);
        title.setText(R.string.card_decrypt_title);
        title.setTextColor(Color.BLACK);
        title.setTextSize(22);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(null, Typeface.BOLD);
        content.addView(title, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView message = new TextView(this);
        message.setText(R.string.card_decrypt_warning);
        message.setTextColor(Color.rgb(70, 70, 70));
        message.setTextSize(16);
        message.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageParams.setMargins(0, dp(12), 0, dp(22));
        content.addView(message, messageParams);

        TextView confirm = createActionButton(getString(R.string.card_decrypt_confirm_step, step));
        TextView cancel = createActionButton(getString(R.string.card_decrypt_cancel));
        content.addView(confirm);
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(30));
        cancelParams.setMargins(0, dp(8), 0, 0);
        content.addView(cancel, cancelParams);

        confirmDecryptDialog = createCenteredDialog(root, false);
        confirmDecryptDialog.setOnShowListener(new DialogShowListener(this,1));
        // The confirm listener carries the current step, so it knows which confirmation was
        // accepted.
        confirm.setOnClickListener(new RestoreClickListener(this, step, 1));
        cancel.setOnClickListener(new ButtonClickListener(this, 8));
        confirmDecryptDialog.show();
        sizeDialogWindow(confirmDecryptDialog);
    }

    public final void showNoValidCardDialog() {
        if (isFlowStopped()) return;
        if (noValidCardDialog != null && noValidCardDialog.isShowing()) noValidCardDialog.dismiss();
        View content = LayoutInflater.from(this).inflate(R.layout.dialog_fp_info, null, false);
        TextView title = content.findViewById(R.id.tv_info_title);
        TextView message = content.findViewById(R.id.tv_info_message);
        title.setText(R.string.fingerprint_info_title);
        message.setText(R.string.card_decrypt_no_valid_card);
        // The OK button and the dialog are created only when the inflated root is a LinearLayout.
        // Otherwise nothing is shown.
        if (content instanceof LinearLayout) {
            TextView button = createActionButton(getString(R.string.dialog_ok));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(30));
            params.setMargins(0, dp(18), 0, 0);
            ((LinearLayout) content).addView(button, params);
            noValidCardDialog = createCenteredDialog(content, false);
            // Not cancelable, so only the OK button closes it.
            noValidCardDialog.setCancelable(false);
            button.setOnClickListener(new ButtonClickListener(this, 6));
            noValidCardDialog.show();
            sizeDialogWindow(noValidCardDialog);
        }
    }

    /**
     * Cancelable by an outside touch and without buttons. A delayed action is posted for 1400 ms
     * later. It shares infoDialog with showInfoDialog, so either one replaces the other.
     */
    public final void showTransientInfo(String message) {
        if (isFlowStopped()) return;
        if (infoDialog != null && infoDialog.isShowing()) infoDialog.dismiss();
        View content = LayoutInflater.from(this).inflate(R.layout.dialog_fp_info, null, false);
        TextView title = content.findViewById(R.id.tv_info_title);
        TextView text = content.findViewById(R.id.tv_info_message);
        title.setText(R.string.fingerprint_info_title);
        text.setText(message);
        infoDialog = createCenteredDialog(content, true);
        infoDialog.show();
        sizeDialogWindow(infoDialog);
        mainHandler.postDelayed(new DelayedAction(this,6), 1400L);
    }

    public final void showInfoDialog(String message) {
        if (isFlowStopped()) return;
        if (infoDialog != null && infoDialog.isShowing()) infoDialog.dismiss();
        View content = LayoutInflater.from(this).inflate(R.layout.dialog_fp_info, null, false);
        TextView title = content.findViewById(R.id.tv_info_title);
        TextView text = content.findViewById(R.id.tv_info_message);
        title.setText(R.string.fingerprint_info_title);
        text.setText(message);
        // As in showNoValidCardDialog, the dialog appears only when the root is a LinearLayout. An
        // outside touch does not close it.
        if (content instanceof LinearLayout) {
            TextView ok = createActionButton(getString(R.string.dialog_ok));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(30));
            params.setMargins(0, dp(18), 0, 0);
            ((LinearLayout) content).addView(ok, params);
            infoDialog = createCenteredDialog(content, false);
            ok.setOnClickListener(new ButtonClickListener(this, 10));
            infoDialog.show();
            sizeDialogWindow(infoDialog);
        }
    }

    public final void showRetryFormatDialog(String message) {
        // Ticks stop before the stopped check, so progress halts even when the flow has already
        // ended.
        mainHandler.removeCallbacks(progressRunnable);
        if (isFlowStopped()) return;
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        // Clearing decrypting lets back leave again. A fresh preflight is queued before the retry
        // dialog is built.
        decrypting = false;
        submitPreflightTask();
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dp(22), dp(22), dp(22), dp(18));
        content.setBackgroundResource(R.drawable.bg_card_encrypt_dialog);
        TextView title = new TextView(this);
        title.setText(R.string.card_decrypt_title);
        title.setTextColor(Color.BLACK);
        title.setTextSize(24);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(null, Typeface.BOLD);
        content.addView(title, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView text = new TextView(this);
        text.setText(getString(R.string.card_decrypt_format_failed_retry, message));
        text.setTextColor(Color.rgb(70, 70, 70));
        text.setTextSize(16);
        text.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.setMargins(0, dp(16), 0, dp(22));
        content.addView(text, textParams);
        TextView retry = createActionButton(getString(R.string.card_decrypt_retry_format));
        TextView cancel = createActionButton(getString(R.string.card_decrypt_cancel));
        content.addView(retry);
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(30));
        cancelParams.setMargins(0, dp(8), 0, 0);
        content.addView(cancel, cancelParams);
        retryDialog = createCenteredDialog(content, false);
        // Selectors 0 and 1 pick the retry and cancel actions.
        retry.setOnClickListener(new ButtonClickListener(this, 0));
        cancel.setOnClickListener(new ButtonClickListener(this, 1));
        retryDialog.show();
        sizeDialogWindow(retryDialog);
    }

    /**
     * The transparent window background lets the content's own drawable set the shape.
     * ADJUST_NOTHING keeps the dialog still when the keyboard opens. The cancelable flag controls
     * only outside touches.
     */
    public final Dialog createCenteredDialog(View content, boolean cancelable) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(cancelable);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
        return dialog;
    }

    public final void sizeDialogWindow(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) return;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int minWidth = getResources().getDimensionPixelSize(R.dimen.fp_dialog_min_width);
        int maxWidth = getResources().getDimensionPixelSize(R.dimen.fp_dialog_max_width);
        int sideMargin = getResources().getDimensionPixelSize(R.dimen.fp_dialog_side_margin);
        // The width is the screen width minus the side margin, clamped to [min, max]. With a 1080
        // px screen, 120 px margin and a 600–800 px range, 960 is cut to 800. If min were above
        // max, max would win.
        int width = Math.min(maxWidth, Math.max(minWidth, screenWidth - sideMargin));
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * A full-width, 30 dp white bold label. Callers that need margins pass their own layout params
     * to addView.
     */
    public final TextView createActionButton(String text) {
        TextView button = new TextView(this);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(16);
        button.setGravity(Gravity.CENTER);
        button.setTypeface(null, Typeface.BOLD);
        button.setBackgroundResource(R.drawable.bg_fp_small_button_blue);
        button.setClickable(true);
        button.setFocusable(true);
        button.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(30)));
        return button;
    }

    /**
     * A depth-first, pre-order search that skips the percent label. It returns null for a
     * non-group view or when no other TextView exists.
     */
    public static TextView findFirstTextView(View view) {
        if (!(view instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && child.getId() != R.id.cardProgressPercent) {
                return (TextView) child;
            }
            TextView nested = findFirstTextView(child);
            if (nested != null) return nested;
        }
        return null;
    }

    public final int dp(int value) {
        // Rounds to the nearest pixel. At density 2.75, dp(12) gives 33.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Returns the name of the first attached device that passes isTypeBDevice, or null. If several
     * match, which one is returned follows the map's iteration order.
     */
    public final String findUsbDeviceName() {
        UsbManager usbManager = (UsbManager) getSystemService(USB_SERVICE);
        if (usbManager == null) return null;
        Map<String, UsbDevice> devices = usbManager.getDeviceList();
        for (UsbDevice device : devices.values()) {
            if (EpaperUsbDriver.isTypeBDevice(device)) {
                return device.getDeviceName();
            }
        }
        return null;
    }

    /**
     * True as soon as any attached device passes isKnownDevice. False when there is no USB
     * service.
     */
    public final boolean hasUsbCardDevice() {
        UsbManager usbManager = (UsbManager) getSystemService(USB_SERVICE);
        if (usbManager == null) return false;
        Map<String, UsbDevice> devices = usbManager.getDeviceList();
        for (UsbDevice device : devices.values()) {
            if (EpaperUsbDriver.isKnownDevice(device)) {
                return true;
            }
        }
        return false;
    }

    public final void handleDecryptResult(int code) {
        // A preflight is queued before the result is reported, whatever the code.
        submitPreflightTask();
        if (code == 1) {
            showTransientInfo(getString(R.string.card_decrypt_already_decrypted));
        } else if (code == 2) {
            showTransientInfo(getString(R.string.card_decrypt_needs_reformat));
        } else if (code == 252) {
            showNoValidCardDialog();
        } else {
            // Any code not matched above is logged in hex, with 250 showing as cRet=0xFA, and the
            // generic failure dialog is shown.
            logMessage(String.format(Locale.US,
                    "FLOW_FAILED stage=EA totalCost=%ss, cRet=0x%02X", totalElapsed(), code));
            showInfoDialog(getString(R.string.card_decrypt_failed));
        }
    }

    /**
     * Checked in order: a null result, then a non-zero transport code (inserted into the message),
     * then pErr, and last the cRet value.
     */
    public final String messageForTransportResult(CardInfo result) {
        if (result == null) return getString(R.string.card_decrypt_failed);
        if (result.transport != 0) {
            return getString(R.string.card_decrypt_transport_failed, result.transport);
        }
        if (result.pErr != 0) {
            return getString(R.string.card_decrypt_failed);
        }
        switch (result.cRet) {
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
                return getString(R.string.card_decrypt_failed);
        }
    }

    public final void submitPassword(EditText input) {
        if (passwordSubmitted) return;
        String password = input.getText() == null ? "" : input.getText().toString();
        // Exactly six digits are required. "12345" and "12a456" are rejected, and so is empty or
        // null text.
        if (!password.matches("\\d{6}")) {
            showTransientInfo(getString(R.string.fingerprint_password_invalid));
            return;
        }
        if (passwordSubmitted) return;
        // The flag is set on the UI thread before the worker task is queued, so repeated taps are
        // dropped until clearInputState resets it.
        passwordSubmitted = true;
        workerExecutor.execute(new DispatchTask(this, password, input, 7));
    }

    public static String formatHex16(int value) {
        // Keeps only the low 16 bits, so -1 prints as "0xFFFF" and 0x12345 as "0x2345".
        return String.format("0x%04X", value & 0xFFFF);
    }

    /**
     * Gives a one-line summary for logs. pErr and cRet are padded to 4 hex digits and the tag to
     * 8.
     */
    public static String describeTransportResult(CardInfo result) {
        if (result == null) return "null";
        return "transport=" + result.transport
                + ", pErr=0x" + String.format("%04X", result.pErr)
                + ", cRet=0x" + String.format("%04X", result.cRet)
                + ", tag=0x" + String.format("%08X", result.tag);
    }

    public static String describeUsbDevice(EncryptedSettingsActivity activity, UsbDevice device) {
        if (device == null) return "null";
        // Vendor and product ids are printed in lowercase hex without padding. Vendor 0x0483
        // prints as "0x483".
        return "name=" + device.getDeviceName()
                + ", vid=0x" + Integer.toHexString(device.getVendorId())
                + ", pid=0x" + Integer.toHexString(device.getProductId());
    }

    public static String describeStatusResult(BotStatus result) {
        // A negative raw or BOT status prints as "n/a". Other values go through formatHex16.
        return "transport=" + result.transport
                + ", rawStatus=" + (result.rawStatus < 0 ? "n/a" : formatHex16(result.rawStatus))
                + ", botStatus=" + (result.botStatus < 0 ? "n/a" : formatHex16(result.botStatus))
                + ", locked=" + result.locked
                + ", ready=" + result.ready
                + ", tag=0x" + String.format(Locale.US, "%08X", result.tag);
    }

    public static void setPasswordVisible(EditText input, ImageButton button, boolean visible) {
        // The caret position is read before the input type changes and restored afterwards,
        // clamped to 0..length.
        int start = input.getSelectionStart();
        int type = InputType.TYPE_CLASS_NUMBER;
        if (!visible) {
            type |= InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        }
        input.setInputType(type);
        button.setImageResource(visible ? R.drawable.fp_eye_show : R.drawable.fp_eye_hide);
        input.setSelection(Math.max(0, Math.min(start, input.length())));
    }

    /**
     * Returns the key together with its value, from the key up to the next comma at or after the
     * key, or else the next space after the key, or else the end. The result is trimmed and cut to
     * 33 characters plus "..." when longer than 36. A missing key gives key + "?". From
     * "transport=0, cRet=0x02 done" with key "cRet=", the result is "cRet=0x02".
     */
    public static String extractAfter(String text, String key) {
        int index = text.indexOf(key);
        if (index < 0) return key + "?";
        int end = text.indexOf(',', index);
        if (end < 0) end = text.indexOf(' ', index + key.length());
        if (end < 0) end = text.length();
        String value = text.substring(index, end).trim();
        if (value.length() > 36) return value.substring(0, 33) + "...";
        return value;
    }
}
