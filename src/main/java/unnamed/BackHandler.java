package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentActivity;

import com.example.test.activity.AlbumActivity;
import com.example.test.activity.EncryptedDeviceActivity;
import com.example.test.activity.EncryptedSettingsActivity;
import com.example.test.activity.EpadCropActivity;
import com.example.test.activity.EpadPreviewActivity;
import com.example.test.activity.MainActivity;

/**
 * The back key of the activities, one kind each: 0 album, 1 encrypted device, 2 encrypted
 * settings, 3 crop, 4 preview. It is enabled from the start.
 */
public final class BackHandler extends OnBackPressedCallback {
    public final int kind;
    public final FragmentActivity owner;

    public BackHandler(FragmentActivity owner, int kind) {
        super(true);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void handleOnBackPressed() {
        switch (this.kind) {
            case 0: {
                // Leaving the album is a return home: MainActivity must not route to it again, so
                // the flag is set before MainActivity is brought back.
                AlbumActivity activity = (AlbumActivity) this.owner;
                activity.getSharedPreferences("usb_route_prefs", Context.MODE_PRIVATE).edit()
                        .putBoolean("user_returned_home", true)
                        .apply();
                Intent intent = new Intent(activity, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
                activity.finish();
                return;
            }
            case 1:
                ((EncryptedDeviceActivity) this.owner).handleBack();
                return;
            case 2:
                ((EncryptedSettingsActivity) this.owner).handleBackPress();
                return;
            case 3: {
                // Back is ignored while a crop or cast is in progress.
                EpadCropActivity activity = (EpadCropActivity) this.owner;
                if (activity.loading) {
                    return;
                }
                activity.finish();
                return;
            }
            default: {
                // Back is ignored while the progress overlay is shown.
                EpadPreviewActivity activity = (EpadPreviewActivity) this.owner;
                if (activity.progressContainer.getVisibility() == View.VISIBLE) {
                    return;
                }
                activity.finish();
            }
        }
    }
}
