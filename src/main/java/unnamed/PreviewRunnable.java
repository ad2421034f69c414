package unnamed;

import android.view.View;

import com.example.test.activity.EpadPreviewActivity;

/**
 * Kind 2, posted after layout: the picture and its black layer take the largest centred square of
 * the display container (the square panel), the side masks cover what is left of its width. Sizes
 * still zero retry on the next pass.
 */
public final class PreviewRunnable implements Runnable {
    public final EpadPreviewActivity activity;
    public final int kind;

    public PreviewRunnable(EpadPreviewActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        EpadPreviewActivity activity = this.activity;
        View container = activity.displayContainer;
        int width = container.getWidth();
        int height = container.getHeight();
        if (width <= 0 || height <= 0) {
            container.post(this);
            return;
        }
        // A 1080 x 1500 container gives a 1080 square at top 210 and no side masks.
        int side = Math.min(width, height);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        EpadPreviewActivity.applyPreviewLayout(activity.previewBlackLayer, false, side, side, left, top);
        EpadPreviewActivity.applyPreviewLayout(activity.previewImage, false, side, side, left, top);
        EpadPreviewActivity.applyPreviewLayout(activity.previewMaskLeft, false, left, height, 0, 0);
        EpadPreviewActivity.applyPreviewLayout(activity.previewMaskRight, true, width - side - left, height, 0, 0);
    }
}
