package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.example.test.activity.EpadCropActivity;

/**
 * Kind 1 watches the crop view's gestures: when the finger lifts the picture is wrapped back into
 * the crop frame. The view keeps handling the touch.
 */
public final class CropTouchListener implements View.OnTouchListener {
    public final EpadCropActivity activity;
    public final int kind;

    public CropTouchListener(EpadCropActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            activity.refreshCropView();
        }
        return false;
    }
}
