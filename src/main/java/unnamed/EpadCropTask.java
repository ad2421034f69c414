/*
 * Performs one of four crop-screen steps on the activity, chosen by mode. These cover restoring
 * the source image, reloading the stable source into the crop view, wrapping the crop bounds, and
 * clearing the busy state with a restore.
 */
package unnamed;

import android.net.Uri;

import com.example.test.activity.EpadCropActivity;

/**
 * Runs one of several EpadCropActivity tasks, chosen by mode.
 */
public final class EpadCropTask implements Runnable {

    public final int mode;
    public final EpadCropActivity activity;

    public EpadCropTask(EpadCropActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        EpadCropActivity parent = activity;
        switch (mode) {
            case 0:
                // restoreSource(true) runs only when the view has no drawable or its scale is zero
                // or below. An image with a positive scale is left alone.
                if (parent.cropImageView.getDrawable() == null || parent.cropImageView.getCurrentScale() <= 0.0f) {
                    parent.restoreSource(true);
                }
                break;
            case 1:
                // Without a stable source URI nothing is reloaded, but the loading and busy flags
                // below are still cleared.
                if (parent.stableSourceUri != null) {
                    parent.resetSourceState();
                    Uri createCropOutputUri = parent.createCropOutputUri();
                    if (createCropOutputUri != null) {
                        try {
                            // sourceUri and outputUri are set before setImageUri, so the
                            // activity's fields match what the view is given. An exception skips
                            // the aspect ratio and the first refresh but is swallowed.
                            Uri uri = parent.stableSourceUri;
                            parent.sourceUri = uri;
                            parent.outputUri = createCropOutputUri;
                            parent.cropImageView.setImageUri(uri, createCropOutputUri);
                            parent.cropImageView.setTargetAspectRatio(1.0f);
                            parent.refreshCropView();
                        } catch (Exception e) {
                            // loading errors are ignored
                        }
                    }
                }
                // Reached after a swallowed load failure too, so the busy state is cleared and the
                // view refreshed even when loading threw.
                parent.loading = false;
                parent.setBusy(false);
                parent.refreshCropView();
                break;
            case 2: {
                parent.wrapCropBounds();
                break;
            }
            default:
                parent.loading = false;
                parent.setBusy(false);
                // Unlike mode 0, this restore is unconditional and passes false.
                parent.restoreSource(false);
                break;
        }
    }
}
