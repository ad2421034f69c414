package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import com.example.test.activity.EpadPreviewActivity;
import com.zoiot.app.R;

import java.io.InputStream;

/**
 * Buttons of the panel preview: 0 sync sends the previewed picture, turned as shown, to the frame
 * drive; 1 rotates the preview by 90 degrees; 2 back. Kind 3 is the sync worker (also the
 * driver's progress sink), 4 unlocks the screen, 5 unlocks it and reports a missing device or
 * permission.
 */
public final class PreviewClickListener implements View.OnClickListener, Runnable, ValueCallback {
    /** Pause before the single retry of a failed cast. */
    private static final long RETRY_DELAY_MS = 420L;
    /** How long "done" stays up before the screen unlocks. */
    private static final long DONE_DELAY_MS = 800L;

    public final EpadPreviewActivity activity;
    public final int kind;

    public PreviewClickListener(EpadPreviewActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        EpadPreviewActivity activity = this.activity;
        switch (kind) {
            case 0:
                if (!activity.ready || activity.previewUri == null) {
                    return;
                }
                activity.setLoadingState(true);
                activity.updateProgress(activity.getString(R.string.crop_casting), 0);
                activity.executor.execute(new PreviewClickListener(activity, 3));
                return;
            case 1:
                activity.previewRotation = (activity.previewRotation + 90f) % 360f;
                activity.previewImage.setRotation(activity.previewRotation);
                return;
            default:
                activity.finish();
                return;
        }
    }

    @Override
    public final void run() {
        EpadPreviewActivity activity = this.activity;
        switch (kind) {
            case 3:
                sync();
                return;
            case 4:
                activity.setLoadingState(false);
                return;
            default:
                activity.setLoadingState(false);
                Toast.makeText(activity, R.string.crop_usb_permission_denied, Toast.LENGTH_SHORT).show();
                return;
        }
    }

    // Driver progress: 13..99 while the image is written.
    @Override
    public final void accept(String text, int percent) {
        activity.updateProgress(text == null || text.isEmpty() ? activity.getString(R.string.crop_casting) : text, percent);
    }

    // Kind 3, on the preview executor: the same cast as the crop screen's (BackgroundTask case 16).
    private void sync() {
        EpadPreviewActivity activity = this.activity;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Bitmap bitmap = rotate(decode(), activity.previewRotation + activity.autoRotateDegrees);
        if (bitmap == null) {
            mainHandler.post(new PreviewClickListener(activity, 4));
            return;
        }
        EpaperUsbDriver driver = new EpaperUsbDriver(activity, null, this);
        try {
            UsbDevice device = driver.findTargetDevice();
            if (device == null || !driver.usbManager.hasPermission(device)) {
                mainHandler.post(new PreviewClickListener(activity, 5));
                return;
            }
            activity.updateProgress(activity.getString(R.string.crop_casting), 12);
            boolean success = driver.castBitmap(bitmap);
            if (!success) {
                SystemClock.sleep(RETRY_DELAY_MS);
                success = driver.castBitmap(bitmap);
            }
            if (success) {
                // A failed save leaves the cast itself successful.
                try {
                    CommonUtils.saveCastRecord(activity, bitmap);
                } catch (Exception ignored) {
                }
                activity.updateProgress(activity.getString(R.string.crop_cast_done), 100);
            }
            mainHandler.postDelayed(new PreviewClickListener(activity, 4), success ? DONE_DELAY_MS : 0L);
        } finally {
            driver.unregisterUsbReceiver();
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    // The cropped file, at most 720 x 720, decoded as it is.
    private Bitmap decode() {
        try (InputStream in = activity.getContentResolver().openInputStream(activity.previewUri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    // Turns source by degrees (a multiple of 90); the source is recycled when a copy is made.
    private static Bitmap rotate(Bitmap source, float degrees) {
        if (source == null || degrees % 360f == 0f) {
            return source;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        if (rotated != source) {
            source.recycle();
        }
        return rotated;
    }
}
