/*
 * Hosts a screen that stays open only while a USB device matching the saved model is attached and
 * permitted, and from it starts a camera capture or a system file browser. onCreate applies
 * edge-to-edge window styling, restores the pending camera URI and checks the device through
 * hasAuthorizedUsbDevice, finishing at once when none qualifies. Otherwise it wires the cell click
 * listeners and registers usbReceiver for attach and detach broadcasts, which onDestroy
 * unregisters. onResume repeats the device check and redirects to MainActivity once.
 * cameraImageUri is set by launchCamera and carried across recreation through the saved-state
 * bundle.
 */
package com.example.test.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.zoiot.app.R;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import unnamed.EdgeToEdgeView;
import unnamed.EdgeToEdgeConfig;
import unnamed.EdgeToEdgeController;
import unnamed.EdgeToEdgeImpl;
import unnamed.EdgeToEdgeApi30;
import unnamed.EpaperUsbDriver;
import unnamed.EdgeToEdgeApi35;
import unnamed.UsbPermissionReceiver;
import unnamed.EdgeToEdgeRunnable;
import unnamed.ResultContract;
import unnamed.EdapCallback;
import unnamed.FileManagerClickListener;
import unnamed.NoopClickListener;
import unnamed.SystemBarScrim;
import unnamed.SystemBarStyle;

public class EdapActivity extends FragmentActivity {
    /**
     * Zero is passed as the selector argument to EdapCallback and FileManagerClickListener; the
     * other call sites pass literal 1, 2 or 3.
     */
    public static final int DEFAULT_FLAG = 0;

