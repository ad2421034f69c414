package unnamed;

import android.content.Intent;
import android.net.Uri;

import com.example.test.activity.CameraPreviewActivity;
import com.example.test.activity.EdapActivity;

/**
 * Results of the EDAP screen: 0 the camera permission (granted starts the camera), 1 the picture
 * taken (shown in the camera preview).
 */
public final class EdapCallback implements ResultCallback {
    public final EdapActivity activity;
    public final int kind;

    public EdapCallback(EdapActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onResult(Object result) {
        EdapActivity activity = this.activity;
        switch (kind) {
            case 0:
                if (Boolean.TRUE.equals(result)) {
                    activity.launchCamera();
                }
                return;
            default: {
                // The camera wrote into cameraImageUri; false means it was cancelled.
                Uri imageUri = activity.cameraImageUri;
                if (Boolean.TRUE.equals(result) && imageUri != null) {
                    Intent intent = new Intent(activity, CameraPreviewActivity.class);
                    intent.putExtra("extra_image_uri", imageUri.toString());
                    activity.startActivity(intent);
                }
                return;
            }
        }
    }
}
