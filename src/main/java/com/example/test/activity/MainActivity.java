/*
 * Hosts a two-tab screen (device and "me" fragments in one container) and drives detection of USB
 * devices that EpaperUsbDriver recognises. Attach intents from launch and onNewIntent go through
 * handleAttachIntent, and onResume and onNewIntent call scanDevices. scanDevices prefers a type B
 * device over a type A one, then either starts model identification or asks for USB permission
 * through a broadcast PendingIntent. Delayed RetryNewDeviceTask instances posted on one
 * main-looper handler carry scan retries, attach stabilisation and an attach timeout, and
 * cancelPendingTasks and clearPendingAttach remove them. Routing state lives partly in fields and
 * partly in the "usb_route_prefs" shared preferences, and resetState clears both together.
 */
package com.example.test.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.zoiot.app.R;

import java.util.HashMap;

import unnamed.BaseFragment;
import unnamed.DeviceFragment;
import unnamed.DispatchTask;
import unnamed.EpaperUsbDriver;
import unnamed.Flags;
import unnamed.InsetsListener;
import unnamed.MeFragment;
import unnamed.NavClickListener;
import unnamed.ReceiverCompat;
import unnamed.RetryNewDeviceTask;
import unnamed.SystemBarsHelper;
import unnamed.UsbPermissionReceiver;

/**
 * 主页面承载类。
 */
public class MainActivity extends FragmentActivity {

    public static final int DEFAULT_ROUTE_CODE = 0x00;
    /**
     * Upper bound on lenient retries in retryScan. With one retry every 300 ms, eight retries span
     * about 2.4 s before resetState is called instead.
     */
    private static final int PENDING_ATTACH_RETRY_MAX = 8;
    /**
     * Delay that recordPendingAttach passes to scheduleAttachTimeout, so each recorded attach gets
     * a timeout task 8 s later.
     */
    private static final int PENDING_ATTACH_TIMEOUT_MS = 8000;

    public LinearLayout navDeviceLayout, navMeLayout;
    public ImageView navDeviceIcon, navMeIcon;
    public TextView navDeviceLabel, navMeLabel;
    /**
     * Starts on the device tab to match the tab a fresh onCreate shows. selectTab compares against
     * it to decide whether the nav animation runs.
     */
    public int selectedTabId = R.id.nav_device;
    public final OvershootInterpolator overshootInterpolator = new OvershootInterpolator(1.1f);
    /**
     * Read once at construction. When it is true, updateNavState skips animateNavItem even for a
     * real tab change.
     */
    public final boolean animationsDisabled = Flags.areAnimationsDisabled();
    /**
     * Uses the main looper, so every delayed task posted here runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public UsbManager usbManager;
    public boolean receiverRegistered = false;

    /**
     * Registered once in onCreate and unregistered in onDestroy. receiverRegistered guards both
     * calls.
     */
    public final UsbPermissionReceiver usbReceiver = new UsbPermissionReceiver(6, this);

    /** 待处理的扫描重试任务 */
    public RetryNewDeviceTask pendingRetryTask;
    /** 待处理的 onNewIntent 稳定化任务 */
    public RetryNewDeviceTask pendingAttachTask;
    /**
     * At most one timeout task is outstanding, because scheduleAttachTimeout removes the previous
     * one first. cancelPendingTasks leaves it alone, and only clearPendingAttach and onDestroy
     * remove it.
     */
    public RetryNewDeviceTask pendingTimeoutTask;

    // 设备模型状态: 0=未识别
    public int currentDeviceModel = 0;
    /**
     * scanDevices compares this with the chosen device's name to tell whether that device is
     * already recognised. resetState sets it back to null.
     */
    public String savedDeviceName = null;
    /**
     * In-memory copy of the "auto_route_consumed" preference. It is loaded in onCreate and written
     * together with the preference by setAutoRouteConsumed.
     */
    public boolean autoRouteConsumed = false;
    /**
     * onResume reads this once and clears it. When the user-returned-home preference is set at
     * that moment, auto routing is marked as consumed.
     */
    public boolean returnRoutePending = false;
    /**
     * A non-null value means an attach is pending. scheduleAttachTimeout requires it, and
     * non-lenient retryScan does not reset state while it is set.
     */
    public String pendingDeviceName = null;
    public long pendingAttachTime = 0L;
    /**
     * recordPendingAttach and clearPendingAttach reset this to false.
     */
    public boolean attachTimedOut = false;

