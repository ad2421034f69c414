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

/**
 * Runs one of many small jobs chosen by taskType. arg1 and arg2 must match the casts of that case,
 * or run throws ClassCastException.
 */
public final class BackgroundTask implements Runnable {

  public final int taskType;

public final Object arg1;

public final Object arg2;

/**
 * Type 19 has no case of its own and runs the default branch.
 */
public BackgroundTask(SplashActivity obj, ImageView obj2, VideoView videoView) {
        this.taskType = 19;
        this.arg1 = obj;
        this.arg2 = obj2;
    }

public BackgroundTask(int key, Object obj, Object obj2) {
        this.taskType = key;
        this.arg1 = obj;
        this.arg2 = obj2;
    }

public BackgroundTask(ArrayList obj2, FragmentOperation obj, EffectsController controller) {
        this.taskType = 6;
        this.arg2 = obj2;
        this.arg1 = obj;
    }

@Override
public final void run() {
      switch (taskType) {
        case 0: {
          AlbumActivity albumActivity = (AlbumActivity) this.arg1;
          ArrayList tempItems = (ArrayList) this.arg2;
          int i = AlbumActivity.DEFAULT_MODE;
          // Work that arrives after the activity is finishing or destroyed is dropped.
          if (!albumActivity.isFinishing() && !albumActivity.isDestroyed()) {
            albumActivity.albumItems.clear();
            albumActivity.albumAdapter.notifyDataSetChanged();

            // On low-performance devices, items are appended in batches from index 0 instead of
            // all at once. An empty list leaves the cleared list.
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
          CacheUtils.clearEntries((ResourceCache) this.arg1, (LongSparseArray) this.arg2);
          return;

        case 2: {
          TaskLock lock = (TaskLock) this.arg1;
          Runnable runnable = (Runnable) this.arg2;

          // The lock is released even if runnable throws; the exception still propagates.
          try {
            runnable.run();
          } finally {
            lock.release();
          }
          return;
        }

        case 3: {
          CastRecordActivity this_1 = (CastRecordActivity) this.arg1;
          CastRecord record = (CastRecord) this.arg2;
          int i = CastRecordActivity.DEFAULT_MODE;
          String pixels = record.previewData;
          long l = record.id;

          // Falls back to stored preview data when the record carries none.
          if (pixels == null || pixels.isEmpty()) {
            pixels = CommonUtils.loadPreviewData(this_1, l);
          }

          Bitmap bitmap = null;
          if (pixels != null) {
            // Bad Base64 or an undecodable image leaves bitmap null, so nothing is written.
            try {

              if (!pixels.isEmpty()) {
                byte[] bitmapBytes = Base64.decode(pixels, 0);
                bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
              }
            } catch (Exception e) {
              bitmap = null;
            }
          }

          if (bitmap != null) {
            boolean bool = false;
            FileOutputStream fos = null;
            Uri uri = null;
            try {
              File file = new File(this_1.getCacheDir(), "cast_record_preview");
              boolean dir = file.exists();
              if (dir || file.mkdirs()) {
                // Record id plus current millis keeps repeated exports from overwriting each
                // other, e.g. record_42_<millis>.jpg.
                File out = new File(file, "record_" + l + "_" + System.currentTimeMillis() + ".jpg");

                fos = new FileOutputStream(out);
                // JPEG at quality 95. A Uri is created only when compression succeeded.
                bool = bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
                if (bool) {
                  fos.flush();
                  // The authority must match a FileProvider declared as package name +
                  // ".fileprovider".
                  uri = FileProvider.getUriForFile(this_1, this_1.getPackageName() + ".fileprovider", out);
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
            bitmap.recycle();

            if (uri != null) {
              // Opening the crop screen is posted to the UI thread as type 4.
              this_1.runOnUiThread(new BackgroundTask(4, this_1, uri));
            } else {
              this_1.runOnUiThread(() -> Toast.makeText(this_1, R.string.cast_record_open_failed, Toast.LENGTH_SHORT).show());
            }

          }
          return;
        }

        case 4: {
          CastRecordActivity this_2 = (CastRecordActivity) this.arg1;
          Uri photoUri = (Uri) this.arg2;
          int i = CastRecordActivity.DEFAULT_MODE;

          Intent i_1 = new Intent((Context) this_2, EpadCropActivity.class);
          i_1.putExtra("image_uri", photoUri.toString());
          this_2.startActivity(i_1);
          return;
        }

        case 5: {
          DispatchTarget target = (DispatchTarget) this.arg1;
          Payload payload = (Payload) this.arg2;
          // Re-posts the payload to the target's dispatcher instead of handling it on this thread.
          target.dispatcher.post(new DispatchTask(payload, target));
          return;
        }

        case 6: {
          ArrayList presentBeforeHide = (ArrayList) this.arg2;
          FragmentOperation removedFragment = (FragmentOperation) this.arg1;

          // Removing the entry ensures its final view state is applied at most once.
          if (presentBeforeHide.contains(removedFragment)) {
            presentBeforeHide.remove(removedFragment);
            View view = removedFragment.fragment.rootView;

            int i = removedFragment.finalState;
            ViewStateApplier.apply(view, i);
          }
          return;
        }

        case 7: {
          final UsbPermissionReceiver receiver = (UsbPermissionReceiver) this.arg1;

          final UsbDevice device2 = (UsbDevice) this.arg2;

          DeviceFragment fragment = (DeviceFragment) receiver.owner;

          // waitingForPermission is set before the request, and only when the fragment is ready.
          if (fragment.isReady()) {
            fragment.waitingForPermission = true;
            fragment.requestUsbPermission(device2);
          }
          return;
        }

        case 8: {
          EncryptedDeviceActivity this_3 = (EncryptedDeviceActivity) this.arg1;

          final CapacityInfo capacity =
              (CapacityInfo) this.arg2;

              SafeRunnable flowFailRunnable = this_3.flowFailRunnable;
              Handler mainHandler = this_3.mainHandler;

          this_3.appendLog(
              "READ CAPACITY result: ".concat(EncryptedDeviceActivity.describeCswInfo(capacity)));

          if (capacity != null && capacity.isSuccess()) {
            this_3.updateProgress(45);
            this_3.appendLog("capacity ok. step 4: native auto format.");
            long lba = capacity.lastLba;
            mainHandler.removeCallbacks(flowFailRunnable);
            // Progress never moves backwards: at least 66, or more if already past it.
            this_3.updateProgress(Math.max(this_3.lastProgress, 66));

            // The format step runs on the executor with the last LBA.
            this_3.executor.execute(new CardStatusRunnable(3, lba, this_3));

            return;
          }
          this_3.appendLog(
              "capacity failed: ".concat(EncryptedDeviceActivity.describeCswInfo(capacity)));

          // Failure path: cancel the pending timeout, close open dialogs, clear the flow flags and
          // report the status, or -1 when capacity is null.
          mainHandler.removeCallbacks(flowFailRunnable);
          if (this_3.confirmDialog != null && this_3.confirmDialog.isShowing()) {
            this_3.confirmDialog.dismiss();
          }

          if (this_3.warningDialog != null && this_3.warningDialog.isShowing()) {
            this_3.warningDialog.dismiss();
          }
          this_3.encryptionRunning = false;
          this_3.reformatOnFailure = false;
          this_3.setRefreshing(false);
          this_3.showInfoDialog(
              this_3.getString(
                  R.string.card_encrypt_capacity_failed,
                  new Object[] {Integer.valueOf(capacity == null ? -1 : capacity.status)}));
          return;
        }

        case 9: {
          EncryptedDeviceActivity this_4 = (EncryptedDeviceActivity) this.arg1;
          TextView textView = (TextView) this.arg2;
          int i = EncryptedDeviceActivity.DEFAULT_FLAG;
          if (!this_4.isFinishing() && !this_4.isDestroyed()) {
            // The hint changes only while the restore dialog is showing and the view is still
            // attached to a window.
            if (this_4.restoreDialog != null
                && this_4.restoreDialog.isShowing()
                && textView.getWindowToken() != null) {
              textView.setText(R.string.fingerprint_password_hint);
            }
          }
          return;
        }

        case 10: {
          EncryptedDeviceActivity this_5 = (EncryptedDeviceActivity) this.arg1;
          boolean[] cancelledFlag = (boolean[]) this.arg2;
          int i = EncryptedDeviceActivity.DEFAULT_FLAG;
          // The shared one-element array makes cancellation run only once.
          if (cancelledFlag[0]) {
            return;
          }
          cancelledFlag[0] = true;
          this_5.appendLog("FLOW_CANCELLED stage=cardCheck");
          this_5.encryptionRunning = false;
          this_5.reformatOnFailure = false;
          this_5.setRefreshing(false);
          this_5.refreshStatus();
          return;
        }

        case 11: {
          EncryptedDeviceActivity this_6 = (EncryptedDeviceActivity) this.arg1;
          AtomicBoolean handled = (AtomicBoolean) this.arg2;
          int i = EncryptedDeviceActivity.DEFAULT_FLAG;
          // compareAndSet lets only the first run cancel verification.
          if (handled.compareAndSet(false, true)) {
            this_6.cancelVerify(false);
          }
          return;
        }

        case 12: {
          final UsbPermissionReceiver receiver = (UsbPermissionReceiver) this.arg1;

          final UsbDevice device = (UsbDevice) this.arg2;

          EncryptedDeviceActivity activity = (EncryptedDeviceActivity) receiver.owner;

          int i = EncryptedDeviceActivity.DEFAULT_FLAG;
          if (activity.hasPermissionDevice()) {
            return;
          }
          EncryptedDeviceActivity.describeDevice(device);
          // The finished flag makes the teardown below run once.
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
          // Drops every pending callback and message so no flow step runs after teardown.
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

          FingerprintUsbDriver controller = activity.fingerprintController;
          if (controller != null) {
            controller.enrollCancelled = true;
            controller.log("AddFingerprint cancel requested by user");
            controller.verifyCancelled = true;
            controller.log("VerifyFinger cancel requested by user");
            controller.forceClosePersistentSession("cancel active flows: USB detached");
          }

          // Resets the stored device model and the verification record; apply writes
          // asynchronously.
          activity.getSharedPreferences("usb_route_prefs", 0)
              .edit()
              .putInt("current_device_model", 0)
              .remove("fingerprint_access_verified_device")
              .apply();

          Intent intent = new Intent((Context) activity, MainActivity.class);
          // FLAG_ACTIVITY_SINGLE_TOP | FLAG_ACTIVITY_CLEAR_TOP: reuses an existing MainActivity
          // and clears the activities above it.
          intent.addFlags(603979776);
          activity.startActivity(intent);
          activity.finish();
          return;
        }

        case 13: {
          EncryptedSettingsActivity this_7 = (EncryptedSettingsActivity) this.arg1;

          CardInfo result = (CardInfo) this.arg2;

          int i = EncryptedSettingsActivity.NO_ERROR_CODE;

          // This task reports a failed transport result, so success stays false.
          boolean success = false;

          String message = this_7.messageForTransportResult(result);
          this_7.finishFlow(message, success);
          return;
        }

        case 14: {
          EncryptedSettingsActivity this_8 = (EncryptedSettingsActivity) this.arg1;

          CapacityInfo capacity = (CapacityInfo) this.arg2;

          int i = EncryptedSettingsActivity.NO_ERROR_CODE;
          this_8.logMessage("capacity ok lastLba=" + capacity.lastLba + ", totalBytes=" + capacity.totalBytes);
          return;
        }

        case 15: {
          final UsbPermissionReceiver receiver = (UsbPermissionReceiver) this.arg1;

          final UsbDevice device3 = (UsbDevice) this.arg2;

          EncryptedSettingsActivity activity = (EncryptedSettingsActivity) receiver.owner;

          int i = EncryptedSettingsActivity.NO_ERROR_CODE;
          // Nothing happens while a card device is still attached.
          if (activity.hasUsbCardDevice()) {
            return;
          }
          "detached ".concat(EncryptedSettingsActivity.describeUsbDevice(activity, device3));
          activity.returnToMainScreen();
          return;
        }

        case 16: {
          EpadCropActivity this_9 = (EpadCropActivity) this.arg1;
          Bitmap bitmap = (Bitmap) this.arg2;

          int i = EpadCropActivity.DEFAULT_FLAG;

          boolean success = false;
          String message = null;
          EpaperUsbDriver driver =
              new EpaperUsbDriver(
                  this_9, null, new CropActivityCallback(this_9, 0));

          try {
            UsbDevice device = driver.findTargetDevice();
            boolean hasPermission = true;
            // Permission counts only when a device was found and granted. An early return still
            // runs the finally block.
            if ((device != null) && (driver.usbManager.hasPermission(device))) {} else {
              hasPermission = false;
            }
            if (!hasPermission) {
              this_9.getString(R.string.crop_usb_permission_denied);
              this_9.runOnUiThread(new DelayedDraw(this_9, 3));
              return;
            }

            this_9.showProgress(this_9.getString(R.string.crop_casting), 12);
            success = driver.castBitmap(bitmap);
            if (!success) {
              // Retry once after a short pause
              SystemClock.sleep(420L);
              success = driver.castBitmap(bitmap);
            }

            if (success) {
              // A failed save does not change success; its message is passed to the result task.
              try {
                CommonUtils.saveCastRecord(this_9, bitmap);
              } catch (Exception exception) {
                message = exception.getMessage();
              }
            }

            this_9.runOnUiThread(new ActivityTask(this_9, success, message));
          } finally {
            // Runs on every exit, so the bitmap must not be used after this task.
            driver.unregisterUsbReceiver();
            if (!bitmap.isRecycled()) {
              bitmap.recycle();
            }
          }
          return;
        }

        case 17: {
          UsbPermissionReceiver usbPermissionReceiver = (UsbPermissionReceiver) this.arg1;

          UsbDevice device1 = (UsbDevice) this.arg2;

          MainActivity this_10 = (MainActivity) usbPermissionReceiver.owner;

          UsbManager usbManager = this_10.usbManager;
          // Treated as a detach unless a known device is still listed.
          boolean detachEvent = true;
          if (usbManager != null) {
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
            if (deviceList != null) {
              for (UsbDevice usbDevice : deviceList.values()) {
                boolean isKnown = EpaperUsbDriver.isKnownDevice(usbDevice);
                MainActivity.describeDevice(usbDevice);
                this_10.usbManager.hasPermission(usbDevice);
                if (isKnown) {
                  // A known device is still attached
                  detachEvent = false;
                  break;
                }
              }
            }
          }
          if (detachEvent) {
            if (this_10.pendingDeviceName != null) {
              String deviceName = device1.getDeviceName();
              // The toast appears only for the pending device, and only once until attachTimedOut
              // is cleared.
              if (deviceName != null
                  && deviceName.equals(this_10.pendingDeviceName)
                  && !this_10.attachTimedOut) {
                this_10.attachTimedOut = true;
                // Duration 1 is Toast.LENGTH_LONG.
                Toast.makeText(this_10, R.string.device_long_idle_offline_toast, 1).show();
              }
            }
            this_10.resetState();
            this_10.clearUserReturnedHome();
            this_10.reattachFromResume = false;
            return;
          }
          return;
        }
        case 18:
          ((TypefaceReceiver) this.arg1).onTypefaceLoaded((Typeface) this.arg2);
          return;

        default: {
          final SplashActivity self =
              (SplashActivity) this.arg1;

          final ImageView cover = (ImageView) this.arg2;
          int i = SplashActivity.DEFAULT_FLAG;
          self.fadeOutCover(cover);
        }

      }

  }
}
