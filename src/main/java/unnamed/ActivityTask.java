/*
 * Carries a boolean outcome to one of two screens and applies it when run, with code choosing the
 * screen and the step. Codes 0 and 1 act on EncryptedSettingsActivity: 0 updates the verify dialog
 * and the verifying state, and 1 reports the result of a submitted password. Any other code drives
 * EpadCropActivity. Each branch reads and resets flags on the activity itself and starts the next
 * step by posting a delayed runnable to that activity's mainHandler.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.example.test.activity.EncryptedSettingsActivity;
import com.example.test.activity.EpadCropActivity;
import com.zoiot.app.R;

public final class ActivityTask implements Runnable {
    /**
     * Picks the branch in run: 0 and 1 cast target to EncryptedSettingsActivity, and any other
     * value casts it to EpadCropActivity.
     */
    public final int code;
    public final FragmentActivity target;
    public final boolean flag;


    /**
     * code must be 0 or 1 here, because any other value reaches the default branch of run, which
     * casts this activity to EpadCropActivity.
     */
    public ActivityTask(EncryptedSettingsActivity activity, boolean flag, int code) {
        this.code = code;
        this.target = activity;
        this.flag = flag;
    }

    /**
     * Always sets code 2, so run takes the default branch; the string argument is not stored.
     */
    public ActivityTask(EpadCropActivity activity, boolean flag, String unused) {
        this.code = 2;
        this.target = activity;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (code) {
            case 0:
                EncryptedSettingsActivity activity = (EncryptedSettingsActivity) this.target;
                boolean flag = this.flag;
                Handler handler = activity.mainHandler;
                if (!activity.isFlowStopped()) {
                    // A pending cancel wins over the outcome: both flags are reset and a new
                    // preflight task is submitted instead.
                    if (activity.verifyCancelled) {
                        activity.verifyCancelled = false;
                        activity.verifying = false;
                        activity.submitPreflightTask();
                    } else if (flag) {
                        // With no visible dialog there is no icon to change, so only verifying is
                        // cleared and verifyTask is left as it is.
                        if (activity.verifyDialog == null || !activity.verifyDialog.isShowing()) {
                            activity.verifying = false;
                        } else {
                            ImageView verifyIcon = activity.verifyDialog.findViewById(R.id.iv_clear_verify_fingerprint);
                            if (verifyIcon != null) {
                                verifyIcon.setImageResource(R.drawable.fp_enroll_stage_5);
                            }
                            handler.postDelayed(new DelayedAction(activity, 14), 800);
                        }
                    } else {
                        // On a false outcome both the flag and the task reference are cleared, and
                        // action 13 is posted after 800 ms whether or not the dialog was showing.
                        activity.verifying = false;
                        activity.verifyTask = null;
                        if (activity.verifyDialog != null && activity.verifyDialog.isShowing()) {
                            ImageView verifyIcon = activity.verifyDialog.findViewById(R.id.iv_clear_verify_fingerprint);
                            if (verifyIcon != null) {
                                verifyIcon.setImageResource(R.drawable.fp_fingerprint_error);
                            }
                        }
                        handler.postDelayed(new DelayedAction(activity, 13), 800);
                    }
                }
                return;
            case 1:
                EncryptedSettingsActivity activity2 = (EncryptedSettingsActivity) this.target;
                boolean flag2 = this.flag;
                // Cleared before the lifecycle check, so the flag is reset even when the activity
                // is closing.
                activity2.passwordSubmitted = false;
                if (!activity2.isFinishing() && !activity2.isDestroyed()) {
                    activity2.showTransientInfo(flag2 ? activity2.getString(R.string.fp_restore_success) : activity2.cardSession.passwordHint);
                    if (flag2) {
                        // Only on success is the stored key removed from usb_route_prefs and
                        // action 2 posted 900 ms later.
                        activity2.getSharedPreferences("usb_route_prefs", Context.MODE_PRIVATE).edit().remove("fingerprint_access_verified_device").apply();
                        activity2.mainHandler.postDelayed(new DelayedAction(activity2, 2), 900);
                    }
                }
                return;
            default:
                EpadCropActivity activity3 = (EpadCropActivity) this.target;
                // true shows progress 100 with the done text and posts crop task 1 after 800 ms;
                // false clears loading and busy state and restores the source.
                if (this.flag) {
                    activity3.showProgress(activity3.getString(R.string.crop_cast_done), 100);
                    activity3.mainHandler.postDelayed(new EpadCropTask(activity3, 1), 800);
                } else {
                    activity3.loading = false;
                    activity3.setBusy(false);
                    activity3.restoreSource(false);
                }
        }
    }
}