    public UsbManager usbManager;
    /**
     * Set only in onResume and never reset here, so a missing device causes at most one redirect
     * to MainActivity per instance.
     */
    public boolean redirectedToMain = false;
    /**
     * Holds the FileProvider URI of the file the camera writes into; onCreate restores it from the
     * "state_camera_image_uri" key after recreation.
     */
    public Uri cameraImageUri;
    /**
     * Both launchers are registered as field initializers, so registration happens during
     * construction, before the activity is started, as the Activity Result API requires.
     */
    public final ActivityResultLauncher albumPickerLauncher = registerForActivityResult(new ResultContract(2), new EdapCallback(this, DEFAULT_FLAG));
    public final ActivityResultLauncher cameraLauncher = registerForActivityResult(new ResultContract(4), new EdapCallback(this, 1));
    /**
     * Registered at the end of onCreate and unregistered in onDestroy.
     */
    public final UsbPermissionReceiver usbReceiver = new UsbPermissionReceiver(3, this);

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        SystemBarStyle statusBarStyle = new SystemBarStyle(0, 0, new SystemBarScrim(17));
        SystemBarStyle navigationBarStyle = new SystemBarStyle(EdgeToEdgeConfig.lightScrim, EdgeToEdgeConfig.darkScrim, new SystemBarScrim(17));
        View decorView = getWindow().getDecorView();
        // The platform-specific implementation is chosen once and cached
        EdgeToEdgeImpl impl = EdgeToEdgeConfig.cachedImpl;
        if (impl == null) {
            int sdk = Build.VERSION.SDK_INT;
            // API 35 and newer gets its own implementation, 30 to 34 another, and older levels the
            // base class; for example SDK 33 selects EdgeToEdgeApi30.
            if (sdk >= 35) {
                impl = new EdgeToEdgeApi35();
            } else if (sdk >= 30) {
                impl = new EdgeToEdgeApi30();
            } else {
                impl = new EdgeToEdgeImpl();
            }
            EdgeToEdgeConfig.cachedImpl = impl;
        }
        EdgeToEdgeController controller = impl;
        // The same runnable is given to a new helper view below and is also run directly after the
        // scan, so the styles are applied now whether or not a helper is added.
        EdgeToEdgeRunnable applyRunnable = new EdgeToEdgeRunnable(controller, statusBarStyle, navigationBarStyle, this, decorView, 2);
        ViewGroup group = (ViewGroup) decorView;
        // Add the hidden helper view only if no child is tagged with a controller yet
        int index = 0;
        while (true) {
            if (index >= group.getChildCount()) {
                Context context = group.getContext();
                View helperView = new EdgeToEdgeView(applyRunnable, context);
                // This tag is what the instanceof check looks for, so a later scan of the same
                // decor view finds it and adds no second helper.
                helperView.setTag(controller);
                helperView.setVisibility(View.GONE);
                helperView.setWillNotDraw(true);
                group.addView(helperView);
                break;
            }
            View child = group.getChildAt(index);
            if (child == null) {
                throw new IndexOutOfBoundsException();
            }
            if (child.getTag() instanceof EdgeToEdgeController) {
                break;
            }
            index++;
        }
        applyRunnable.run();
        Window window = getWindow();
        controller.configureWindow(window);
        setContentView(R.layout.activity_edap);
        // An empty saved string is treated like a missing one and leaves cameraImageUri null.
        if (bundle != null) {
            String savedUri = bundle.getString("state_camera_image_uri");
            if (savedUri != null && !savedUri.isEmpty()) {
                this.cameraImageUri = Uri.parse(savedUri);
            }
        }
        this.usbManager = (UsbManager) getSystemService("usb");
        // This check runs before any listener or receiver is set up, so an activity finished here
        // has registered nothing.
        if (!hasAuthorizedUsbDevice()) {
            finish();
            return;
        }
        LinearLayout albumCell = findViewById(R.id.cellAlbum);
        LinearLayout cameraCell = findViewById(R.id.cellCamera);
        LinearLayout createCell = findViewById(R.id.cellCreate);
        LinearLayout recordsCell = findViewById(R.id.cellRecords);
        ImageView bottomButton = findViewById(R.id.bottom_btn_img);
        // Each cell is null-checked, so a layout without one of these ids still loads.
        if (albumCell != null) {
            albumCell.setOnClickListener(new FileManagerClickListener(this, DEFAULT_FLAG));
        }
        if (cameraCell != null) {
            cameraCell.setOnClickListener(new FileManagerClickListener(this, 1));
        }
        if (createCell != null) {
            createCell.setOnClickListener(new NoopClickListener());
        }
        if (recordsCell != null) {
            recordsCell.setOnClickListener(new FileManagerClickListener(this, 2));
        }
        if (bottomButton != null) {
            bottomButton.setOnClickListener(new FileManagerClickListener(this, 3));
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        // The export flag parameter exists only from API 33; older versions use the two-argument
        // overload.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(this.usbReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.usbReceiver, intentFilter);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, which happens when onCreate finished early, so the exception is swallowed.
        try {
            unregisterReceiver(this.usbReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Every resume re-checks the device, catching a detach that happened while another screen
        // was in front; the flag stops a second resume from starting MainActivity again before
        // finish takes effect.
        if (!hasAuthorizedUsbDevice() && !this.redirectedToMain) {
            this.redirectedToMain = true;
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and removes the
            // activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        Uri uri = this.cameraImageUri;
        // A null URI writes nothing, so onCreate later sees no key and leaves the field null.
        if (uri != null) {
            bundle.putString("state_camera_image_uri", uri.toString());
        }
    }

    // True only if an attached device matches the configured model and permission was granted
    public final boolean hasAuthorizedUsbDevice() {
        UsbDevice usbDevice;
        UsbManager manager = this.usbManager;
        if (manager == null) {
            usbDevice = null;
        } else {
            HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
            if (deviceList == null || deviceList.isEmpty()) {
                usbDevice = null;
            } else {
                usbDevice = null;
                Iterator<UsbDevice> it = deviceList.values().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    UsbDevice candidate = it.next();
                    // The model preference is read again for each candidate and defaults to 0 when
                    // unset; the first device that EpaperUsbDriver accepts ends the search and
                    // later devices are not checked.
                    if (EpaperUsbDriver.matchesDeviceAndInterface(candidate, getSharedPreferences("usb_route_prefs", Context.MODE_PRIVATE).getInt("current_device_model", 0))) {
                        usbDevice = candidate;
                        break;
                    }
                }
            }
        }
        // A matching device still yields false until the user has granted permission; a null
        // manager or an empty device list also yields false.
        if (usbDevice != null && this.usbManager != null && this.usbManager.hasPermission(usbDevice)) {
            return true;
        }
        return false;
    }

    public final void launchCamera() {
        try {
            File cacheDir = new File(getCacheDir(), "camera");
            // When the directory is missing and cannot be created, nothing is launched and the
            // method returns silently.
            if (cacheDir.exists() || cacheDir.mkdirs()) {
                // Each capture is named by the current millisecond, giving capture_<millis>.jpg
                // under the cache's camera folder.
                File imageFile = new File(cacheDir, "capture_" + System.currentTimeMillis() + ".jpg");
                String packageName = getPackageName();
                // The authority is the package name plus ".fileprovider"; getUriForFile throws for
                // an uncovered path, and the catch below then skips the launch.
                Uri uri = FileProvider.getUriForFile(this, packageName + ".fileprovider", imageFile);
                // Stored before launching so onSaveInstanceState can persist it while the camera
                // app is in front.
                this.cameraImageUri = uri;
                this.cameraLauncher.launch(uri);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Tries three intents in order and stops at the first that resolves: the APP_FILES main
     * selector, then a document-tree picker, then an openable document picker of any type. It
     * returns false only when all three fail, and no result is delivered back because
     * startActivity is used.
     */
    public final boolean openFilePicker() {
        if (startIfResolvable(Intent.makeMainSelectorActivity("android.intent.action.MAIN", "android.intent.category.APP_FILES"))) {
            return true;
        }
        if (startIfResolvable(new Intent("android.intent.action.OPEN_DOCUMENT_TREE"))) {
            return true;
        }
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
        intent.setType("*/*");
        intent.addCategory("android.intent.category.OPENABLE");
        return startIfResolvable(intent);
    }

    public final boolean startIfResolvable(Intent intent) {
        try {
            // An intent with no resolving activity is reported as false without being started, so
            // openFilePicker moves on to its next candidate.
            if (intent.resolveActivity(getPackageManager()) == null) {
                return false;
            }
            // Flags are added only after the intent resolves and they modify the caller's intent
            // object.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException ignored) {
            return false;
        }
    }

}
