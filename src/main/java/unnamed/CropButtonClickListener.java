package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.example.test.activity.EpadCropActivity;
import com.example.test.activity.EpadPreviewActivity;
import com.yalantis.ucrop.callback.BitmapCropCallback;

/**
 * Buttons of the crop screen: 0 back, 1 rotate by 90 degrees, 2 crop and open the panel preview,
 * 3 crop and send to the frame drive. Kinds 2 and 3 also receive the crop result; kind 4 is the
 * send worker that decodes the cropped file and runs the cast (BackgroundTask case 16).
 */
public final class CropButtonClickListener implements View.OnClickListener, BitmapCropCallback, Runnable {
    /** JPEG quality of the cropped file. */
    private static final int CROP_QUALITY = 95;

    public final EpadCropActivity activity;
    public final int kind;
    public final Uri croppedUri;

    public CropButtonClickListener(EpadCropActivity activity, int kind) {
        this(activity, kind, null);
    }

    public CropButtonClickListener(EpadCropActivity activity, int kind, Uri croppedUri) {
        this.activity = activity;
        this.kind = kind;
        this.croppedUri = croppedUri;
    }

    @Override
    public final void onClick(View view) {
        EpadCropActivity activity = this.activity;
        switch (kind) {
            case 0:
                if (!activity.loading) {
                    activity.finish();
                }
                return;
            case 1:
                // Gesture rotation is off, so this button is the only way to turn the picture.
                activity.cropImageView.postRotate(90f);
                activity.wrapCropBounds();
                return;
            case 2:
                if (activity.cropInProgress || activity.loading) {
                    return;
                }
                if (!activity.prepareOutput()) {
                    return;
                }
                activity.setProcessing(true);
                activity.cropImageView.cropAndSaveImage(Bitmap.CompressFormat.JPEG, CROP_QUALITY, this);
                return;
            default:
                if (activity.loading) {
                    return;
                }
                if (!activity.prepareOutput()) {
                    return;
                }
                activity.loading = true;
                activity.setBusy(true);
                activity.showProgress(null, 0);
                activity.cropImageView.cropAndSaveImage(Bitmap.CompressFormat.JPEG, CROP_QUALITY, this);
                return;
        }
    }

    @Override
    public final void onBitmapCropped(Uri resultUri, int imageWidth, int imageHeight) {
        EpadCropActivity activity = this.activity;
        if (kind == 2) {
            // The preview returns through saveLauncher, whose callback clears processing and
            // reloads the source. The crop output already carries the rotation.
            Intent intent = new Intent(activity, EpadPreviewActivity.class);
            intent.putExtra("extra_preview_uri", resultUri.toString());
            intent.putExtra("extra_auto_rotate_degrees", 0);
            activity.saveLauncher.launch(intent);
            return;
        }
        new Thread(new CropButtonClickListener(activity, 4, resultUri), "epad-cast").start();
    }

    @Override
    public final void onCropFailure(Throwable throwable) {
        if (kind == 2) {
            activity.setProcessing(false);
            return;
        }
        new EpadCropTask(activity, 3).run();
    }

    // Kind 4, on the send thread.
    @Override
    public final void run() {
        Bitmap bitmap = activity.decodeBitmap(croppedUri);
        if (bitmap == null) {
            activity.runOnUiThread(new EpadCropTask(activity, 3));
            return;
        }
        new BackgroundTask(16, activity, bitmap).run();
    }
}
