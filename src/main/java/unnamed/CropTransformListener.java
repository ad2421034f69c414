package unnamed;

import com.example.test.activity.EpadCropActivity;
import com.yalantis.ucrop.view.TransformImageView;

/**
 * Kind 0 follows the crop view's loading: a loaded picture is fitted into the frame once; a
 * picture that cannot be loaded while nothing is shown opens the image picker instead.
 */
public final class CropTransformListener implements TransformImageView.TransformImageListener {
    public final EpadCropActivity activity;
    public final int kind;

    public CropTransformListener(EpadCropActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onLoadComplete() {
        activity.cropFailed = false;
        if (activity.fitOnLoad) {
            activity.fitOnLoad = false;
            activity.refreshCropView();
        }
    }

    @Override
    public final void onLoadFailure(Exception e) {
        activity.cropFailed = true;
        if (activity.cropImageView.getDrawable() == null) {
            activity.pickImageLauncher.launch("image/*");
        }
    }

    @Override
    public final void onRotate(float currentAngle) {
    }

    @Override
    public final void onScale(float currentScale) {
    }
}
