package unnamed;

import com.example.test.activity.EncryptedDeviceActivity;
import com.example.test.activity.EpadCropActivity;

/**
 * Reports progress on the UI thread, chosen by kind: 0 shows the crop screen's cast progress, 5
 * logs how long the EA check after the EC commit took on the encrypted-device screen.
 */
public final class ProgressRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final int progress;
    public final String title;
    public final long startMs;

    public ProgressRunnable(EpadCropActivity owner, int progress, String title, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.progress = progress;
        this.title = title;
        this.startMs = 0L;
    }

    public ProgressRunnable(int kind, long startMs, EncryptedDeviceActivity owner) {
        this.kind = kind;
        this.owner = owner;
        this.progress = 0;
        this.title = null;
        this.startMs = startMs;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // showProgress is on the UI thread now, so it draws instead of posting again.
                ((EpadCropActivity) owner).showProgress(title, progress);
                return;
            default:
                ((EncryptedDeviceActivity) owner).appendLog(
                        "EA after EC cost=" + EncryptedDeviceActivity.formatElapsed(startMs) + "s");
                return;
        }
    }
}
