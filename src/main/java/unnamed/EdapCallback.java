package unnamed;

import androidx.activity.result.ActivityResultCallback;

import com.example.test.activity.EdapActivity;

/**
 * Results of the EDAP screen: 0 the camera permission (granted starts the camera), 1 the picture
 * taken (shown in the camera preview).
 */
public final class EdapCallback implements ActivityResultCallback {
    public final EdapActivity activity;
    public final int kind;

    public EdapCallback(EdapActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onActivityResult(Object result) {
        EdapActivity activity = this.activity;
        switch (kind) {
            case 0:
                if (Boolean.TRUE.equals(result)) {
                    activity.launchCamera();
                }
                return;
            default:
                AlbumCallback.showPhoto(activity, activity.cameraImageUri, result);
                return;
        }
    }
}
