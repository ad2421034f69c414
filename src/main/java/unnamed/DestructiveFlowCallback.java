package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

import com.example.test.activity.EncryptedDeviceActivity;
import com.zoiot.app.R;

/**
 * Shows enrolment progress in the add-fingerprint dialog, chosen by kind: 1 a press was taken
 * (stage icon of that press, then "lift and press again" or "registering"), 0 the prompt to place
 * the finger again, posted by kind 1 as the activity's addStepRunnable.
 */
public final class DestructiveFlowCallback implements Runnable {
    public final EncryptedDeviceActivity activity;
    public final int press;
    public final ImageView iconView;
    public final TextView titleView;
    public final int kind;

    public DestructiveFlowCallback(EncryptedDeviceActivity activity, int press, ImageView iconView, TextView titleView, int kind) {
        this.activity = activity;
        this.press = press;
        this.iconView = iconView;
        this.titleView = titleView;
        this.kind = kind;
    }

    @Override
    public final void run() {
        EncryptedDeviceActivity activity = this.activity;
        // Progress that arrives after the dialog closed (cancel, detach) is dropped.
        if (activity.isFinishedOrDead() || !activity.isAdding) return;
        switch (kind) {
            case 0:
                if (titleView != null) titleView.setText(R.string.fingerprint_place_hint);
                return;
            default:
                activity.addStep = press;
                activity.updateTopIcon(press, true);
                if (titleView != null) {
                    titleView.setText(press < 5 ? R.string.fp_device_enroll_lift_press_again : R.string.fp_device_enroll_registering);
                }
                if (press < 5) {
                    activity.mainHandler.removeCallbacks(activity.addStepRunnable);
                    activity.addStepRunnable = new DestructiveFlowCallback(activity, press, iconView, titleView, 0);
                    activity.mainHandler.postDelayed(activity.addStepRunnable, 1200L);
                }
                return;
        }
    }
}
