/*
 * Packs a task code and two untyped arguments into one Runnable, so work can go to executors,
 * handlers or runOnUiThread without a separate class for each job. run switches on taskType and
 * casts arg1 and arg2 to the types that branch expects, so each code must be built with matching
 * argument types or a ClassCastException follows. Some branches chain: code 3 decodes a
 * cast-record preview off the UI thread, writes it to a cache JPEG and posts a code 4 task to the
 * UI thread to open the crop screen. Other branches handle USB permission and detach events, steps
 * of the card encryption flow, album refills and casting a bitmap over USB.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Base64;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.example.test.activity.AlbumActivity;
import com.example.test.activity.CastRecordActivity;
import com.example.test.activity.EncryptedDeviceActivity;
import com.example.test.activity.EncryptedSettingsActivity;
import com.example.test.activity.EpadCropActivity;
import com.example.test.activity.MainActivity;
import com.example.test.activity.SplashActivity;
import com.example.test.tools.FingerprintUsbDriver;
import com.zoiot.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class BackgroundTask implements Runnable {

  /**
   * Selects the branch in run; a code with no case of its own, such as 19, goes to the default
   * branch.
   */
  public final int taskType;

/**
 * First argument; its runtime type depends on taskType and is usually the activity or receiver
 * that owns the work.
 */
public final Object arg1;

/**
 * Second argument, the data the branch acts on, cast according to taskType.
 */
public final Object arg2;

/**
 * Builds a splash task with code 19, which run handles in its default branch by fading out the
 * cover view; the video view argument is not stored.
 */
public BackgroundTask(SplashActivity activity, ImageView cover, VideoView videoView) {
        this.taskType = 19;
        this.arg1 = activity;
        this.arg2 = cover;
    }

/**
 * General form: the caller picks the code and must pass arguments of the types that code's branch
 * casts to.
 */
