package unnamed;

import android.widget.Toast;

import com.example.test.activity.MainActivity;
import com.zoiot.app.R;

/**
 * Delayed steps of MainActivity's USB handling. Kind 0 is the pending-attach timeout: a device that
 * attached but was never identified gets the offline toast once. Kind 1 is the first scan after
 * creation. Kind 2 ends the wait after a type A attach, kind 3 the settle time after an attach
 * intent, and kind 4 is a scan retry; each clears the state that held the scan back, then scans
 * leniently.
 */
public final class RetryNewDeviceTask implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public RetryNewDeviceTask(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                activity.pendingTimeoutTask = null;
                // clearPendingAttach removes this task once the device is identified, so a pending
                // name here means the device is still not identified.
                if (activity.pendingDeviceName != null && !activity.attachTimedOut) {
                    activity.attachTimedOut = true;
                    Toast.makeText(activity, R.string.device_long_idle_offline_toast, Toast.LENGTH_LONG).show();
                }
                return;
            case 1:
                // Same leniency as onResume.
                activity.scanDevices(activity.currentDeviceModel == 0 && !activity.isUserReturnedHome());
                return;
            case 2:
                // scanDevices defers to a queued attach task, so the field is cleared first.
                activity.pendingAttachTask = null;
                activity.scanDevices(true);
                return;
            case 3:
                // scanDevices asks no permission while an attach is pending.
                activity.attachPending = false;
                activity.scanDevices(true);
                return;
            default:
                // retryScan posts a retry only while the field is empty.
                activity.pendingRetryTask = null;
                activity.scanDevices(true);
        }
    }
}