    /**
     * One-shot latch: requestUsbPermission asks the system only while this is false, and only
     * resetState clears it again.
     */
    public boolean permissionRequested = false;
    /**
     * Enables the fingerprint recovery branch in scanDevices for type B devices; onCreate sets it
     * to true.
     */
    public boolean fingerprintEnabled = false;
    /**
     * Set by handleAttachIntent and cleared by checkDeviceForCode. While it is set, a lenient scan
     * does not request permission for a device that still lacks it.
     */
    public boolean attachPending = false;
    public boolean isResumed = false;
    /**
     * Set when a known device attaches while the activity is resumed. Like attachPending, it stops
     * a lenient scan from requesting permission itself.
     */
    public boolean reattachFromResume = false;
    public int lastRequestCode = 0;
    /**
     * Ensures only one identify thread is started until resetState clears the flag.
     */
    public boolean modelIdentifying = false;
    public int retryCount = 0;
    /**
     * Together with lastAttachedName, this debounces lenient scans: the same device name seen
     * again within 1200 ms is dropped.
     */
    public long lastAttachTime = 0L;
    public String lastAttachedName = null;

    /**
     * Builds a text such as "VID=<vendor>, PID=<product>, name=<device path>" and returns "null"
     * for a null device.
     */
    public static String describeDevice(UsbDevice device) {
        if (device == null) {
            return "null";
        }
        return "VID=" + device.getVendorId()
                + ", PID=" + device.getProductId()
                + ", name=" + device.getDeviceName();
    }

    /** 兼容 Android 13+ 取 device intent extra */
    public static UsbDevice getDeviceFromIntent(Intent intent) {
        // A null intent yields a null device, so callers only need one null check.
        if (intent == null)
            return null;
        // From API 33 the untyped getParcelableExtra is deprecated, so the typed lookup goes
        // through getParcelableExtra(name, class).
        if (Build.VERSION.SDK_INT >= 33) {
            return intent.getParcelableExtra(UsbManager.EXTRA_DEVICE, UsbDevice.class);
        }
        // Below API 33 the untyped lookup is the only form available; the assignment to UsbDevice
        // relies on the generic return type.
        return intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
    }

