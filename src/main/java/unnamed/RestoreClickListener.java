package unnamed;

import android.os.SystemClock;
import android.view.View;

import com.example.test.activity.EncryptedSettingsActivity;

/**
 * The confirm button of the three-step decrypt confirmation (kind 1): steps 1 and 2 open the next
 * step, step 3 starts the decrypt with the progress dialog and the E9 worker (DelayedAction 7).
 */
public final class RestoreClickListener implements View.OnClickListener {
    public final EncryptedSettingsActivity activity;
    public final int step;
    public final int kind;

    public RestoreClickListener(EncryptedSettingsActivity activity, int step, int kind) {
        this.activity = activity;
        this.step = step;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        EncryptedSettingsActivity activity = this.activity;
        if (this.step < 3) {
            activity.showConfirmDecryptDialog(this.step + 1);
            return;
        }
        if (activity.confirmDecryptDialog != null) {
            activity.confirmDecryptDialog.dismiss();
        }
        if (activity.isFlowStopped() || activity.decrypting) {
            return;
        }
        activity.decrypting = true;
        activity.startTime = SystemClock.elapsedRealtime();
        activity.attemptCount = 0;
        activity.logMessage("decrypt confirmed, step 2: E9 unbind");
        activity.showProgressDialog();
        activity.submitWorkerTask();
    }
}
