package unnamed;

import android.content.Intent;
import android.view.View;

import com.example.test.activity.CameraPreviewActivity;
import com.example.test.activity.EpadCropActivity;

/**
 * Buttons of the camera preview: 0 retake closes the preview (the camera button starts a new
 * capture), 1 use opens the photo in the crop screen.
 */
public final class PhotoClickListener implements View.OnClickListener {
    public final CameraPreviewActivity activity;
    public final int kind;

    public PhotoClickListener(CameraPreviewActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        CameraPreviewActivity activity = this.activity;
        switch (kind) {
            case 0:
                activity.finish();
                return;
            default: {
                Intent intent = new Intent(activity, EpadCropActivity.class);
                intent.putExtra("image_uri", activity.imageUri.toString());
                activity.startActivity(intent);
                activity.finish();
                return;
            }
        }
    }
}
