/*
 * Click listener for an EdapActivity whose action code chooses the target. Codes 0 and 2 start
 * AlbumActivity and CastRecordActivity. Code 1 opens the camera when the permission is granted and
 * otherwise hands the camera permission name to albumPickerLauncher. Any other code looks for a
 * file manager by trying a fixed series of launches, stopping at the first one that
 * startIfResolvable reports as started.
 */
package unnamed;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.example.test.activity.AlbumActivity;
import com.example.test.activity.CastRecordActivity;
import com.example.test.activity.EdapActivity;

import java.util.Locale;

public final class FileManagerClickListener implements View.OnClickListener {
    public final int action;
    public final EdapActivity activity;

    public FileManagerClickListener(EdapActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        EdapActivity edapActivity = this.activity;
        switch (this.action) {
            case 0:
                edapActivity.startActivity(new Intent(edapActivity, AlbumActivity.class));
                break;
            case 1:
                // checkSelfPermission returns 0 for a granted permission, so launchCamera runs
                // only when CAMERA is already granted.
                if (edapActivity.checkSelfPermission("android.permission.CAMERA") == 0) {
                    edapActivity.launchCamera();
                    break;
                } else {
                    edapActivity.albumPickerLauncher.launch("android.permission.CAMERA");
                    break;
                }
            case 2:
                edapActivity.startActivity(new Intent(edapActivity, CastRecordActivity.class));
                break;
            default:
                // A null Build field becomes "" so the contains checks below cannot throw.
                // Lowercasing with Locale.US keeps the comparison independent of the device's
                // default locale.
                String manufacturer = Build.MANUFACTURER;
                if (manufacturer == null) {
                    manufacturer = "";
                } else {
                    manufacturer = manufacturer.toLowerCase(Locale.US);
                }
                String brand = Build.BRAND;
                if (brand != null) {
                    brand = brand.toLowerCase(Locale.US);
                } else {
                    brand = "";
                }
                // Short-circuit order matters here. On devices whose manufacturer or brand does
                // not contain "huawei" or "honor", openFilePicker is not called at this point and
                // the fallback chain runs at once. On those devices openFilePicker is tried first,
                // and the method returns if it reports true.
                if ((!manufacturer.contains("huawei") && !manufacturer.contains("honor") && !brand.contains("huawei") && !brand.contains("honor")) || !edapActivity.openFilePicker()) {
                    Intent intent = new Intent("com.android.fileexplorer.shortcut.START_PHONE");
                    intent.setClassName("com.android.fileexplorer", "com.android.fileexplorer.FileExplorerTabActivity");
                    // Each explicit intent is tried only when the one before it could not be
                    // started. The order is the file-explorer component, then the same activity
                    // under the global package, then the VIEW_HOME action.
                    if (!edapActivity.startIfResolvable(intent)) {
                        Intent intent2 = new Intent("com.android.fileexplorer.shortcut.START_PHONE");
                        intent2.setClassName("com.mi.android.globalFileexplorer", "com.android.fileexplorer.FileExplorerTabActivity");
                        if (!edapActivity.startIfResolvable(intent2)) {
                            Intent intent3 = new Intent("com.android.fileexplorer.export.VIEW_HOME");
                            intent3.setClassName("com.android.fileexplorer", "com.android.fileexplorer.FileExplorerTabActivity");
                            if (!edapActivity.startIfResolvable(intent3)) {
                                // After the explicit intents, the launch intent of each listed
                                // package is tried. This covers stock, vendor and documents-UI
                                // file managers.
                                String[] packages = {"com.android.fileexplorer", "com.mi.android.globalFileexplorer", "com.huawei.hidisk", "com.huawei.filemanager", "com.google.android.documentsui", "com.android.documentsui"};
                                // Packages are tried in listed order.
                                for (int index = 0; index < packages.length; index++) {
                                    Intent launchIntentForPackage = edapActivity.getPackageManager().getLaunchIntentForPackage(packages[index]);
                                    // A package with no launch intent counts as a failed attempt,
                                    // and the loop moves on to the next package.
                                    if (launchIntentForPackage == null ? false : edapActivity.startIfResolvable(launchIntentForPackage)) {
                                        return;
                                    }
                                }
                                // Reached only when every package failed. The result of this last
                                // openFilePicker call is not checked.
                                edapActivity.openFilePicker();
                                break;
                            }
                        }
                    }
                } else {
                    return;
                }
                break;
        }
    }
}