public BackgroundTask(int key, Object arg1, Object arg2) {
        this.taskType = key;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

/**
 * Builds a code 6 task; the fragment operation goes in arg1 and the list in arg2, the reverse of
 * the parameter order, and the controller is not kept.
 */
public BackgroundTask(ArrayList presentBeforeHide, FragmentOperation removedFragment, EffectsController controller) {
        this.taskType = 6;
        this.arg2 = presentBeforeHide;
        this.arg1 = removedFragment;
    }

@Override
public final void run() {
      switch (taskType) {
        case 0: {
          AlbumActivity albumActivity = (AlbumActivity) this.arg1;
          ArrayList tempItems = (ArrayList) this.arg2;
          // The album is only touched while the activity is alive, so the adapter is never
          // notified after teardown.
          if (!albumActivity.isFinishing() && !albumActivity.isDestroyed()) {
            // Clearing and notifying first leaves the list empty before any refill, including when
            // tempItems is empty.
            albumActivity.albumItems.clear();
            albumActivity.albumAdapter.notifyDataSetChanged();

            // In low-performance mode a non-empty list goes to appendBatch starting at index 0
            // instead of being added in one call.
            if (albumActivity.lowPerformance && !tempItems.isEmpty()) {
              albumActivity.appendBatch(0, tempItems);
              return;
            }

            albumActivity.albumItems.addAll(tempItems);
            albumActivity.albumAdapter.notifyDataSetChanged();
            return;
          }

          return;
        }

        case 1:
          // Hands the cache and the key array to CacheUtils.clearEntries.
          CacheUtils.clearEntries((ResourceCache) this.arg1, (LongSparseArray) this.arg2);
          return;

        case 2: {
          TaskLock lock = (TaskLock) this.arg1;
          Runnable runnable = (Runnable) this.arg2;

          // The lock is released in finally, so it is freed even when the runnable throws; the
          // exception still propagates to the caller.
          try {
            runnable.run();
          } finally {
            lock.release();
          }
          return;
        }

        case 3: {
          CastRecordActivity activity = (CastRecordActivity) this.arg1;
          CastRecord record = (CastRecord) this.arg2;
          String pixels = record.previewData;
          long recordId = record.id;

          // Falls back to stored preview data when the record carries none in memory.
          if (pixels == null || pixels.isEmpty()) {
            pixels = CommonUtils.loadPreviewData(activity, recordId);
          }

          Bitmap bitmap = null;
          if (pixels != null) {
            // A malformed Base64 string throws IllegalArgumentException and is caught, leaving
            // bitmap null; BitmapFactory also returns null for bytes it cannot decode.
            try {

              if (!pixels.isEmpty()) {
                byte[] bitmapBytes = Base64.decode(pixels, Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
              }
            } catch (Exception e) {
              bitmap = null;
            }
          }

          // With no bitmap nothing further happens: no file is written, no crop screen opens and
          // no toast is shown.
          if (bitmap != null) {
            boolean bool = false;
            FileOutputStream fos = null;
            Uri uri = null;
            try {
              File file = new File(activity.getCacheDir(), "cast_record_preview");
              boolean dir = file.exists();
              if (dir || file.mkdirs()) {
                // The record id plus the current time keeps file names apart, so record 7 gives
                // record_7_<millis>.jpg and opening it again normally writes a new file.
                File out = new File(file, "record_" + recordId + "_" + System.currentTimeMillis() + ".jpg");

                fos = new FileOutputStream(out);
                // JPEG at quality 95; the stream is flushed and a content URI made only when
                // compress reports success.
                bool = bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
                if (bool) {
                  fos.flush();
                  // The authority is the package name plus ".fileprovider", which must match a
                  // FileProvider declared for the app whose paths cover this cache folder,
                  // otherwise getUriForFile throws and uri stays null.
                  uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", out);
                }
              }
            } catch (Exception e) {
            } finally {
              // Any failure above leaves uri null, so the crop screen is not opened and a toast
              // says so. The stream is still closed.
              if (fos != null) {
                try {
                  fos.close();
                } catch (Exception ignored) {
                }
              }
            }
            // The bitmap is recycled whether or not the file was written; it is not used after
            // this point.
            bitmap.recycle();

            if (uri != null) {
              // Passes the URI to a code 4 task on the UI thread, where the activity is started.
              activity.runOnUiThread(new BackgroundTask(4, activity, uri));
            } else {
              activity.runOnUiThread(() -> Toast.makeText(activity, R.string.cast_record_open_failed, Toast.LENGTH_SHORT).show());
            }

          }
          return;
        }

        case 4: {
          CastRecordActivity activity = (CastRecordActivity) this.arg1;
          Uri photoUri = (Uri) this.arg2;

          Intent intent = new Intent(activity, EpadCropActivity.class);
          // The URI travels as a string under the "image_uri" extra.
          intent.putExtra("image_uri", photoUri.toString());
          activity.startActivity(intent);
          return;
        }

        case 5: {
          DispatchTarget target = (DispatchTarget) this.arg1;
          Payload payload = (Payload) this.arg2;
          // Delivery is deferred by posting a DispatchTask for the payload and target to the
          // target's dispatcher instead of being handled here.
          target.dispatcher.post(new DispatchTask(payload, target));
          return;
        }

        case 6: {
          ArrayList presentBeforeHide = (ArrayList) this.arg2;
          FragmentOperation removedFragment = (FragmentOperation) this.arg1;

          // Only a fragment still in the list gets its final view state applied; removing it first
          // means running the same task again does nothing.
          if (presentBeforeHide.contains(removedFragment)) {
            presentBeforeHide.remove(removedFragment);
            View view = removedFragment.fragment.rootView;

            ViewStateApplier.apply(view, removedFragment.finalState);
          }
          return;
        }

        case 7: {
          final UsbPermissionReceiver receiver = (UsbPermissionReceiver) this.arg1;

          final UsbDevice device = (UsbDevice) this.arg2;

          DeviceFragment fragment = (DeviceFragment) receiver.owner;

          // Permission is requested only when the fragment is ready, and waitingForPermission is
          // set before the request is made.
          if (fragment.isReady()) {
            fragment.waitingForPermission = true;
            fragment.requestUsbPermission(device);
          }
          return;
        }

        case 8: {
          EncryptedDeviceActivity activity = (EncryptedDeviceActivity) this.arg1;

          final CapacityInfo capacity =
              (CapacityInfo) this.arg2;

              SafeRunnable flowFailRunnable = activity.flowFailRunnable;
              Handler mainHandler = activity.mainHandler;

          activity.appendLog(
              "READ CAPACITY result: ".concat(EncryptedDeviceActivity.describeCswInfo(capacity)));

          // On success progress goes to 45, the pending fail runnable is cancelled, and progress
          // rises to at least 66 without going back: lastProgress 50 gives 66, while 80 stays 80.
          // The format step then runs on the executor with the last LBA.
          if (capacity != null && capacity.isSuccess()) {
            activity.updateProgress(45);
            activity.appendLog("capacity ok. step 4: native auto format.");
            long lba = capacity.lastLba;
            mainHandler.removeCallbacks(flowFailRunnable);
            activity.updateProgress(Math.max(activity.lastProgress, 66));

            activity.executor.execute(new CardStatusRunnable(3, lba, activity));

            return;
          }
          activity.appendLog(
              "capacity failed: ".concat(EncryptedDeviceActivity.describeCswInfo(capacity)));

          // On failure the fail runnable is also cancelled, open dialogs are closed and the
          // running flags are cleared before the error dialog appears.
          mainHandler.removeCallbacks(flowFailRunnable);
          if (activity.confirmDialog != null && activity.confirmDialog.isShowing()) {
            activity.confirmDialog.dismiss();
          }

          if (activity.warningDialog != null && activity.warningDialog.isShowing()) {
            activity.warningDialog.dismiss();
          }
          activity.encryptionRunning = false;
          activity.reformatOnFailure = false;
          activity.setRefreshing(false);
          activity.showInfoDialog(
              activity.getString(
                  R.string.card_encrypt_capacity_failed,
                  new Object[] {Integer.valueOf(capacity == null ? -1 : capacity.status)}));
          return;
        }

        case 9: {
          EncryptedDeviceActivity activity = (EncryptedDeviceActivity) this.arg1;
          TextView textView = (TextView) this.arg2;
          // The hint is set only while the activity is alive, the restore dialog is showing and
          // the text view is still attached to a window.
          if (!activity.isFinishing() && !activity.isDestroyed()) {
            if (activity.restoreDialog != null
                && activity.restoreDialog.isShowing()
                && textView.getWindowToken() != null) {
              textView.setText(R.string.fingerprint_password_hint);
            }
          }
          return;
        }

        case 10: {
          EncryptedDeviceActivity activity = (EncryptedDeviceActivity) this.arg1;
          boolean[] cancelledFlag = (boolean[]) this.arg2;
          // The shared one-element array makes the cancel run at most once: the first run sets it
          // and any later run returns at once.
          if (cancelledFlag[0]) {
            return;
          }
          cancelledFlag[0] = true;
          activity.appendLog("FLOW_CANCELLED stage=cardCheck");
          activity.encryptionRunning = false;
          activity.reformatOnFailure = false;
          activity.setRefreshing(false);
          activity.refreshStatus();
          return;
        }

        case 11: {
          EncryptedDeviceActivity activity = (EncryptedDeviceActivity) this.arg1;
          AtomicBoolean handled = (AtomicBoolean) this.arg2;
          // compareAndSet lets only the first of several tasks sharing this flag cancel
          // verification.
          if (handled.compareAndSet(false, true)) {
            activity.cancelVerify(false);
          }
          return;
        }

        case 12: {
          final UsbPermissionReceiver receiver = (UsbPermissionReceiver) this.arg1;

          final UsbDevice device = (UsbDevice) this.arg2;

          EncryptedDeviceActivity activity = (EncryptedDeviceActivity) receiver.owner;

          // A detach is ignored while a permitted device is still present, and the finished flag
          // makes the cleanup below run only once.
          if (activity.hasPermissionDevice()) {
            return;
          }
          EncryptedDeviceActivity.describeDevice(device);
          if (activity.finished) {
            return;
          }

          // 开始清理
          activity.finished = true;
          activity.destroyed = true;
          activity.flowToken.incrementAndGet();
          activity.pendingAction = null;

          activity.setPasswordBusy = false;
          activity.addFingerprintShowing = false;
          activity.addCancelled = true;
          activity.verifyPending = false;
          activity.verifyCancelRequested = true;
          activity.clearVerifyShowing = false;
          activity.clearVerifyCancelled = true;
          activity.encryptionRunning = false;
          activity.boundPendingCommit = false;
          activity.reformatOnFailure = false;
          activity.encryptPending = false;
          activity.forceCancel = false;
          activity.stage3Pending = false;
          activity.cancelledFlag = false;
          activity.stage4Flag = false;

          activity.needsRefresh = true;
          activity.resetAccessVerification();
          activity.busy = false;
          activity.encryptStarted = false;
          // Dropping every pending callback and message on the main handler keeps queued steps
          // from running after the cleanup.
          activity.mainHandler.removeCallbacksAndMessages(null);

          if (activity.confirmDialog != null) {
            activity.confirmDialog.dismiss();
          }
          if (activity.encryptDialog != null) {
            activity.encryptDialog.dismiss();
          }
          if (activity.warningDialog != null) {
            activity.warningDialog.dismiss();
          }

          // The fingerprint driver is told to cancel both enrolment and verification and to close
          // its persistent session.
          FingerprintUsbDriver controller = activity.fingerprintController;
          if (controller != null) {
            controller.enrollCancelled = true;
            controller.log("AddFingerprint cancel requested by user");
            controller.verifyCancelled = true;
            controller.log("VerifyFinger cancel requested by user");
            controller.forceClosePersistentSession("cancel active flows: USB detached");
          }

          // Resets the stored device model to 0 and removes the verified device from
          // usb_route_prefs, so a later attach starts without them.
          activity.getSharedPreferences("usb_route_prefs", Context.MODE_PRIVATE)
              .edit()
              .putInt("current_device_model", 0)
              .remove("fingerprint_access_verified_device")
              .apply();

          Intent intent = new Intent(activity, MainActivity.class);
          // SINGLE_TOP together with CLEAR_TOP returns to an existing MainActivity, clearing the
          // activities above it, instead of stacking a new instance.
          intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
          activity.startActivity(intent);
          activity.finish();
          return;
        }

        case 13: {
          EncryptedSettingsActivity activity = (EncryptedSettingsActivity) this.arg1;

          CardInfo result = (CardInfo) this.arg2;


          boolean success = false;

          // Ends the settings flow with the message for this transport result and a failure flag.
          String message = activity.messageForTransportResult(result);
          activity.finishFlow(message, success);
          return;
        }

        case 14: {
          EncryptedSettingsActivity activity = (EncryptedSettingsActivity) this.arg1;

          CapacityInfo capacity = (CapacityInfo) this.arg2;

          // Logs the capacity only; nothing else in the flow changes in this branch.
          activity.logMessage("capacity ok lastLba=" + capacity.lastLba + ", totalBytes=" + capacity.totalBytes);
          return;
        }

        case 15: {
          final UsbPermissionReceiver receiver = (UsbPermissionReceiver) this.arg1;

          final UsbDevice device = (UsbDevice) this.arg2;

          EncryptedSettingsActivity activity = (EncryptedSettingsActivity) receiver.owner;

          // Returns to the main screen only when no USB card device is still attached.
          if (activity.hasUsbCardDevice()) {
            return;
          }
          "detached ".concat(EncryptedSettingsActivity.describeUsbDevice(activity, device));
          activity.returnToMainScreen();
          return;
        }

        case 16: {
          EpadCropActivity activity = (EpadCropActivity) this.arg1;
          Bitmap bitmap = (Bitmap) this.arg2;


          // Casts the cropped bitmap to the display on this worker thread; the outcome and an
          // optional save-error message reach the UI through ActivityTask.
          boolean success = false;
          String message = null;
          EpaperUsbDriver driver =
              new EpaperUsbDriver(
                  activity, null, new CropActivityCallback(activity, 0));

          try {
            UsbDevice device = driver.findTargetDevice();
            boolean hasPermission = true;
            // Permission counts as granted only when a target device was found and the USB manager
            // reports permission for it.
            if ((device != null) && (driver.usbManager.hasPermission(device))) {} else {
              hasPermission = false;
            }
            if (!hasPermission) {
              activity.getString(R.string.crop_usb_permission_denied);
              // Without permission a code 3 DelayedDraw is posted to the UI thread and the task
              // ends; the finally block still runs.
              activity.runOnUiThread(new DelayedDraw(activity, 3));
              return;
            }

            activity.showProgress(activity.getString(R.string.crop_casting), 12);
            success = driver.castBitmap(bitmap);
            if (!success) {
              // Retry once after a short pause
              SystemClock.sleep(420L);
              success = driver.castBitmap(bitmap);
            }

            // A cast record is saved only after a successful cast; a save failure keeps success
            // true and passes the exception message to the UI.
            if (success) {
              try {
                CommonUtils.saveCastRecord(activity, bitmap);
              } catch (Exception exception) {
                message = exception.getMessage();
              }
            }

            activity.runOnUiThread(new ActivityTask(activity, success, message));
          } finally {
            // Runs on every exit, including the permission return, so the receiver is unregistered
            // and the bitmap recycled; the isRecycled check avoids recycling it twice.
            driver.unregisterUsbReceiver();
            if (!bitmap.isRecycled()) {
              bitmap.recycle();
            }
          }
          return;
        }

        case 17: {
          UsbPermissionReceiver usbPermissionReceiver = (UsbPermissionReceiver) this.arg1;

          UsbDevice device = (UsbDevice) this.arg2;

          MainActivity activity = (MainActivity) usbPermissionReceiver.owner;

          UsbManager usbManager = activity.usbManager;
          // The event counts as a real detach only when no known device remains in the USB
          // manager's list; a null manager or list counts as detached.
          boolean detachEvent = true;
          if (usbManager != null) {
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
            if (deviceList != null) {
              for (UsbDevice usbDevice : deviceList.values()) {
                boolean isKnown = EpaperUsbDriver.isKnownDevice(usbDevice);
                MainActivity.describeDevice(usbDevice);
                activity.usbManager.hasPermission(usbDevice);
                if (isKnown) {
                  // A known device is still attached
                  detachEvent = false;
                  break;
                }
              }
            }
          }
          if (detachEvent) {
            if (activity.pendingDeviceName != null) {
              String deviceName = device.getDeviceName();
              // The offline toast appears at most once: only when the detached device name matches
              // the pending one and attachTimedOut was not yet set.
              if (deviceName != null
                  && deviceName.equals(activity.pendingDeviceName)
                  && !activity.attachTimedOut) {
                activity.attachTimedOut = true;
                Toast.makeText(activity, R.string.device_long_idle_offline_toast, Toast.LENGTH_LONG).show();
              }
            }
            // Any detach with no known device left resets the state, whether or not the toast was
            // shown.
            activity.resetState();
            activity.clearUserReturnedHome();
            activity.reattachFromResume = false;
            return;
          }
          return;
        }
        case 18:
          ((TypefaceReceiver) this.arg1).onTypefaceLoaded((Typeface) this.arg2);
          return;

        default: {
          // Code 19, and any other code without a case, arrives here and is treated as a splash
          // task.
          final SplashActivity self =
              (SplashActivity) this.arg1;

          final ImageView cover = (ImageView) this.arg2;
          self.fadeOutCover(cover);
        }

      }

  }
}