    /**
     * Replaces without a tag. commit() only schedules the transaction, so findFragmentById can
     * still return the old fragment until the transaction runs.
     */
    public final void replaceFragment(BaseFragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, null).commit();
    }

    /**
     * Only attach actions carrying a device that EpaperUsbDriver knows get past here. Clearing the
     * stored fingerprint device first means scanDevices' recovery branch cannot match a device
     * verified earlier. After that, the attach is marked pending, the 8 s timeout is started
     * through recordPendingAttach, and a task with code 3 is posted after 2500 ms.
     */
    public final void handleAttachIntent(Intent intent) {
        if (intent == null || !UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
            return;
        }
        UsbDevice device = getDeviceFromIntent(intent);
        if (device == null || !EpaperUsbDriver.isKnownDevice(device)) {
            return;
        }
        clearFingerprintVerified();
        attachPending = true;
        recordPendingAttach(device);
        describeDevice(device);
        handler.postDelayed(new RetryNewDeviceTask(this, 3), 2500);
    }

    public final void refreshDeviceFragment() {
        // Looks at whatever fragment is currently in the container and refreshes only a
        // DeviceFragment.
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof DeviceFragment) {
            ((DeviceFragment) fragment).refreshToolStates();
        }
    }

    /**
     * Acts only for codes 1 and 3; other codes, or a null manager, leave state untouched.
     */
    public final void checkDeviceForCode(int code) {
        if (code != 1 && code != 3) {
            return;
        }
        if (usbManager == null) {
            return;
        }
        HashMap<String, UsbDevice> map = usbManager.getDeviceList();
        UsbDevice dev = null;
        if (map != null) {
            // Takes the first type B device that the HashMap iteration yields; with several
            // attached, which one wins is not defined.
            for (UsbDevice candidate : map.values()) {
                if (EpaperUsbDriver.isTypeBDevice(candidate)) {
                    dev = candidate;
                    break;
                }
            }
        }
        if (dev != null) {
            describeDevice(dev);
            usbManager.hasPermission(dev);
            // Clears the attach and resume flags and the returned-home preference before acting,
            // so a later lenient scan is not held back by them.
            lastRequestCode = code;
            reattachFromResume = false;
            attachPending = false;
            clearUserReturnedHome();
            if (usbManager.hasPermission(dev)) {
                startModelIdentify(dev);
            } else {
                requestUsbPermission(dev);
            }
        }
    }

    /**
     * Cancelling first lets a quick second tap restart from the pressed pose instead of finishing
     * an earlier animation. The item and icon spring back from 0.98 and 0.88 scale over 180 ms
     * with overshoot, while the label fades in from 0.75 alpha and slides 1 px into place over 160
     * ms.
     */
    public final void animateNavItem(LinearLayout item, ImageView icon, TextView label) {
        item.animate().cancel();
        icon.animate().cancel();
        label.animate().cancel();

        item.setScaleX(0.98f);
        item.setScaleY(0.98f);
        icon.setScaleX(0.88f);
        icon.setScaleY(0.88f);
        label.setAlpha(0.75f);
        label.setTranslationY(-1f);

        item.animate().scaleX(1f).scaleY(1f).setDuration(180).setInterpolator(overshootInterpolator).start();
        icon.animate().scaleX(1f).scaleY(1f).setDuration(180).setInterpolator(overshootInterpolator).start();
        label.animate().alpha(1f).translationY(0f).setDuration(160).start();
    }

    /**
     * apply() writes the preference asynchronously, but the field is updated at once for
     * in-process readers.
     */
    public final void setAutoRouteConsumed(boolean consumed) {
        autoRouteConsumed = consumed;
        getSharedPreferences("usb_route_prefs", MODE_PRIVATE)
                .edit()
                .putBoolean("auto_route_consumed", consumed)
                .apply();
    }

    /**
     * Only the preference is cleared here; isUserReturnedHome reads it back each time it is
     * called.
     */
    public final void clearUserReturnedHome() {
        getSharedPreferences("usb_route_prefs", MODE_PRIVATE)
                .edit()
                .putBoolean("user_returned_home", false)
                .apply();
    }

    /**
     * Unknown devices and a missing manager are ignored. A device that already has permission goes
     * straight to identification, and otherwise the system is asked at most once until resetState
     * clears permissionRequested.
     */
    public final void requestUsbPermission(UsbDevice device) {
        if (usbManager == null || !EpaperUsbDriver.isKnownDevice(device))
            return;
        if (usbManager.hasPermission(device)) {
            describeDevice(device);
            startModelIdentify(device);
            return;
        }

        if (!permissionRequested) {
            permissionRequested = true;
            device.getDeviceName();
            // Recording the attach here also starts the 8 s timeout while the permission dialog is
            // shown.
            recordPendingAttach(device);
            describeDevice(device);
            describePermissionState(device);
            Intent permIntent = new Intent("com.zoiot.app.USB_PERMISSION");
            // An explicit package keeps the permission broadcast within this app's own package.
            permIntent.setPackage(getPackageName());
            // The PendingIntent must be mutable so the system can add the device and grant result
            // as extras; from API 31 that has to be said, before it is the default.
            int flags = Build.VERSION.SDK_INT >= 31
                    ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                    : PendingIntent.FLAG_UPDATE_CURRENT;
            // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
            // its extras instead of creating a new one per request.
            PendingIntent pi = PendingIntent.getBroadcast(this, 2002, permIntent, flags);
            usbManager.requestPermission(device, pi);
        }
    }

    /**
     * lenient is true from onNewIntent, and from onResume when no model is recognised and the user
     * has not returned home. Only a lenient scan can end in a permission request. An empty or
     * missing device list goes to retryScan.
     */
    public final void scanDevices(boolean lenient) {
        if (usbManager == null) {
            return;
        }
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        if (deviceList == null || deviceList.isEmpty()) {
            retryScan(lenient);
            return;
        }

        deviceList.size();
        UsbDevice typeA = null;
        UsbDevice typeB = null;
        // Unknown devices are skipped. The loop stops at the first type B device, while typeA
        // keeps the last type A seen, so type B wins whenever both are present.
        for (UsbDevice candidate : deviceList.values()) {
            boolean known = EpaperUsbDriver.isKnownDevice(candidate);
            describeDevice(candidate);
            usbManager.hasPermission(candidate);
            EpaperUsbDriver.isKnownDevice(candidate);
            describePermissionState(candidate);
            usbManager.hasPermission(candidate);
            EpaperUsbDriver.isKnownDevice(candidate);
            if (!known) {
                continue;
            }
            if (EpaperUsbDriver.isTypeBDevice(candidate)) {
                typeB = candidate;
                break;
            }
            if (EpaperUsbDriver.isTypeADevice(candidate)) {
                typeA = candidate;
            }
        }

        UsbDevice dev = typeB != null ? typeB : typeA;
        if (dev == null) {
            retryScan(lenient);
            return;
        }

        // Recognised means a non-zero model and the same device path as the saved name.
        boolean alreadyRecognized = currentDeviceModel != 0
                && savedDeviceName != null
                && savedDeviceName.equals(dev.getDeviceName());
        // In a non-lenient scan of an already recognised device whose auto route was consumed
        // (field or preference), pending work is cancelled and only the device fragment is
        // refreshed.
        if (!lenient && alreadyRecognized && (autoRouteConsumed
                || getSharedPreferences("usb_route_prefs", MODE_PRIVATE)
                        .getBoolean("auto_route_consumed", false))) {
            describeDevice(dev);
            cancelPendingTasks();
            retryCount = 0;
            refreshDeviceFragment();
            return;
        }

        // In a lenient scan after the auto route was consumed or the user returned home, the scan
        // stops. The exception is a type B device whose path equals the stored
        // fingerprint-verified device while fingerprint support is on.
        if (lenient && (autoRouteConsumed || isUserReturnedHome())) {
            boolean allowFingerprintRecover = false;
            if (fingerprintEnabled && EpaperUsbDriver.isTypeBDevice(dev)) {
                String deviceName = dev.getDeviceName();
                String verifiedDevice = getSharedPreferences("usb_route_prefs", MODE_PRIVATE)
                        .getString("fingerprint_access_verified_device", null);
                allowFingerprintRecover = deviceName != null && deviceName.equals(verifiedDevice);
            }

            if (allowFingerprintRecover) {
                describeDevice(dev);
            } else {
                describeDevice(dev);
                isUserReturnedHome();
                cancelPendingTasks();
                retryCount = 0;
                return;
            }
        }

        // When only a type A device is present and the onNewIntent stabilisation task is still
        // queued, this scan leaves the work to that task.
        if (typeB == null && typeA != null && pendingAttachTask != null) {
            describeDevice(typeA);
            return;
        }

        // Debounce example: a device last seen at t=5000 ms and scanned again at t=6000 ms is
        // dropped, because the gap is 1000 < 1200. Seen again at t=6300 ms, the scan proceeds and
        // records 6300 as the new time.
        if (lenient) {
            long now = SystemClock.elapsedRealtime();
            String devName = dev.getDeviceName();
            if (devName != null && devName.equals(lastAttachedName) && now - lastAttachTime < 1200) {
                describeDevice(dev);
                describePermissionState(dev);
                return;
            }
            lastAttachedName = devName;
            lastAttachTime = now;
        }

        // A device was chosen, so queued retries and the stabilisation task are dropped and the
        // retry budget starts over.
        cancelPendingTasks();
        retryCount = 0;

        describePermissionState(dev);
        usbManager.hasPermission(dev);
        if (usbManager == null || !EpaperUsbDriver.isKnownDevice(dev)) {
            return;
        }
        if (usbManager.hasPermission(dev)) {
            startModelIdentify(dev);
            return;
        }
        // A non-lenient scan never asks for permission; it only identifies devices that already
        // have it.
        if (lenient) {
            if (reattachFromResume && EpaperUsbDriver.isKnownDevice(dev)) {
                describeDevice(dev);
                return;
            }
            if (attachPending && EpaperUsbDriver.isKnownDevice(dev)) {
                describeDevice(dev);
                return;
            }
            requestUsbPermission(dev);
        }
    }

    /**
     * Does nothing without a pending device. Otherwise it replaces any earlier timeout so only one
     * is outstanding, and a negative delay is clamped to 0.
     */
    public final void scheduleAttachTimeout(long delayMs) {
        if (pendingDeviceName == null) {
            return;
        }
        if (pendingTimeoutTask != null) {
            handler.removeCallbacks(pendingTimeoutTask);
        }
        pendingTimeoutTask = new RetryNewDeviceTask(this, 0);
        handler.postDelayed(pendingTimeoutTask, Math.max(0, delayMs));
        Math.max(0, delayMs);
    }

    /**
     * In lenient mode it gives up when the user has returned home, resets after eight retries, and
     * otherwise posts one code-4 task after 300 ms. While that task is still referenced, further
     * calls neither queue another nor count again. In non-lenient mode it resets only when no
     * attach is pending.
     */
    public final void retryScan(boolean lenient) {
        if (lenient) {
            if (isUserReturnedHome()) {
                return;
            }
            if (retryCount >= PENDING_ATTACH_RETRY_MAX) {
                resetState();
                return;
            }
            if (pendingRetryTask == null) {
                retryCount++;
                pendingRetryTask = new RetryNewDeviceTask(this, 4);
                handler.postDelayed(pendingRetryTask, 300);
            }
            return;
        }

        if (pendingDeviceName == null) {
            resetState();
        }
    }

    public final void selectTab(int tabId, boolean animate) {
        // The animation runs only for a real tab change, so re-selecting the current tab updates
        // the icons without moving them.
        boolean changed = selectedTabId != tabId;
        selectedTabId = tabId;

        updateNavState(tabId, animate && changed);

        BaseFragment currentFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        boolean alreadyDisplayed = (tabId == R.id.nav_device && currentFragment instanceof DeviceFragment)
                || (tabId == R.id.nav_me && currentFragment instanceof MeFragment);
        // The fragment is not replaced when the container already holds the matching type, which
        // keeps its state. An unknown tabId only updates the nav bar.
        if (alreadyDisplayed) {
            return;
        }

        if (tabId == R.id.nav_device) {
            replaceFragment(new DeviceFragment());
        } else if (tabId == R.id.nav_me) {
            replaceFragment(new MeFragment());
        }
    }

    /**
     * Same fields as describeDevice plus a perm flag, which is false whenever the manager is null.
     */
    public final String describePermissionState(UsbDevice device) {
        if (device == null) {
            return "device=null";
        }
        return "VID=" + device.getVendorId() + ",PID=" + device.getProductId()
                + ",perm=" + (usbManager != null && usbManager.hasPermission(device))
                + ",name=" + device.getDeviceName();
    }

    /**
     * Stamps the pending device path and elapsed time for known devices only, and restarts the 8 s
     * timeout.
     */
    public final void recordPendingAttach(UsbDevice device) {
        if (device == null || !EpaperUsbDriver.isKnownDevice(device)) {
            return;
        }
        pendingDeviceName = device.getDeviceName();
        pendingAttachTime = SystemClock.elapsedRealtime();
        attachTimedOut = false;
        describePermissionState(device);
        scheduleAttachTimeout(PENDING_ATTACH_TIMEOUT_MS);
    }

    public final void updateNavState(int tabId, boolean animate) {
        // Any tabId other than the device tab is drawn as the "me" tab selected.
        boolean isDeviceTab = tabId == R.id.nav_device;

        navDeviceIcon.setImageResource(
                isDeviceTab ? R.drawable.ic_device_selected : R.drawable.ic_device_unselected);
        navMeIcon.setImageResource(
                isDeviceTab ? R.drawable.ic_me_unselected : R.drawable.ic_me_selected);

        navDeviceLabel.setTextColor(getColor(isDeviceTab ? R.color.nav_selected : R.color.nav_unselected));
        navMeLabel.setTextColor(getColor(!isDeviceTab ? R.color.nav_selected : R.color.nav_unselected));

        if (animate && !animationsDisabled) {
            if (isDeviceTab) {
                animateNavItem(navDeviceLayout, navDeviceIcon, navDeviceLabel);
            } else {
                animateNavItem(navMeLayout, navMeIcon, navMeLabel);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A launch attach intent for a device EpaperUsbDriver does not know finishes the activity
        // before anything is set up. An attach intent with no device extra continues normally.
        if (intent != null && UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
            UsbDevice launchDevice = getDeviceFromIntent(intent);
            if (launchDevice != null && !EpaperUsbDriver.isKnownDevice(launchDevice)) {
                finish();
                return;
            }
        }

        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        // Persisted model and route state are loaded before the launch intent is handled, so the
        // scans triggered afterwards see them.
        currentDeviceModel = getSharedPreferences("usb_route_prefs", MODE_PRIVATE)
                .getInt("current_device_model", 0);
        autoRouteConsumed = getSharedPreferences("usb_route_prefs", MODE_PRIVATE)
                .getBoolean("auto_route_consumed", false);
        fingerprintEnabled = true;

        handleAttachIntent(getIntent());

        SystemBarsHelper.setLightSystemBars(getWindow(), true);
        getWindow().setStatusBarColor(getColor(R.color.white));
        getWindow().setNavigationBarColor(getColor(R.color.white));
        getWindow().setNavigationBarContrastEnforced(false);
        getWindow().setNavigationBarDividerColor(getColor(R.color.white));

        setContentView(R.layout.activity_main);

        if (getIntent() != null) {
            getIntent().getAction();
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // 绑定主页签控件
        navDeviceLayout = findViewById(R.id.nav_device);
        navMeLayout = findViewById(R.id.nav_me);
        navDeviceIcon = findViewById(R.id.iv_nav_device);
        navMeIcon = findViewById(R.id.iv_nav_me);
        navDeviceLabel = findViewById(R.id.tv_nav_device);
        navMeLabel = findViewById(R.id.tv_nav_me);

        View bottomNav = findViewById(R.id.bottom_nav);
        // The layout's original bottom margin is captured and handed to InsetsListener.
        // requestApplyInsets asks for insets to be dispatched to the view now instead of on the
        // next change.
        if (bottomNav.getLayoutParams() instanceof ViewGroup.MarginLayoutParams lp) {
            int baseBottomMargin = lp.bottomMargin;
            InsetsListener insetsListener = new InsetsListener(baseBottomMargin, 1);
            ViewCompat.setOnApplyWindowInsetsListener(bottomNav, insetsListener);
            ViewCompat.requestApplyInsets(bottomNav);
        }

        // The integer argument distinguishes the two nav items for NavClickListener.
        navDeviceLayout.setOnClickListener(new NavClickListener(this, 0));
        navMeLayout.setOnClickListener(new NavClickListener(this, 1));

        // A fresh start shows the device tab without animation. After recreation the saved tab is
        // restored, and a fragment is created only if the fragment manager did not restore one.
        if (savedInstanceState == null) {
            selectTab(R.id.nav_device, false);
        } else {
            selectedTabId = savedInstanceState.getInt("selected_tab", R.id.nav_device);
            updateNavState(selectedTabId, false);
            if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
                selectTab(selectedTabId, false);
            }
        }

        if (!receiverRegistered) {
            // Listens for attach, detach and the app's own permission action, the same action the
            // PendingIntent in requestUsbPermission carries.
            IntentFilter filter = new IntentFilter();
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            filter.addAction("com.zoiot.app.USB_PERMISSION");
            ReceiverCompat.registerReceiver(this, usbReceiver, filter);
            receiverRegistered = true;
        }

        // Schedules a code-1 task 120 ms after creation.
        handler.postDelayed(new RetryNewDeviceTask(this, 1), 120);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        cancelPendingTasks();
        // Clears every callback and message on the handler, including the timeout task and the
        // tasks posted from onCreate and handleAttachIntent, so none runs after destruction.
        handler.removeCallbacksAndMessages(null);
        if (receiverRegistered) {
            try {
                // Unregistration failures are ignored, and the flag is still cleared.
                unregisterReceiver(usbReceiver);
            } catch (Exception ignored) {
            }
            receiverRegistered = false;
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent() calls see it instead of the launch intent.
        setIntent(intent);

        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
            UsbDevice attachedDevice = getDeviceFromIntent(intent);
            if (attachedDevice != null && !EpaperUsbDriver.isKnownDevice(attachedDevice)) {
                return;
            }
        }

        describeDevice(getDeviceFromIntent(intent));
        describePermissionState(getDeviceFromIntent(intent));
        // A new intent gives the lenient retry budget a fresh start.
        retryCount = 0;
        UsbDevice attachedDevice = getDeviceFromIntent(intent);
        if (isResumed && UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())
                && attachedDevice != null && EpaperUsbDriver.isKnownDevice(attachedDevice)) {
            // Marks a known-device attach that arrives while resumed, which keeps the following
            // lenient scan from requesting permission itself.
            reattachFromResume = true;
        }
        handleAttachIntent(intent);
        // A type A attach skips the immediate scan and instead queues at most one code-2
        // stabilisation task after 120 ms, unless the user has returned home. Every other intent
        // goes to a lenient scan.
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())
                && EpaperUsbDriver.isTypeADevice(attachedDevice)) {
            if (isUserReturnedHome()) {
                return;
            }
            if (pendingAttachTask == null) {
                pendingAttachTask = new RetryNewDeviceTask(this, 2);
                handler.postDelayed(pendingAttachTask, 120);
            }
            return;
        }

        scanDevices(true);
    }

    @Override
    public final void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        isResumed = true;
        isUserReturnedHome();
        // A pending return route is consumed once. If the user-returned-home preference is set at
        // that point, auto routing is marked as consumed and queued tasks are dropped.
        if (returnRoutePending) {
            returnRoutePending = false;
            boolean userReturnedAfterResume = isUserReturnedHome();
            if (userReturnedAfterResume) {
                setAutoRouteConsumed(true);
                cancelPendingTasks();
            }
        }

        // Lenient only when no model is recognised and the user has not returned home; either
        // condition alone makes the scan non-lenient.
        boolean lenient = (currentDeviceModel != 0) || isUserReturnedHome() ? false : true;
        scanDevices(lenient);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this key back after recreation.
        outState.putInt("selected_tab", selectedTabId);
    }

    /** 清除挂起的 USB 设备信息 */
    public final void clearPendingAttach() {
        // Removes the timeout task so it cannot fire for an attach that is no longer pending.
        if (pendingTimeoutTask != null) {
            handler.removeCallbacks(pendingTimeoutTask);
            pendingTimeoutTask = null;
        }
        pendingDeviceName = null;
        pendingAttachTime = 0;
        attachTimedOut = false;
    }

    /** 取消挂起的扫描重试与接入等待任务 */
    public final void cancelPendingTasks() {
        // The attach timeout task is not touched here; clearPendingAttach owns it.
        if (pendingRetryTask != null) {
            handler.removeCallbacks(pendingRetryTask);
            pendingRetryTask = null;
        }
        if (pendingAttachTask != null) {
            handler.removeCallbacks(pendingAttachTask);
            pendingAttachTask = null;
        }
    }

    /** 重置识别状态 */
    public final void resetState() {
        // Clears the in-memory recognition state, the route and returned-home preferences, the
        // pending attach with its timeout, and the resume flag.
        currentDeviceModel = 0;
        savedDeviceName = null;
        permissionRequested = false;
        modelIdentifying = false;
        setAutoRouteConsumed(false);
        clearUserReturnedHome();
        returnRoutePending = false;
        clearPendingAttach();
        // 同时清除重复防抖标记，避免下次同名设备被拦截
        lastAttachedName = null;
        lastAttachTime = 0;
        reattachFromResume = false;

        // The persisted model is zeroed as well, so the next onCreate starts unrecognised.
        getSharedPreferences("usb_route_prefs", MODE_PRIVATE)
                .edit().putInt("current_device_model", 0).apply();

        clearFingerprintVerified();

        // Lets a visible device fragment reflect the cleared state.
        refreshDeviceFragment();

    }

    public final void clearFingerprintVerified() {
        // Removes the stored device path that scanDevices' fingerprint recovery branch compares
        // against.
        getSharedPreferences("usb_route_prefs", MODE_PRIVATE)
                .edit()
                .remove("fingerprint_access_verified_device")
                .apply();
    }

    public final boolean isUserReturnedHome() {
        // Read from preferences on every call, so each caller sees the latest value written by
        // clearUserReturnedHome or elsewhere in the app.
        return getSharedPreferences("usb_route_prefs", MODE_PRIVATE)
                .getBoolean("user_returned_home", false);
    }

    /** 在后台线程启动设备身份识别；不阻塞 UI 线程 */
    public final void startModelIdentify(UsbDevice device) {
        // Requires a manager, granted permission and a known device. A second call made while
        // identification is running is ignored.
        if (device == null || usbManager == null || !usbManager.hasPermission(device)) {
            return;
        }
        if (!EpaperUsbDriver.isKnownDevice(device)) {
            return;
        }
        if (modelIdentifying) {
            describeDevice(device);
            return;
        }
        // The flag is set before the thread starts, so a call arriving right after cannot start a
        // second thread.
        modelIdentifying = true;
        describePermissionState(device);
        Context appContext = getApplicationContext();
        // The worker is given the application context along with the activity, and is started on a
        // named thread.
        new Thread(new DispatchTask(this, appContext, device, 8),
                        "main-usb-model-identify")
                .start();
    }
}
