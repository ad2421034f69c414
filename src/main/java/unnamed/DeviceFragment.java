/*
 * Manages the device screen: a grid of up to three tool tiles that track which kind of USB device
 * is attached, plus the USB permission and model-identification flow that opens the matching
 * activity. Attach and route requests go through `requestUsbPermission` (the result comes back as
 * a broadcast to `usbReceiver`) or straight to `identifyDeviceModel`, which starts a background
 * thread. `onModelReceived` takes the reported model, lights the matching tile and may launch an
 * activity. State is shared through fields touched on the main handler and through two
 * `SharedPreferences` files, "device_fragment_prefs" and "usb_route_prefs". `onCreateView` must
 * run first, because it sets `usbManager`, the views and `toolAdapter`, which the other methods
 * use.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.test.activity.AlbumActivity;
import com.example.test.activity.EncryptedDeviceActivity;
import com.example.test.activity.MainActivity;
import com.zoiot.app.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceFragment extends BaseFragment {

    /**
     * The same action string goes into the `IntentFilter` in `onCreateView` and onto the
     * `PendingIntent` in `requestUsbPermission`. The two must stay equal or permission results
     * never reach `usbReceiver`.
     */
    private static final String ACTION_USB_PERMISSION = "com.zoiot.app.USB_PERMISSION";

    /**
     * Holds the per-tile "added" flags and the status-mode flag. Routing state lives in the
     * separate "usb_route_prefs" file.
     */
    private static final String PREFERENCE_NAME = "device_fragment_prefs";
    /**
     * Each "added" flag is written once by `markToolAdded` and read in `onCreateView` to rebuild
     * the tiles after the view is recreated.
     */
    private static final String KEY_ENCRYPTED_ADDED = "encrypted_added";

    private static final String KEY_FRAME_ADDED = "frame_drive_added";
    private static final String KEY_FINGERPRINT_ADDED = "fingerprint_card_reader_added";
    private static final String KEY_STATUS_MODE_ENABLED = "status_mode_enabled";

    /**
     * With `FLAG_UPDATE_CURRENT` and this fixed request code, repeated permission requests update
     * one shared `PendingIntent` instead of creating new ones.
     */
    private static final int REQUEST_CODE_USB_PERMISSION = 1002;
    /**
     * Together with `MAX_RETRY_COUNT`, retries run at most 8 times, 700 ms apart, about 5.6 s in
     * total after `retryCount` is reset.
     */
    private static final int RETRY_DELAY_MS = 700;
    private static final int MAX_RETRY_COUNT = 8;
    /**
     * Delay before `timeoutTask` runs after `scheduleDeviceCheck`.
     */
    private static final int DEVICE_READY_WAIT_MS = 650;
    /**
     * Window in which a second permission request is dropped once one has been sent.
     */
    private static final int PERMISSION_GUARD_MS = 1500;

    /**
     * Assigned in `onCreateView`; until then it is null, and most USB methods return early on
     * null.
     */
    public UsbManager usbManager;

    public ImageView addButton;
    public ImageView emptyImage;
    public TextView emptyText;
    public TextView statusText;
    public RecyclerView toolsList;

    public ToolAdapter toolAdapter;
    public PopupWindow popupWindow;

    /**
     * Backing list handed to `ToolAdapter`. Every change must be followed by a notify call, and
     * the list outlives the view, so `onCreateView` clears it.
     */
    public final ArrayList<ToolItem> tools = new ArrayList<>();
    /**
     * Bound to the main looper, so the delayed `DeviceTask`s run on the UI thread, where the views
     * and `tools` may be touched.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Guards `requestUsbPermission` together with `lastPermissionRequestTime`.
     */
    public boolean waitingForPermission = false;
    public boolean autoRouteConsumed = false;
    public boolean permissionRequested = false;
    public long lastPermissionRequestTime = 0L;
    public long lastAttachTime = 0L;
    /**
     * While true, `identifyDeviceModel` starts no second identify thread.
     */
    public boolean identifying = false;

    /**
     * Model asked for by `routeByModel`; 0 means none. `onModelReceived` rejects a report that
     * differs from a non-zero value here.
     */
    public int pendingModel = 0;
    public int currentModel = 0;
    public int retryCount = 0;

    /**
     * Device name recorded when a permission request is sent.
     */
    public String pendingDeviceName = null;

    /**
     * Handles to the posted delayed runnables. The cancel methods remove them and null the fields,
     * which is what lets `scheduleRetry` post again.
     */
    public DeviceTask timeoutTask;
    public DeviceTask retryTask;

    public boolean statusModeEnabled = false;
    public boolean receiverRegistered = false;

    /**
     * Registered in `onCreateView` for `ACTION_USB_PERMISSION` and unregistered in
     * `onDestroyView`.
     */
    public final UsbPermissionReceiver usbReceiver = new UsbPermissionReceiver(2, this);

    /**
     * Removes a pending timeout and nulls the handle. Nothing happens if none is posted.
     */
    public final void cancelTimeoutTask() {
        if (timeoutTask != null) {
            mainHandler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
    }

    /**
     * Same as the timeout cancel. Clearing `retryTask` is required, or `scheduleRetry` would never
     * post again.
     */
    public final void cancelRetryTask() {
        if (retryTask != null) {
            mainHandler.removeCallbacks(retryTask);
            retryTask = null;
        }
    }

    /**
     * Rounds `dp` times the screen density, e.g. 16 dp at density 2.75 gives 44 px. It throws if
     * the fragment is not attached.
     */
    public final int dpToPx(int dp) {
        return Math.round(dp * requireContext().getResources().getDisplayMetrics().density);
    }

    /**
     * Once on, `updateEmptyState(false)` shows the waiting status instead of the empty prompt even
     * with no tiles. The flag is persisted, so it survives view recreation, and it is never turned
     * off here.
     */
    public final void enableStatusMode() {
        if (statusModeEnabled) return;

        statusModeEnabled = true;

        Context context = getContext();
        if (context != null) {
            context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean(KEY_STATUS_MODE_ENABLED, true)
                    .apply();
        }
    }

    /**
     * Two guards stop duplicates: the persisted flag and a title already in the list. The tile
     * goes at the end, with a high or low icon chosen by `enabled`.
     */
    public final void addEncryptedDeviceTool(boolean enabled) {
        if (isToolAdded(KEY_ENCRYPTED_ADDED)) return;
        if (indexOfTool(getString(R.string.tool_encrypted_device)) >= 0) return;

        // The flag is persisted before the add, so a later view rebuild in `onCreateView` restores
        // this tile in its low state.
        markToolAdded(KEY_ENCRYPTED_ADDED);
        enableStatusMode();

        tools.add(new ToolItem(
                getString(R.string.tool_encrypted_device),
                enabled ? R.drawable.ic_finger_drive_high : R.drawable.ic_finger_drive_low,
                enabled
        ));
        // The new item is at index `size-1`; e.g. with two tiles already present the insertion is
        // reported at index 2.
        toolAdapter.notifyItemRangeInserted(tools.size() - 1, 1);
    }

    /**
     * Same pattern as the encrypted tile, for the fingerprint card reader tile and its card icons.
     */
    public final void addFingerprintReaderTool(boolean enabled) {
        if (isToolAdded(KEY_FINGERPRINT_ADDED)) return;
        if (indexOfTool(getString(R.string.tool_fingerprint_card_reader)) >= 0) return;

        markToolAdded(KEY_FINGERPRINT_ADDED);
        enableStatusMode();

        tools.add(new ToolItem(
                getString(R.string.tool_fingerprint_card_reader),
                enabled ? R.drawable.ic_finger_card_high : R.drawable.ic_finger_card_low,
                enabled
        ));
        toolAdapter.notifyItemRangeInserted(tools.size() - 1, 1);
    }

    /**
     * Same pattern for the frame-drive tile; its icons are the frame-drive pair.
     */
    public final void addFrameDriveTool(boolean enabled) {
        if (isToolAdded(KEY_FRAME_ADDED)) return;
        if (indexOfTool(getString(R.string.tool_frame_drive_sync)) >= 0) return;

        markToolAdded(KEY_FRAME_ADDED);
        enableStatusMode();

        tools.add(new ToolItem(
                getString(R.string.tool_frame_drive_sync),
                enabled ? R.drawable.ic_frame_drive_high : R.drawable.ic_frame_drive_low,
                enabled
        ));
        toolAdapter.notifyItemRangeInserted(tools.size() - 1, 1);
    }

    /**
     * Returns the first attached device that `isKnownDevice` accepts, or null. `HashMap` order is
     * unspecified, so with several matches the one returned is not fixed.
     */
    public final UsbDevice findMatchingDevice() {
        if (usbManager == null) return null;

        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        if (deviceList == null || deviceList.isEmpty()) return null;

        for (UsbDevice device : deviceList.values()) {
            if (EpaperUsbDriver.isKnownDevice(device)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Same scan using `isTypeBDevice`. `routeByModel` needs a hit here before doing anything.
     */
    public final UsbDevice findAlternateDevice() {
        if (usbManager == null) return null;

        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        if (deviceList == null || deviceList.isEmpty()) return null;

        for (UsbDevice device : deviceList.values()) {
            if (EpaperUsbDriver.isTypeBDevice(device)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Matches each device against the persisted model from `getSavedModel`, which is 0 when
     * nothing was saved or the fragment is detached.
     */
    public final UsbDevice findDeviceForModel() {
        if (usbManager == null) return null;

        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        if (deviceList == null || deviceList.isEmpty()) return null;

        for (UsbDevice device : deviceList.values()) {
            if (EpaperUsbDriver.matchesDeviceAndInterface(device, getSavedModel())) {
                return device;
            }
        }

        return null;
    }

    /**
     * Linear search by title, returning -1 when absent. Titles come from string resources, so
     * tiles are found by their display text; null items are skipped, and `name` must not be null.
     */
    public final int indexOfTool(String name) {
        for (int i = 0; i < tools.size(); i++) {
            ToolItem item = tools.get(i);
            if (item != null && name.equals(item.title)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Does nothing unless `findAlternateDevice` finds a device. With permission already held, it
     * either launches directly or identifies the model; without permission, it asks for it first.
     */
    public final void routeByModel(int model) {
        UsbDevice device = findAlternateDevice();
        if (device == null) return;

        // Clearing this flag lets `onDeviceAttached` and `onModelReceived` route automatically
        // again.
        clearUserReturnedHome();

        // Fingerprint card readers are handled by the hosting MainActivity
        if (model == 3) {
            // If the host is not `MainActivity`, model 3 falls through to the normal path below.
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).checkDeviceForCode(model);
                return;
            }
        }

        // Set before any permission or identify step, so the model reported later can be checked
        // against it.
        pendingModel = model;

        // Permission is checked on the alternate device. `findMatchingDevice` may return a
        // different attached device.
        if (usbManager != null && usbManager.hasPermission(device)) {
            Context context = getContext();
            UsbDevice matchedDevice = (context == null ? null : findMatchingDevice());

            // E.g. saved model 1, request 1, known device attached: `EncryptedDeviceActivity`
            // opens without re-identifying. This shortcut always opens that activity, whatever the
            // model.
            if (context != null && matchedDevice != null && getSavedModel() == model) {

                // Cleared so a later report is not compared against this request.
                pendingModel = 0;
                setAutoRouteConsumed(true);
                launchEncryptedActivity();
                return;
            }

            // Permission is held but the saved model differs or no known device is attached, so
            // the model is read again.
            waitingForPermission = true;
            identifyDeviceModel(device);
            return;
        }

        waitingForPermission = true;
        requestUsbPermission(device);
    }

    /**
     * The connected status is shown before any check, even when `usbManager` is null or the device
     * turns out to be unknown.
     */
    public final void onDeviceAttached(UsbDevice device) {
        enableStatusMode();
        updateEmptyState(true);

        if (usbManager == null) return;

        boolean isKnown = EpaperUsbDriver.isKnownDevice(device);

        Context context = getContext();
        // Reloaded from prefs so a flag written elsewhere takes effect. With no context, the
        // in-memory value is kept.
        this.autoRouteConsumed = context == null
                ? this.autoRouteConsumed
                : context.getSharedPreferences("usb_route_prefs", Context.MODE_PRIVATE)
                .getBoolean("auto_route_consumed", false);

        // Read here only; `clearUserReturnedHome` is the only writer in this class, and it writes
        // false.
        Context context2 = getContext();
        boolean returnedHome = context2 != null
                && context2.getSharedPreferences("usb_route_prefs", Context.MODE_PRIVATE)
                .getBoolean("user_returned_home", false);

        // Skip automatic routing once it was consumed or the user went back home
        if (isKnown && (autoRouteConsumed || returnedHome)) {
            // The result is discarded.
            describeDevice(device);
            // Downgrading to unknown means the permission branch below clears
            // `waitingForPermission` instead of prompting, and no identification runs.
            isKnown = false;
        }

        // This check must come after the downgrade so a consumed route does not trigger a
        // permission dialog.
        if (!usbManager.hasPermission(device)) {
            if (isKnown) {
                waitingForPermission = true;
                requestUsbPermission(device);
            } else {
                waitingForPermission = false;
            }
            return;
        }

        if (isKnown) {
            identifyDeviceModel(device);
        }
    }

    /**
     * Runs only with `usbManager` set, permission held and no identification already running.
     */
    public final void identifyDeviceModel(UsbDevice device) {
        if (usbManager == null) return;
        if (!usbManager.hasPermission(device)) return;
        // The flag is set before the thread starts, so a second call made in the meantime returns
        // here.
        if (identifying) return;

        identifying = true;

        final String name = device.getDeviceName();
        // The thread gets the application context, which stays valid if the fragment detaches.
        // `requireContext` throws if the fragment is not attached.
        final Context appContext = requireContext().getApplicationContext();

        new Thread(new UsbPermissionTask(this, appContext, device, name, 0),
                "usb-model-identify").start();
    }

    /**
     * Returns false when detached, so the add methods then rely only on the title check.
     */
    public final boolean isToolAdded(String key) {
        Context context = getContext();
        if (context == null) return false;
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
                .getBoolean(key, false);
    }

    /**
     * Cancelling both tasks first keeps a pending timeout or retry from running after the screen
     * has moved on.
     */
    public final void launchEncryptedActivity() {
        if (!isAdded()) return;

        Context context = getContext();
        if (context == null) return;

        cancelTimeoutTask();
        cancelRetryTask();

        // With `CLEAR_TOP` and `SINGLE_TOP`, an existing `EncryptedDeviceActivity` in the task is
        // reused instead of stacking a new one.
        Intent intent = new Intent(context, EncryptedDeviceActivity.class);
        intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        );

        startActivity(intent);
    }

    /**
     * Same as `launchEncryptedActivity`, but opens `AlbumActivity`; `onModelReceived` uses it for
     * model 2.
     */
    public final void launchAlbumActivity() {
        if (!isAdded()) return;

        Context context = getContext();
        if (context == null) return;

        cancelTimeoutTask();
        cancelRetryTask();

        Intent intent = new Intent(context, AlbumActivity.class);
        intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        );

        startActivity(intent);
    }

    /**
     * Returns 0 when detached or when no model has been stored. `refreshToolStates` treats 0 as no
     * device.
     */
    public final int getSavedModel() {
        Context context = getContext();
        if (context == null) return 0;

        return context.getSharedPreferences("usb_route_prefs", Context.MODE_PRIVATE)
                .getInt("current_device_model", 0);
    }

    /**
     * The field updates even when detached; only the persisted copy needs a context.
     */
    public final void setAutoRouteConsumed(boolean consumed) {
        this.autoRouteConsumed = consumed;

        Context context = getContext();
        if (context == null) return;

        context.getSharedPreferences("usb_route_prefs", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("auto_route_consumed", consumed)
                .apply();
    }

    /**
     * Write-once flag; nothing in this class sets it back to false.
     */
    public final void markToolAdded(String key) {
        Context context = getContext();
        if (context == null) return;

        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(key, true)
                .apply();
    }

    /**
     * Writes false only; it never sets the flag.
     */
    public final void clearUserReturnedHome() {
        Context context = getContext();
        if (context == null) return;

        context.getSharedPreferences("usb_route_prefs", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("user_returned_home", false)
                .apply();
    }

    /**
     * Returns early without a context or `usbManager`.
     */
    public final void requestUsbPermission(UsbDevice device) {
        if (usbManager == null || getContext() == null) return;

        // With permission already held, no dialog is shown and identification starts at once.
        if (usbManager.hasPermission(device)) {
            waitingForPermission = false;
            identifyDeviceModel(device);
            return;
        }

        // `elapsedRealtime` is monotonic, so clock changes cannot break the throttle.
        long now = SystemClock.elapsedRealtime();

        // Throttle repeated permission requests
        if (permissionRequested
                && now - lastPermissionRequestTime < PERMISSION_GUARD_MS) {
            return;
        }

        // This window applies even when `permissionRequested` is false. E.g. a request at 10,000
        // ms followed by one at 10,500 ms is dropped.
        if (now - lastPermissionRequestTime < 800L) {
            return;
        }

        // Stamped only when a request is actually sent, so dropped calls do not extend the window.
        permissionRequested = true;
        lastPermissionRequestTime = now;
        pendingDeviceName = device.getDeviceName();
        describeDevice(device);

        // The explicit package keeps the broadcast inside this app. From Android 12, a mutability
        // flag is required, and `FLAG_MUTABLE` lets the system add the device and grant extras to
        // the intent.
        PendingIntent permissionIntent = PendingIntent.getBroadcast(
                requireContext(),
                REQUEST_CODE_USB_PERMISSION,
                new Intent(ACTION_USB_PERMISSION).setPackage(requireContext().getPackageName()),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                        : PendingIntent.FLAG_UPDATE_CURRENT
        );

        usbManager.requestPermission(device, permissionIntent);

        // This task is not stored in `timeoutTask` or `retryTask`, so the cancel methods do not
        // remove it.
        mainHandler.postDelayed(new DeviceTask(this, 0), 1500L);
    }

    /**
     * Rejects a report of 0 or one that differs from a pending request. Otherwise it persists the
     * model, then either only updates the tile (when the user returned home) or updates it and
     * launches an activity.
     */
    public final void onModelReceived(String deviceName, int model) {
        String.format("0x%02X", model);
        String.format("0x%02X", currentModel);

        // A report of 0 leaves the saved model and the tiles untouched.
        if (model == 0) {
            pendingModel = 0;
            return;
        }

        // A different model than the one requested was reported
        if (pendingModel != 0 && model != pendingModel) {
            // E.g. pending 1, reported 2: the request is dropped, a toast shows, and
            // `currentModel` and prefs stay unchanged.
            pendingModel = 0;
            Toast.makeText(requireContext(), R.string.device_waiting_for_connection, Toast.LENGTH_SHORT).show();
            return;
        }

        pendingModel = 0;
        currentModel = model;

        Context context = getContext();
        if (context != null) {
            // Persisted before routing, so `getSavedModel` and `refreshToolStates` see it on the
            // next resume.
            context.getSharedPreferences("usb_route_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putInt("current_device_model", model)
                    .apply();
            String.format("0x%02X", model);
        }

        // In this branch the route is marked consumed but no activity is launched.
        Context context2 = getContext();
        boolean returnedHome = context2 != null
                && context2.getSharedPreferences("usb_route_prefs", Context.MODE_PRIVATE)
                .getBoolean("user_returned_home", false);

        if (returnedHome) {
            String.format("0x%02X", model);
            setAutoRouteConsumed(true);

            // Models 1 and 3 only raise their own tile. Model 2 uses `updateFrameDriveState`,
            // which also dims the other two tiles.
            if (model == 1) {
                addEncryptedDeviceTool(true);
                setEncryptedChecked();
                updateEmptyState(true);
                return;
            }
            if (model == 3) {
                addFingerprintReaderTool(true);
                setFingerprintReaderChecked();
                updateEmptyState(true);
                return;
            }
            if (model == 2) {
                addFrameDriveTool(true);
                updateFrameDriveState(true);
                updateEmptyState(true);
                return;
            }
        }

        // Model 1 and model 3 both open `EncryptedDeviceActivity`, and model 2 opens
        // `AlbumActivity`. Any other non-zero value is saved but adds no tile and launches
        // nothing.
        if (model == 1) {
            addEncryptedDeviceTool(true);
            setEncryptedChecked();
            updateEmptyState(true);
            setAutoRouteConsumed(true);
            launchEncryptedActivity();
        } else if (model == 2) {
            addFrameDriveTool(true);
            updateFrameDriveState(true);
            updateEmptyState(true);
            setAutoRouteConsumed(true);
            launchAlbumActivity();
        } else if (model == 3) {
            addFingerprintReaderTool(true);
            setFingerprintReaderChecked();
            updateEmptyState(true);
            setAutoRouteConsumed(true);
            launchEncryptedActivity();
        }
    }

    /**
     * Posts one retry at a time. `retryCount` is reset only in `scheduleDeviceCheck` and
     * `onCreateView`; e.g. after 8 retries, further calls return here.
     */
    public final void scheduleRetry() {
        if (!isAdded()) return;
        if (retryCount >= MAX_RETRY_COUNT) return;
        // A retry still pending blocks a new one until `cancelRetryTask` nulls the handle.
        if (retryTask != null) return;

        retryCount++;

        retryTask = new DeviceTask(this, 2);

        mainHandler.postDelayed(retryTask, RETRY_DELAY_MS);
    }

    /**
     * Replaces any pending timeout, so only the latest attach schedules a check. It also resets
     * the retry budget and records the attach time.
     */
    public final void scheduleDeviceCheck(UsbDevice device) {
        if (usbManager == null) return;

        cancelTimeoutTask();

        retryCount = 0;
        lastAttachTime = SystemClock.elapsedRealtime();
        device.getVendorId();
        device.getProductId();
        device.getDeviceName();

        // Kept in `timeoutTask` so `launch*Activity` and `onDestroyView` can cancel it.
        timeoutTask = new DeviceTask(this, 1);

        mainHandler.postDelayed(timeoutTask, DEVICE_READY_WAIT_MS);
    }

    /**
     * The frame-drive tile follows `attached`. The encrypted and fingerprint tiles are forced
     * inactive and low whatever `attached` is.
     */
    public final void updateFrameDriveState(boolean attached) {
        boolean changed = false;

        // Every tile is compared field by field, and a full refresh happens once at the end, only
        // if something changed.
        for (ToolItem item : tools) {
            if (getString(R.string.tool_frame_drive_sync).equals(item.title)) {

                if (item.active != attached) {
                    item.active = attached;
                    changed = true;
                }

                int icon = attached
                        ? R.drawable.ic_frame_drive_high
                        : R.drawable.ic_frame_drive_low;

                if (item.iconRes != icon) {
                    item.iconRes = icon;
                    changed = true;
                }
            } else if (getString(R.string.tool_encrypted_device).equals(item.title)) {

                if (item.active) {
                    item.active = false;
                    changed = true;
                }
                if (item.iconRes != R.drawable.ic_finger_drive_low) {
                    item.iconRes = R.drawable.ic_finger_drive_low;
                    changed = true;
                }
            } else if (getString(R.string.tool_fingerprint_card_reader).equals(item.title)) {

                if (item.active) {
                    item.active = false;
                    changed = true;
                }
                if (item.iconRes != R.drawable.ic_finger_card_low) {
                    item.iconRes = R.drawable.ic_finger_card_low;
                    changed = true;
                }
            }
        }

        // `notifyDataSetChanged` is used because several positions may change in one pass.
        if (changed) toolAdapter.notifyDataSetChanged();
    }

    /**
     * Only raises the encrypted tile and never dims the others. No refresh happens if it is
     * missing or already lit.
     */
    public final void setEncryptedChecked() {
        boolean changed = false;
        for (ToolItem item : tools) {
            if (getString(R.string.tool_encrypted_device).equals(item.title)) {

                if (!item.active) {
                    item.active = true;
                    changed = true;
                }

                if (item.iconRes != R.drawable.ic_finger_drive_high) {
                    item.iconRes = R.drawable.ic_finger_drive_high;
                    changed = true;
                }
            }
        }
        if (changed) {
            toolAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only raises the fingerprint tile, with the same rules as `setEncryptedChecked`.
     */
    public final void setFingerprintReaderChecked() {
        boolean changed = false;
        for (ToolItem item : tools) {
            if (getString(R.string.tool_fingerprint_card_reader).equals(item.title)) {

                if (!item.active) {
                    item.active = true;
                    changed = true;
                }

                if (item.iconRes != R.drawable.ic_finger_card_high) {
                    item.iconRes = R.drawable.ic_finger_card_high;
                    changed = true;
                }
            }
        }
        if (changed) {
            toolAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The saved model decides which single tile is lit. E.g. saved 2 lights frame drive and dims
     * the other two; saved 0 dims all and shows the waiting or empty layout.
     */
    public final void refreshToolStates() {
        int saved = getSavedModel();
        boolean frameState = saved == 2;
        boolean encryptedState = saved == 1;
        boolean fingerprintState = saved == 3;
        boolean shouldShowDeviceStatus = frameState || encryptedState || fingerprintState;

        // Makes sure the saved model's tile exists; this does nothing if it was already added. The
        // loop below then turns it high, even though it was added with `enabled` false.
        if (frameState) {
            addFrameDriveTool(false);
        } else if (encryptedState) {
            addEncryptedDeviceTool(false);
        } else if (fingerprintState) {
            addFingerprintReaderTool(false);
        }

        boolean changed = false;

        for (ToolItem item : tools) {
            if (getString(R.string.tool_frame_drive_sync).equals(item.title)) {
                if (item.active != frameState) {
                    item.active = frameState;
                    changed = true;
                }
                int icon = frameState ? R.drawable.ic_frame_drive_high : R.drawable.ic_frame_drive_low;
                if (item.iconRes != icon) {
                    item.iconRes = icon;
                    changed = true;
                }
            } else if (getString(R.string.tool_encrypted_device).equals(item.title)) {
                if (item.active != encryptedState) {
                    item.active = encryptedState;
                    changed = true;
                }
                int icon = encryptedState ? R.drawable.ic_finger_drive_high : R.drawable.ic_finger_drive_low;
                if (item.iconRes != icon) {
                    item.iconRes = icon;
                    changed = true;
                }
            } else if (getString(R.string.tool_fingerprint_card_reader).equals(item.title)) {
                if (item.active != fingerprintState) {
                    item.active = fingerprintState;
                    changed = true;
                }
                int icon = fingerprintState ? R.drawable.ic_finger_card_high : R.drawable.ic_finger_card_low;
                if (item.iconRes != icon) {
                    item.iconRes = icon;
                    changed = true;
                }
            }
        }

        if (changed) toolAdapter.notifyDataSetChanged();
        // Runs even when nothing changed, so the status text always matches the saved model.
        updateEmptyState(shouldShowDeviceStatus);
    }


    /**
     * Picks one of three layouts. Connected shows "connected" status. Not connected with no tiles
     * and status mode off shows the add prompt. Otherwise it shows the waiting status.
     */
    public final void updateEmptyState(boolean deviceConnected) {
        if (deviceConnected) {

            // `isAdded` is checked before touching any view, because the views may be unset after
            // detachment.
            if (!isAdded()) return;
            boolean hasTools = !tools.isEmpty();
            toolsList.setVisibility(hasTools ? View.VISIBLE : View.GONE);
            emptyImage.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.device_epad_connected);
        } else {
            // Status mode keeps the waiting text visible even when every tile is gone.
            if (tools.isEmpty() && !statusModeEnabled) {
                if (!isAdded()) return;
                toolsList.setVisibility(View.GONE);
                emptyImage.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(R.string.device_add_devices);
                statusText.setVisibility(View.GONE);
            } else {
                if (!isAdded()) return;
                boolean hasTools = !tools.isEmpty();
                toolsList.setVisibility(hasTools ? View.VISIBLE : View.GONE);
                emptyImage.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(R.string.device_waiting_for_connection);
            }
        }
    }


    /**
     * Sets up the views, the grid, the permission receiver and the saved flags, rebuilds the tiles
     * from their persisted flags, then syncs them to the saved model.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_device, container, false);

        // Every USB method needs this, and they return early while it is null.
        usbManager = (UsbManager) requireContext().getSystemService(Context.USB_SERVICE);

        addButton = view.findViewById(R.id.btn_add);
        toolsList = view.findViewById(R.id.rv_tools);
        emptyImage = view.findViewById(R.id.iv_empty);
        emptyText = view.findViewById(R.id.tv_empty_text);
        statusText = view.findViewById(R.id.textView);

        // Three columns when the smallest width is at least 600 dp, otherwise two.
        int spanCount = requireContext().getResources().getConfiguration().smallestScreenWidthDp >= 600 ? 3 : 2;
        boolean isLow = Flags.isLowEndDevice();
        GridLayoutManager toolLayoutManager = new GridLayoutManager(requireContext(), spanCount);
        // On low-end devices, prefetch is off and the view cache shrinks from 6 to 2.
        toolLayoutManager.setItemPrefetchEnabled(!isLow);
        toolsList.setLayoutManager(toolLayoutManager);
        toolsList.setHasFixedSize(true);
        toolsList.setItemViewCacheSize(isLow ? 2 : 6);
        // With no animator, the frequent `notifyDataSetChanged` calls redraw without change
        // animations.
        toolsList.setItemAnimator(null);
        toolAdapter = new ToolAdapter(tools);
        toolsList.setAdapter(toolAdapter);

        toolAdapter.clickListener = new ToolItemClickListener(this);

        addButton.setOnClickListener(new AddButtonClickListener(this, 2));

        // `receiverRegistered` keeps registration to one per view; `onDestroyView` clears it.
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_USB_PERMISSION);
            ReceiverCompat.registerReceiver(requireContext(), usbReceiver, filter);
            receiverRegistered = true;
        }

        // Restored before the tiles are rebuilt, so `updateEmptyState` in `refreshToolStates` sees
        // it.
        Context context = getContext();
        statusModeEnabled = context == null
                ? false
                : context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_STATUS_MODE_ENABLED, false);

        Context context2 = getContext();
        if (context2 != null) {
            autoRouteConsumed = context2.getSharedPreferences("usb_route_prefs", Context.MODE_PRIVATE)
                    .getBoolean("auto_route_consumed", false);
        }

        // A fresh view gets a full retry budget.
        retryCount = 0;

        // `tools` is a field that outlives the view; without this, a recreated view would show
        // duplicate tiles.
        tools.clear();

        // Tiles are restored in a fixed order, frame drive, encrypted, then fingerprint, all
        // inactive and low.
        if (isToolAdded(KEY_FRAME_ADDED)) {
            tools.add(new ToolItem(
                    getString(R.string.tool_frame_drive_sync),
                    R.drawable.ic_frame_drive_low,
                    false
            ));
        }

        if (isToolAdded(KEY_ENCRYPTED_ADDED)) {
            tools.add(new ToolItem(
                    getString(R.string.tool_encrypted_device),
                    R.drawable.ic_finger_drive_low,
                    false
            ));
        }

        if (isToolAdded(KEY_FINGERPRINT_ADDED)) {
            tools.add(new ToolItem(
                    getString(R.string.tool_fingerprint_card_reader),
                    R.drawable.ic_finger_card_low,
                    false
            ));
        }

        toolAdapter.notifyDataSetChanged();
        // Lights the tile for the saved model after the low-state rebuild.
        refreshToolStates();

        return view;
    }

    /**
     * Cancels both tracked tasks and unregisters the receiver.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        cancelTimeoutTask();
        cancelRetryTask();

        if (receiverRegistered) {
            // `requireContext` and `unregisterReceiver` can both throw here; either is swallowed,
            // and the flag is still reset so the next view registers again.
            try {
                requireContext().unregisterReceiver(usbReceiver);
            } catch (Exception ignored) {
            }
            receiverRegistered = false;
        }
    }

    /**
     * Re-syncs the tiles each time the fragment returns, e.g. after a launched activity closes.
     */
    @Override
    public final void onResume() {
        super.onResume();
        refreshToolStates();
    }

    /**
     * Uses the same two duplicate guards as the `add*Tool` methods. Only the frame-drive tile can
     * start lit, when a device matching the saved model is attached; the others always start low
     * and inactive.
     */
    public final void addToolIfMissing(int icon, String prefKey, String title) {
        if (isToolAdded(prefKey)) return;
        if (indexOfTool(title) >= 0) return;

        markToolAdded(prefKey);
        enableStatusMode();

        UsbDevice device = findDeviceForModel();
        boolean connected = device != null;

        // The `icon` argument is used only for a title that matches none of the three tools.
        int toolIcon = icon;

        if (getString(R.string.tool_frame_drive_sync).equals(title)) {
            toolIcon = connected
                    ? R.drawable.ic_frame_drive_high
                    : R.drawable.ic_frame_drive_low;
        } else if (getString(R.string.tool_encrypted_device).equals(title)) {
            toolIcon = R.drawable.ic_finger_drive_low;
        } else if (getString(R.string.tool_fingerprint_card_reader).equals(title)) {
            toolIcon = R.drawable.ic_finger_card_low;
        }

        // E.g. the frame-drive title with a matching device attached gives an active tile; any
        // other title gives an inactive one.
        boolean frameChecked = getString(R.string.tool_frame_drive_sync).equals(title) && connected;

        ToolItem item = new ToolItem(title, toolIcon, frameChecked);
        tools.add(item);
        toolAdapter.notifyItemRangeInserted(tools.size() - 1, 1);
        // Passes `connected`, so a new tile with no attached device shows the waiting layout.
        updateEmptyState(connected);
    }

    /**
     * Builds a string such as "VID=…, PID=…, name=…", or "null" for a null device.
     */
    public static String describeDevice(UsbDevice device) {
        return device == null
                ? "null"
                : "VID=" + device.getVendorId()
                + ", PID=" + device.getProductId()
                + ", name=" + device.getDeviceName();
    }

}
