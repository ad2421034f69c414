package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.example.test.activity.AlbumActivity;

/**
 * Kind 0 drags the album's scroll thumb: a press or move scrolls the list to the finger.
 */
public final class ScrollTouchListener implements View.OnTouchListener {
    public final AlbumActivity activity;
    public final int kind;

    public ScrollTouchListener(AlbumActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            activity.dragScrollControl(event.getRawY());
        }
        return true;
    }
}
