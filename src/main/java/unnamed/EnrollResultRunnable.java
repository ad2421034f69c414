/*
 * Applies the outcome of a fingerprint enrollment to the owning activity. It always clears
 * isAdding and removes addStepRunnable first, then takes one of three paths. A cancelled add drops
 * pending work and refreshes status. A success shows the registered state and posts
 * FingerprintTask step 6 after 1500 ms. A failure drops pending work, dismisses the add dialog and
 * shows an error.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

import com.example.test.activity.EncryptedDeviceActivity;
import com.zoiot.app.R;

public final class EnrollResultRunnable implements Runnable {
    public final EncryptedDeviceActivity activity;
    public final boolean success;
    public final ImageView iconView;
    public final TextView titleView;

    public EnrollResultRunnable(EncryptedDeviceActivity activity, boolean success, ImageView iconView,
            TextView titleView) {
        this.activity = activity;
        this.success = success;
        this.iconView = iconView;
        this.titleView = titleView;
    }

    @Override
    public final void run() {
        activity.isAdding = false;
        activity.mainHandler.removeCallbacks(activity.addStepRunnable);
        // Cancellation wins over success, so a cancelled add is handled the same way whatever the
        // result. The flag is reset so the next add starts clear.
        if (activity.addCancelled) {
            activity.addCancelled = false;
            activity.pendingEncrypt = false;
            activity.pendingBrowse = false;
            activity.pendingAction = null;
            // A recheck stays needed only while access is not verified.
            activity.needsBoundSpaceRecheck = !activity.isAccessVerified();
            activity.setRefreshing(false);
            activity.refreshStatus();
            return;
        }
        if (success) {
            activity.addStep = 5;
            if (iconView != null) {
                activity.updateTopIcon(5, false);
            }
            if (titleView != null) {
                titleView.setText(R.string.fingerprint_register_successful);
            }
            if (activity.addFingerprintDialog != null && activity.addFingerprintDialog.isShowing()) {
                // The add dialog is made non-cancelable and its cancel button is disabled and
                // dimmed for the 1500 ms before the follow-up task runs.
                activity.addFingerprintDialog.setCancelable(false);
                TextView cancel = (TextView) activity.addFingerprintDialog
                        .findViewById(R.id.btn_cancel_add_fingerprint);
                if (cancel != null) {
                    cancel.setEnabled(false);
                    cancel.setAlpha(0.5f);
                }
            }
            activity.mainHandler.postDelayed(
                    new FingerprintTask(activity, 6), 1500L);
            return;
        }
        // On failure, pendingEncrypt and pendingBrowse are dropped, unlike pendingAction, which
        // only the cancel path clears.
        activity.pendingEncrypt = false;
        activity.pendingBrowse = false;
        if (activity.addFingerprintDialog != null && activity.addFingerprintDialog.isShowing()) {
            activity.addFingerprintDialog.dismiss();
        }
        activity.setRefreshing(false);
        activity.showTimedInfo(activity.getString(R.string.fingerprint_enroll_failed), false);
    }
}
