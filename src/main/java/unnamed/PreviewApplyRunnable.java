package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;

import com.example.test.activity.EpadPreviewActivity;

/**
 * Kind 2 shows a finished panel rendering (UiActionRunnable case 11) on the UI thread. A result
 * whose token is no longer current, or that arrives while the screen goes away, is dropped; no
 * result at all closes the screen.
 */
public final class PreviewApplyRunnable implements Runnable {
    public final EpadPreviewActivity activity;
    public final int token;
    public final Object result;
    public final Uri uri;
    public final int kind;

    public PreviewApplyRunnable(EpadPreviewActivity activity, int token, Object result, Uri uri, int kind) {
        this.activity = activity;
        this.token = token;
        this.result = result;
        this.uri = uri;
        this.kind = kind;
    }

    @Override
    public final void run() {
        EpadPreviewActivity activity = this.activity;
        Bitmap bitmap = (Bitmap) result;
        if (token != activity.loadToken || activity.isFinishing() || activity.isDestroyed()) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return;
        }
        if (bitmap == null) {
            activity.finish();
            return;
        }
        Bitmap previous = activity.cachedBitmap;
        activity.cachedBitmap = bitmap;
        activity.previewImage.setImageBitmap(bitmap);
        if (previous != null && previous != bitmap && !previous.isRecycled()) {
            previous.recycle();
        }
        activity.ready = true;
    }
}
