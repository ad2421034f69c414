/*
 * Runs one of several steps for EncryptedDeviceActivity, chosen by an integer code, and shares
 * that activity's dialogs, flags and fingerprintController with the rest of the screen. The USB
 * cases 0, 4 and 5 call the driver directly and report their outcome by posting another runnable
 * to mainHandler instead of touching views. The other cases work on dialogs and intents directly;
 * cases 2 and 3 and the default case first check that the activity is still alive. Case 3 walks a
 * chain of file-manager launches ordered by vendor and calls onFileManagerLaunched only when one
 * of them started.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.test.activity.EncryptedDeviceActivity;
import com.example.test.tools.FingerprintUsbDriver;
import com.zoiot.app.R;

import java.util.Locale;

public final class FingerprintTask implements Runnable {
    /**
     * Cases 0 to 5 each have their own branch; any other value takes the default branch, which
     * closes the add-fingerprint dialog and picks a follow-up.
     */
    public final int code;
    public final EncryptedDeviceActivity activity;



    public FingerprintTask(EncryptedDeviceActivity activity, int code) {
        this.code = code;
        this.activity = activity;
    }


    @Override
    public final void run() {
        int code = this.code;
        CapacityInfo info = null;
        // Starting at 1 makes the capacity log lines read 1/5 through 5/5.
        int attempt = 1;
        EncryptedDeviceActivity activity = this.activity;
        switch (code) {
            case 0: {
                boolean success;
                FingerprintUsbDriver driver = activity.fingerprintController;
                driver.log("ClearFingerprints PreClearVerifyOnly START");
                // Reset at the start of every pre-clear verify, so a value left by an earlier run
                // does not carry into this one.
                driver.passwordRecoveryCandidate = false;
                // A cancel already recorded on the driver reports false without opening a USB
                // session.
                if (driver.verifyCancelled) {
                    driver.log("ClearFingerprints verification cancelled before task start");
                    success = false;
                } else {
                    UsbSession session = driver.openSession();
                    // A null session is reported as failure with no further driver call.
                    if (session == null) {
                        success = false;
                    } else {
                        try {
                            driver.openFingerprint(session);
                            int templateCount = driver.readValidTemplateNum(session);
                            driver.log("ClearFingerprints validTemplateCount=" + templateCount);
                            // Verification needs at least one stored template; a count of 0 or
                            // less reports false without asking for a finger.
                            if (templateCount <= 0) {
                                driver.log("ClearFingerprints no enrolled fingerprint, verify blocked");
                                success = false;
                            } else {
                                success = driver.verifyEnrolledFinger(session);
                            }
                        } finally {
                            // Placed in finally so the light is switched off even if opening,
                            // counting or verifying throws.
                            driver.setLightOff(session);
                        }
                    }
                }
                // Posted on every path of this case, including the cancel and no-session cases, as
                // ChangeToOtgRunnable with code 3.
                activity.mainHandler.post(new ChangeToOtgRunnable(activity, success, 3));
                return;
            }
            case 1: {
                activity.showSetPasswordDialog();
                return;
            }
            case 2: {
                if (!activity.isFinishedOrDead()) {
                    if (activity.infoDialog != null && activity.infoDialog.isShowing()) {
                        // Any open info dialog is dismissed first, so it cannot stay open under
                        // the add-fingerprint dialog.
                        activity.infoDialog.dismiss();
                    }
                    activity.showAddFingerprintDialog();
                    return;
                }
                return;
            }
            case 3: {
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    String manufacturer = Build.MANUFACTURER;
                    // Both parts are lower-cased with Locale.US and joined by a space, so HUAWEI
                    // and HONOR become "huawei honor"; the vendor checks below all receive this
                    // combined string.
                    String lowerManufacturer = manufacturer == null ? "" : manufacturer.toLowerCase(Locale.US);
                    String brand = Build.BRAND;
                    String manufacturerAndBrand = lowerManufacturer + " " + (brand != null ? brand.toLowerCase(Locale.US) : "");
                    String model = Build.MODEL;
                    // Starts true and is set false on each path that ends without opening
                    // anything; break openFileManager jumps to the final check with its current
                    // value.
                    boolean fileManagerOpened = true;
                    openFileManager:
                    {
                        huaweiGuide:
                        {
                            // Huawei devices with this file manager installed get a guide dialog instead
                            if (EncryptedDeviceActivity.containsAny(manufacturerAndBrand, "huawei")) {
                                // getApplicationInfo serves only as a presence test:
                                // NameNotFoundException breaks out of huaweiGuide, and the normal
                                // launch chain below runs instead.
                                try {
                                    activity.getPackageManager().getApplicationInfo("com.cyanogenmod.filemanager", 0);
                                } catch (PackageManager.NameNotFoundException unused) {
                                    break huaweiGuide;
                                }
                                // If the activity is already finishing, the step ends here with
                                // nothing shown or launched.
                                if (activity.isFinishedOrDead()) {
                                    fileManagerOpened = false;
                                    break openFileManager;
                                }
                                if (activity.infoDialog != null && activity.infoDialog.isShowing()) {
                                    activity.infoDialog.dismiss();
                                }
                                View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_fp_info, null, false);
                                TextView tvInfoMessage = dialogView.findViewById(R.id.tv_info_message);
                                tvInfoMessage.setText(R.string.harmony_file_picker_guide);
                                // The continue button is appended to the inflated root, so that
                                // root must be a LinearLayout; any other root type abandons the
                                // step and resets encryptStarted and refreshing.
                                if (!(dialogView instanceof LinearLayout)) {
                                    activity.encryptStarted = false;
                                    activity.setRefreshing(false);
                                    fileManagerOpened = false;
                                    break openFileManager;
                                }
                                LinearLayout linearLayout = (LinearLayout) dialogView;
                                View continueButton = activity.createButton(activity.getString(R.string.harmony_file_picker_continue));
                                // The button is full width and 44 dp tall, with an 18 dp top
                                // margin, both converted through activity.dp.
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.dp(44));
                                layoutParams.setMargins(0, activity.dp(18), 0, 0);
                                linearLayout.addView(continueButton, layoutParams);
                                activity.infoDialog = activity.createDialog(dialogView, false);
                                // The back key cannot cancel it; the continue button carries
                                // DialogClickListener code 5.
                                activity.infoDialog.setCancelable(false);
                                continueButton.setOnClickListener(new DialogClickListener(activity, 5));
                                activity.infoDialog.show();
                                activity.sizeDialog(activity.infoDialog);
                                // Showing the guide does not count as opening a file manager, so
                                // onFileManagerLaunched is not called on this path.
                                fileManagerOpened = false;
                                break openFileManager;
                            }
                        }
                        boolean launched;
                        // Vendors are tested in this order: the Xiaomi family, Huawei, Honor, then
                        // the rest; the first branch that matches decides the launch.
                        if (EncryptedDeviceActivity.containsAny(manufacturerAndBrand, "xiaomi", "redmi", "poco")) {
                            // Three explicit intents are tried in turn: START_PHONE in
                            // com.android.fileexplorer, the same action in
                            // com.mi.android.globalFileexplorer, then VIEW_HOME in
                            // com.android.fileexplorer; launchAny on both packages runs only if
                            // all three fail.
                            Intent phoneIntent = new Intent("com.android.fileexplorer.shortcut.START_PHONE");
                            boolean explorerOpened = true;
                            phoneIntent.setClassName("com.android.fileexplorer", "com.android.fileexplorer.FileExplorerTabActivity");
                            if (!activity.startIntentSafely(phoneIntent)) {
                                Intent globalIntent = new Intent("com.android.fileexplorer.shortcut.START_PHONE");
                                globalIntent.setClassName("com.mi.android.globalFileexplorer", "com.android.fileexplorer.FileExplorerTabActivity");
                                if (!activity.startIntentSafely(globalIntent)) {
                                    Intent homeIntent = new Intent("com.android.fileexplorer.export.VIEW_HOME");
                                    homeIntent.setClassName("com.android.fileexplorer", "com.android.fileexplorer.FileExplorerTabActivity");
                                    explorerOpened = activity.startIntentSafely(homeIntent);
                                }
                            }
                            if (explorerOpened) {
                                launched = true;
                            } else {
                                launched = activity.launchAny("com.android.fileexplorer", "com.mi.android.globalFileexplorer");
                            }
                        } else if (EncryptedDeviceActivity.containsAny(manufacturerAndBrand, "huawei")) {
                            Intent huaweiIntent = new Intent();
                            huaweiIntent.setClassName("com.huawei.filemanager", "com.huawei.hidisk.filemanager.FileManager");
                            // If the explicit FileManager activity does not start, launchPackage
                            // is tried for the same package.
                            if (!activity.startIntentSafely(huaweiIntent)) {
                                launched = activity.launchPackage("com.huawei.filemanager");
                            } else {
                                launched = true;
                            }
                        } else if (!EncryptedDeviceActivity.containsAny(manufacturerAndBrand, "honor", "hihonor")) {
                            // Each remaining vendor maps to its own package list for launchAny; a
                            // name matching none of them yields false, which sends control to the
                            // generic fallback below.
                            launched = EncryptedDeviceActivity.containsAny(manufacturerAndBrand, "samsung") ? activity.launchAny("com.sec.android.app.myfiles") : EncryptedDeviceActivity.containsAny(manufacturerAndBrand, "oppo", "oneplus", "realme") ? activity.launchAny("com.oplus.filemanager", "com.coloros.filemanager", "com.oneplus.filemanager", "com.realme.filemanager") : EncryptedDeviceActivity.containsAny(manufacturerAndBrand, "vivo", "iqoo") ? activity.launchAny("com.vivo.filemanager", "com.android.filemanager") : EncryptedDeviceActivity.containsAny(manufacturerAndBrand, "meizu") ? activity.launchAny("com.meizu.filemanager") : EncryptedDeviceActivity.containsAny(manufacturerAndBrand, "asus") ? activity.launchAny("com.asus.filemanager") : EncryptedDeviceActivity.containsAny(manufacturerAndBrand, "lenovo") ? activity.launchAny("com.lenovo.FileBrowser2") : EncryptedDeviceActivity.containsAny(manufacturerAndBrand, "motorola", "moto") ? activity.launchAny("com.motorola.filemanager") : EncryptedDeviceActivity.containsAny(manufacturerAndBrand, "zte", "nubia") ? activity.launchAny("com.zte.filemanager") : false;
                        } else {
                            Intent honorIntent = new Intent();
                            honorIntent.setClassName("com.hihonor.filemanager", "com.hihonor.honorcloud.filemanager.FileManager");
                            // Honor first tries its own explicit activity and then its package,
                            // and only after both fail falls back to the Huawei file manager in
                            // the same way as the Huawei branch.
                            if (!activity.startIntentSafely(honorIntent) && !activity.launchPackage("com.hihonor.filemanager")) {
                                Intent huaweiIntent = new Intent();
                                huaweiIntent.setClassName("com.huawei.filemanager", "com.huawei.hidisk.filemanager.FileManager");
                                if (!activity.startIntentSafely(huaweiIntent)) {
                                    launched = activity.launchPackage("com.huawei.filemanager");
                                } else {
                                    launched = true;
                                }
                            } else {
                                launched = true;
                            }
                        }
                        if (!launched) {
                            // Fall back to any known file manager, then to the system pickers
                            String[] packages = {"com.android.fileexplorer", "com.mi.android.globalFileexplorer", "com.huawei.filemanager", "com.hihonor.filemanager", "com.sec.android.app.myfiles", "com.oplus.filemanager", "com.coloros.filemanager", "com.oneplus.filemanager", "com.realme.filemanager", "com.vivo.filemanager", "com.android.filemanager", "com.meizu.filemanager", "com.asus.filemanager", "com.lenovo.FileBrowser2", "com.motorola.filemanager", "com.zte.filemanager"};
                            // The first package that launches leaves the block with
                            // fileManagerOpened still true.
                            for (int index = 0; index < packages.length; index++) {
                                if (activity.launchPackage(packages[index])) {
                                    break openFileManager;
                                }
                            }
                            if (!activity.startIntentSafely(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_FILES))
                                    && !activity.startIntentSafely(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE))) {
                                // The step is abandoned only when both the CATEGORY_APP_FILES
                                // selector and ACTION_OPEN_DOCUMENT_TREE fail to start, and then
                                // encryptStarted and refreshing are reset.
                                activity.encryptStarted = false;
                                activity.setRefreshing(false);
                                fileManagerOpened = false;
                            }
                        }
                    }
                    // Every path of this case reaches this check, and onFileManagerLaunched runs
                    // only if no path set the flag to false.
                    if (fileManagerOpened) {
                        activity.onFileManagerLaunched();
                        return;
                    }
                    return;
                }
                return;
            }
            case 4: {
                // DeviceStepRunnable code 10 is posted first, before this thread starts its waits.
                activity.mainHandler.post(new DeviceStepRunnable(activity, 10));
                StringBuilder sb = new StringBuilder("READ CAPACITY wait 250ms before first attempt, reason=");
                sb.append("encrypt after E8");
                activity.appendLog(sb.toString());
                // Blocks the calling thread for 250 ms before the first read and 220 ms between
                // failed reads, so five failures add 250 + 4 × 220 = 1130 ms of sleep on top of
                // the read times.
                SystemClock.sleep(250);
                // There are at most five reads, and the first success breaks out early.
                while (attempt <= 5) {
                    activity.appendLog("READ CAPACITY attempt " + attempt + "/" + 5 + ", reason=encrypt after E8");
                    long startTime = SystemClock.elapsedRealtime();
                    info = activity.fingerprintController.readCapacity();
                    StringBuilder line = LogFormat.builder(attempt, "READ CAPACITY attempt ", " cost=");
                    // The cost is measured from the elapsedRealtime taken just before this read.
                    line.append(EncryptedDeviceActivity.formatElapsed(startTime));
                    line.append("s result: ");
                    line.append(EncryptedDeviceActivity.describeCswInfo(info));
                    activity.appendLog(line.toString());
                    if (info.isSuccess()) {
                        break;
                    }
                    // The persistent session is force-closed and the thread sleeps only before a
                    // retry, so neither happens after the fifth attempt.
                    if (attempt < 5) {
                        StringBuilder retryMessage = new StringBuilder("READ CAPACITY refresh session before retry, reason=");
                        retryMessage.append("encrypt after E8");
                        activity.appendLog(retryMessage.toString());
                        activity.fingerprintController.forceClosePersistentSession("EncryptedDeviceActivity read capacity retry: encrypt after E8");
                        SystemClock.sleep(220);
                    }
                    attempt++;
                }
                // The loop body runs at least once, so info holds the last attempt's result,
                // successful or not, when it is handed to BackgroundTask code 8.
                activity.mainHandler.post(new BackgroundTask(8, activity, info));
                return;
            }
            case 5: {
                boolean success;
                FingerprintUsbDriver driver = activity.fingerprintController;
                // Unlike case 0, this path checks neither verifyCancelled nor the template count;
                // it sends the clear instruction straight away.
                driver.log("ClearFingerprints PS_Empty after user confirmed risk");
                UsbSession session = driver.openSession();
                if (session == null) {
                    success = false;
                } else {
                    try {
                        driver.openFingerprint(session);
                        // Instruction 13 is sent with an empty payload and a 500 argument, and the
                        // step's result is response.isSuccess.
                        ReadResult response = driver.sendInstruction(session, 13, new byte[0], 500);
                        driver.log("ClearFingerprints PS_Empty result=".concat(FingerprintUsbDriver.describeResult(response)));
                        success = response.isSuccess();
                    } finally {
                        // The light is switched off in finally even if the instruction throws.
                        driver.setLightOff(session);
                    }
                }
                // Posted with code 0, where case 0 posts code 3, so the two outcomes reach
                // ChangeToOtgRunnable with different codes.
                activity.mainHandler.post(new ChangeToOtgRunnable(activity, success, 0));
                return;
            }
            default: {
                // All four conditions must hold; once the dialog below is dismissed, a second run
                // finds it not showing and changes nothing.
                if (!activity.isFinishing() && !activity.isDestroyed() && activity.addFingerprintDialog != null && activity.addFingerprintDialog.isShowing()) {
                    activity.addFingerprintDialog.dismiss();
                    activity.needsRefresh = false;
                    // Raised to at least 1, so 0 becomes 1 and 3 stays 3.
                    activity.fingerprintCount = Math.max(1, activity.fingerprintCount);
                    activity.saveAccessVerification();
                    activity.setRefreshing(false);
                    // The follow-ups are checked in a fixed order and only the first that applies
                    // runs; each clears its own flag before acting, so it fires once.
                    if (activity.forceCancel) {
                        activity.forceCancel = false;
                        activity.startEncryption();
                        return;
                    }
                    if (activity.cancelledFlag) {
                        activity.cancelledFlag = false;
                        // encryptPending is cleared here as well, so no pending encrypt is left
                        // behind once this browse flow starts.
                        activity.encryptPending = false;
                        activity.startBrowseFlow("browse files clicked", true);
                        return;
                    }
                    // A pending encrypt or a device model value of 3 starts the browse flow with
                    // false as the second argument, unlike the true passed on the path above.
                    if (activity.encryptPending || activity.loadDeviceModel() == 3) {
                        activity.encryptPending = false;
                        activity.startBrowseFlow("fingerprint enrollment success", false);
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }
}
