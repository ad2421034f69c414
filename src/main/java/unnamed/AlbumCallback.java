package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;

import com.example.test.activity.AlbumActivity;
import com.example.test.activity.CameraPreviewActivity;
import com.example.test.activity.EpadCropActivity;

/**
 * Results of the album screen, one kind each: 0 the image permission, 1 the camera permission, 2
 * the picture taken, 3 a tapped image (its uri string).
 */
public final class AlbumCallback implements ActivityResultCallback {
    public final AlbumActivity activity;
    public final int kind;

    public AlbumCallback(AlbumActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    /** The camera wrote into imageUri (false means it was cancelled): the photo opens in the camera preview. */
    public static void showPhoto(Activity activity, Uri imageUri, Object result) {
        if (Boolean.TRUE.equals(result) && imageUri != null) {
            Intent intent = new Intent(activity, CameraPreviewActivity.class);
            intent.putExtra("extra_image_uri", imageUri.toString());
            activity.startActivity(intent);
        }
    }

    @Override
    public final void onActivityResult(Object result) {
        AlbumActivity activity = this.activity;
        switch (kind) {
            case 0:
                // Denied leaves the grid hidden; camera, files and records stay usable.
                if (Boolean.TRUE.equals(result)) {
                    activity.permissionContent.setVisibility(View.VISIBLE);
                    activity.executor.execute(new AlbumRunnable(activity, 1));
                }
                return;
            case 1:
                if (Boolean.TRUE.equals(result)) {
                    activity.launchCamera();
                }
                return;
            case 2:
                showPhoto(activity, activity.cameraImageUri, result);
                return;
            default: {
                Intent intent = new Intent(activity, EpadCropActivity.class);
                intent.putExtra("image_uri", (String) result);
                activity.startActivity(intent);
                return;
            }
        }
    }
}
