package unnamed;

import android.widget.Toast;

import com.example.test.activity.EpadCropActivity;
import com.zoiot.app.R;

/**
 * Kind 3: no frame drive or no USB permission at send time. The crop screen is unlocked and the
 * user told.
 */
public final class DelayedDraw implements Runnable {
    public final EpadCropActivity activity;
    public final int kind;

    public DelayedDraw(EpadCropActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        activity.loading = false;
        activity.setBusy(false);
        Toast.makeText(activity, R.string.crop_usb_permission_denied, Toast.LENGTH_SHORT).show();
    }
}
