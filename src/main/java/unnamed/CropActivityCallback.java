/*
 * Handles callbacks for EpadCropActivity. Messages are passed to the UI thread as a ViewShaker,
 * and activity results decide which source URI the activity reloads. mode chooses how
 * onActivityResult reads its data: mode 1 expects a picked Uri, any other mode an ActivityResult.
 */
package unnamed;

import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.example.test.activity.EpadCropActivity;

public final class CropActivityCallback implements ValueCallback, ActivityResultCallback {
    public final EpadCropActivity activity;
    public final int mode;

    public CropActivityCallback(EpadCropActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void accept(String text, int msgType) {
        // runOnUiThread queues the ViewShaker on the main thread, so accept can be called from any
        // thread.
        this.activity.runOnUiThread(new ViewShaker(this.activity, msgType, text, 1));
    }

    @Override
    public void onActivityResult(Object data) {
        switch (this.mode) {
            // A null Uri, such as from a cancelled pick, does nothing.
            case 1:
                Uri result = (Uri) data;
                if (result != null) {
                    this.activity.loadSource(result);
                    return;
                }
                return;
            default:
                ActivityResult result2 = (ActivityResult) data;
                // Any other mode clears the processing flag first, then reloads stableSourceUri,
                // or sourceUri if that is null. If both are null, nothing is reloaded.
                this.activity.setProcessing(false);
                Uri inputFile = this.activity.stableSourceUri;
                if (inputFile == null) {
                    inputFile = this.activity.sourceUri;
                }
                if (inputFile != null) {
                    this.activity.loadSource(inputFile);
                    return;
                }
                return;
        }
    }
}
