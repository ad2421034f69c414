package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.example.test.activity.AlbumActivity;
import com.example.test.activity.EpadCropActivity;
import com.example.test.activity.EpadPreviewActivity;

public final class ConsumeTouchListener implements View.OnTouchListener {
    public final int clickAction;

    public ConsumeTouchListener(int clickAction) {
        this.clickAction = clickAction;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Action 0 leaves the touch to other handlers; 1 and every other value consume it.
        switch (this.clickAction) {
            case 0: {
                int selectedCount = AlbumActivity.DEFAULT_MODE;
                return false;
            }
            case 1: {
                int flag = EpadCropActivity.DEFAULT_FLAG;
                return true;
            }
            default: {
                int previewState = EpadPreviewActivity.DEFAULT_ROTATION;
                return true;
            }
        }
    }
}
