package unnamed;

import com.example.test.activity.EpadCropActivity;

/**
 * Kind 1 shows the frame drive's cast progress on the crop screen (posted to the UI thread by
 * CropActivityCallback).
 */
public final class ViewShaker implements Runnable {
    public final EpadCropActivity activity;
    public final int progress;
    public final String text;
    public final int kind;

    public ViewShaker(EpadCropActivity activity, int progress, String text, int kind) {
        this.activity = activity;
        this.progress = progress;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public final void run() {
        activity.showProgress(text, progress);
    }
}
