package unnamed;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.example.test.activity.AlbumActivity;
import com.example.test.activity.CastRecordActivity;

/**
 * Buttons of the album screen: 0 back, 1 cast records, 2 camera (asking the camera permission
 * first when needed), 3 a files app.
 */
public final class AlbumClickListener implements View.OnClickListener {
    public final AlbumActivity activity;
    public final int kind;

    public AlbumClickListener(AlbumActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        AlbumActivity activity = this.activity;
        switch (kind) {
            case 0:
                // Same as the back key (BackHandler case 0).
                activity.getOnBackPressedDispatcher().onBackPressed();
                return;
            case 1:
                activity.startActivity(new Intent(activity, CastRecordActivity.class));
                return;
            case 2:
                if (activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    activity.launchCamera();
                } else {
                    activity.cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
                }
                return;
            default:
                activity.openFilePicker();
                return;
        }
    }
}
