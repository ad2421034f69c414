/*
 * Shows a grid of images that can be used only while a USB device matching the stored model
 * selection is attached and already permitted. onCreate restores a pending camera Uri and exits
 * early if no such device is found. Otherwise it wires the buttons, builds the grid using a
 * resource column count and the low-performance flag, and registers for USB attach and detach
 * broadcasts. It then either requests the image-read permission or queues a background load on the
 * single-thread executor. appendBatch grows albumItems in slices, scheduling each next slice on
 * the list view. The custom scroll thumb stays in step with the list in two directions:
 * updateScrollControl maps list offset to thumb position, and dragScrollControl maps a touch to
 * both.
 */
package com.example.test.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoiot.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AlbumAdapter;
import unnamed.AlbumCallback;
import unnamed.AlbumClickListener;
import unnamed.AlbumRunnable;
import unnamed.BackHandler;
import unnamed.ConsumeTouchListener;
import unnamed.EpaperUsbDriver;
import unnamed.Flags;
import unnamed.InsetPadding;
import unnamed.ResultContract;
import unnamed.ReceiverCompat;
import unnamed.ScrollListener;
import unnamed.ScrollTouchListener;
import unnamed.UiActionRunnable;
import unnamed.UsbPermissionReceiver;

public class AlbumActivity extends FragmentActivity {
    public static final int DEFAULT_MODE = 0;
    /**
     * Largest number of images inserted by one appendBatch call; for example, 300 images arrive as
     * slices 0–120, 120–240 and 240–300.
     */
    private static final int MAX_APPEND_BATCH_SIZE = 120;
    /**
     * Delay in milliseconds before the next slice is posted, about one frame at 60 Hz, so drawing
     * can happen between slices.
     */
    private static final long APPEND_BATCH_DELAY_MS = 16;
    /**
     * Bundle key that keeps cameraImageUri across activity recreation while a capture is pending.
     */
    private static final String STATE_CAMERA_IMAGE_URI = "state_camera_image_uri";

    public RecyclerView recyclerView;
    public View permissionContent;
    public View scrollControl;
    public ImageView btnScrollUp;
    public ImageView btnScrollDown;
    public AlbumAdapter albumAdapter;
    /**
     * Items handed to albumAdapter; appendBatch adds to this list and notifies the adapter, so it
     * must run on the main thread.
     */
    public final ArrayList albumItems = new ArrayList();
    /**
     * Single background thread for loading; onDestroy calls shutdownNow, which interrupts the
     * running task and drops queued ones.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public UsbManager usbManager;
    /**
     * Target of the pending capture, set by launchCamera before the camera launches and saved in
     * onSaveInstanceState.
     */
    public Uri cameraImageUri;
    /**
     * Makes the onResume redirect to MainActivity and finish happen at most once.
     */
    public boolean redirectedToMain = false;
    /**
     * Read from Flags in onCreate; when true, prefetch and view-cache sizes are lowered.
     */
    public boolean lowPerformance = false;
    public final ActivityResultLauncher permissionLauncher;
    public final ActivityResultLauncher cameraPermissionLauncher;
    public final ActivityResultLauncher takePictureLauncher;
    /**
     * Registered in onCreate for USB attach and detach and unregistered in onDestroy.
     */
    public final UsbPermissionReceiver usbReceiver;

    /**
     * Launchers are registered in the constructor because registerForActivityResult must be called
     * before the activity reaches STARTED. The permission launchers take a permission string, and
     * the picture launcher takes a target Uri.
     */
    public AlbumActivity() {
        permissionLauncher = registerForActivityResult(
                new ResultContract(2),
                new AlbumCallback(this, 0)
        );
        cameraPermissionLauncher = registerForActivityResult(
                new ResultContract(2),
                new AlbumCallback(this, 1)
        );
        takePictureLauncher = registerForActivityResult(
                new ResultContract(4),
                new AlbumCallback(this, 2)
        );
        usbReceiver = new UsbPermissionReceiver(0, this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);

        // Restores the Uri saved by onSaveInstanceState; a missing or empty string leaves
        // cameraImageUri null.
        if (savedInstanceState != null) {
            String imageUri = savedInstanceState.getString(STATE_CAMERA_IMAGE_URI);
            if (imageUri != null && !imageUri.isEmpty()) {
                cameraImageUri = Uri.parse(imageUri);
            }
        }

        // usbManager must be set before hasUsbPermission, which returns false while it is null.
        // Without a permitted matching device the activity closes before any view or receiver is
        // set up.
        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        if (!hasUsbPermission()) {
            finish();
            return;
        }

        getOnBackPressedDispatcher().addCallback(this, new BackHandler(this, 0));

        final ImageView btnBack;
        final TextView btnRecord;
        final TextView btnUseCamera;
        final View btnFiles;
        final View topBar;

        btnBack = findViewById(R.id.btnBack);
        btnRecord = findViewById(R.id.btnRecord);
        btnUseCamera = findViewById(R.id.btnUseCamera);
        btnScrollUp = findViewById(R.id.btnScrollUp);
        btnScrollDown = findViewById(R.id.btnScrollDown);
        permissionContent = findViewById(R.id.permissionContent);
        scrollControl = findViewById(R.id.scrollControl);
        btnFiles = findViewById(R.id.btnFiles);
        recyclerView = findViewById(R.id.recyclerAlbum);
        topBar = findViewById(R.id.topBar);

        // InsetPadding receives the top bar's layout padding. requestApplyInsets asks for insets
        // to be dispatched, so the listener runs without waiting for a later change.
        InsetPadding insetPadding = new InsetPadding(topBar.getPaddingLeft(), topBar.getPaddingTop(), topBar.getPaddingRight(), topBar.getPaddingBottom());
        ViewCompat.setOnApplyWindowInsetsListener(topBar, insetPadding);
        ViewCompat.requestApplyInsets(topBar);
        // All four buttons use AlbumClickListener, told apart by the codes 0 to 3.
        btnBack.setOnClickListener(new AlbumClickListener(this, 0));
        btnRecord.setOnClickListener(new AlbumClickListener(this, 1));
        btnUseCamera.setOnClickListener(new AlbumClickListener(this, 2));
        btnFiles.setOnClickListener(new AlbumClickListener(this, 3));

        lowPerformance = Flags.isLowPerformance();

        final int spanCount;
        // The column count comes from a resource, clamped to at least 1, and stays 3 if the lookup
        // throws. For example, a resource value of 0 gives 1 column.
        int albumSpanCount = 3;
        try {
            albumSpanCount = getResources().getInteger(R.integer.album_span_count);
            albumSpanCount = Math.max(1, albumSpanCount);
        } catch (Exception ignored) {
        }
        spanCount = albumSpanCount;

        final AlbumCallback listener;
        listener = new AlbumCallback(this, 3);
        albumAdapter = new AlbumAdapter(albumItems, listener, lowPerformance, spanCount);

        final GridLayoutManager layoutManager;
        layoutManager = new GridLayoutManager(this, spanCount);
        // Low-performance devices prefetch 8 items with prefetch between frames disabled; others
        // prefetch 18.
        layoutManager.setInitialPrefetchItemCount(lowPerformance ? 8 : 18);
        layoutManager.setItemPrefetchEnabled(!lowPerformance);

        recyclerView.setLayoutManager(layoutManager);
        // Fixed size avoids re-laying out the RecyclerView itself on range inserts. With no item
        // animator, batch inserts appear without animation.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(lowPerformance ? 4 : 18);
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(albumAdapter);

        // The scroll thumb is wired only when its view exists. The initial position is posted with
        // AlbumRunnable code 0, the same task updateScrollControl re-posts while views are not yet
        // measured.
        if (scrollControl != null && recyclerView != null) {
            ScrollListener scrollListener = new ScrollListener(0, this);
            recyclerView.addOnScrollListener(scrollListener);
            btnScrollUp.setOnTouchListener(new ConsumeTouchListener(0));
            btnScrollDown.setOnTouchListener(new ConsumeTouchListener(0));

            scrollControl.setOnTouchListener(new ScrollTouchListener(this, 0));

            recyclerView.post(new AlbumRunnable(this, 0));
        }

        final IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

        // From Android 13 the receiver is registered with RECEIVER_NOT_EXPORTED so only system and
        // app broadcasts reach it; older versions use the flagless overload.
        final int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Context.RECEIVER_NOT_EXPORTED : 0;
        final BroadcastReceiver receiver = usbReceiver;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, flags);
        } else {
            registerReceiver(receiver, filter);
        }
        // Content stays hidden while the image permission is missing. onCreate then only launches
        // the request and returns, leaving what follows to AlbumCallback code 0.
        permissionContent.setVisibility(View.GONE);
        final String imagePermission;
        // Android 13 split media access, so READ_MEDIA_IMAGES is asked there and
        // READ_EXTERNAL_STORAGE below.
        imagePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ReceiverCompat.checkPermission(this, imagePermission) != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(imagePermission);
            return;
        }
        permissionContent.setVisibility(View.VISIBLE);
        // With the permission held, loading runs on executor off the main thread.
        executor.execute(new AlbumRunnable(this, 1));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Stops the loader, then the adapter's own executor, and empties its cache. The adapter
        // may be null and the receiver never registered when onCreate finished early;
        // unregisterReceiver then throws IllegalArgumentException, which is swallowed.
        executor.shutdownNow();

        final AlbumAdapter adapter;
        adapter = albumAdapter;
        if (adapter != null) {
            adapter.executor.shutdownNow();
            adapter.cache.evictAll();
        }

        final BroadcastReceiver receiver;
        receiver = usbReceiver;
        try {
            unregisterReceiver(receiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The device can be unplugged or lose permission while the screen is in the background.
        // The first time this is seen, MainActivity is brought up with CLEAR_TOP and SINGLE_TOP,
        // so an existing instance is reused and the activities above it are cleared, and this one
        // closes.
        if (!hasUsbPermission() && !redirectedToMain) {
            redirectedToMain = true;
            final Intent intent;
            intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a pending capture Uri is saved; without one the key is absent and onCreate leaves
        // the field null.
        if (cameraImageUri != null) {
            outState.putString(STATE_CAMERA_IMAGE_URI, cameraImageUri.toString());
        }
    }

    // Adds the loaded images in batches so the list stays responsive.
    public final void appendBatch(final int start, final ArrayList images) {
        // Posted slices can still run after finish or destroy, so they stop here instead of
        // touching the adapter.
        if (isFinishing()) {
            return;
        }
        if (isDestroyed()) {
            return;
        }

        final int end;
        final int count;
        // The slice end is capped at 120 past start. For example, start 240 with 300 images gives
        // end 300, count 60 and no follow-up. A start at or past the list size returns with no
        // change.
        end = Math.min(start + MAX_APPEND_BATCH_SIZE, images.size());
        if (start >= end) {
            return;
        }

        final int previousSize;
        // The insert position is read before addAll, so the notified range covers exactly the new
        // items.
        previousSize = albumItems.size();
        count = end - start;
        albumItems.addAll(images.subList(start, end));
        albumAdapter.notifyItemRangeInserted(previousSize, count);
        // While images remain, a UiActionRunnable carrying the list and end as the next start is
        // posted on recyclerView 16 ms later.
        if (end < images.size()) {
            recyclerView.postDelayed(new UiActionRunnable(this, images, end, 0), APPEND_BATCH_DELAY_MS);
        }
    }

    /**
     * True only when a matching device is attached, the manager exists and permission for that
     * device is already held. This method never requests permission.
     */
    public final boolean hasUsbPermission() {
        final UsbDevice device;
        final UsbManager manager;
        device = findSelectedUsbDevice();
        manager = usbManager;
        return device != null && manager != null && manager.hasPermission(device);
    }

    /**
     * Returns the first attached device that EpaperUsbDriver.matchesDeviceAndInterface accepts for
     * the model stored under current_device_model in usb_route_prefs (default 0). It returns null
     * when there is no manager, no device or no match. HashMap iteration order decides which
     * device wins if several match.
     */
    private UsbDevice findSelectedUsbDevice() {
        final UsbManager manager;
        manager = usbManager;
        if (manager == null) {
            return null;
        }

        final HashMap devices;
        devices = manager.getDeviceList();
        if (devices == null || devices.isEmpty()) {
            return null;
        }

        final Iterator deviceIterator;
        deviceIterator = devices.values().iterator();
        final SharedPreferences prefs;
        final int selected;
        prefs = getSharedPreferences("usb_route_prefs", Context.MODE_PRIVATE);
        selected = prefs.getInt("current_device_model", 0);
        while (deviceIterator.hasNext()) {
            final UsbDevice next;
            next = (UsbDevice) deviceIterator.next();
            if (EpaperUsbDriver.matchesDeviceAndInterface(next, selected)) {
                return next;
            }
        }
        return null;
    }

    /**
     * Creates a timestamped file under cache/camera, turns it into a content Uri through the app's
     * FileProvider authority, and passes that Uri to the picture launcher. Any failure ends
     * silently without launching, including a directory that cannot be created or a path the
     * provider does not cover, which makes getUriForFile throw IllegalArgumentException.
     */
    public final void launchCamera() {
        try {
            final File cacheDir;
            cacheDir = new File(getCacheDir(), "camera");
            if (!cacheDir.exists()) {
                if (!cacheDir.mkdirs()) {
                    return;
                }
            }
            final File imageFile;
            final String authority;
            imageFile = new File(cacheDir, "capture_" + System.currentTimeMillis() + ".jpg");
            authority = getPackageName() + ".fileprovider";
            cameraImageUri = FileProvider.getUriForFile(this, authority, imageFile);
            takePictureLauncher.launch(cameraImageUri);
        } catch (Exception ignored) {
        }
    }

    /**
     * Tries three intents in order and stops at the first that starts: the system files app
     * selector, a document-tree picker, then an open-document picker for any type. Returns false
     * only when none can be started.
     */
    public final boolean openFilePicker() {
        final Intent appFilesIntent;
        appFilesIntent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_FILES);
        if (startIfResolvable(appFilesIntent)) {
            return true;
        }

        final Intent treeIntent;
        treeIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        if (startIfResolvable(treeIntent)) {
            return true;
        }

        final Intent documentIntent;
        documentIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        documentIntent.setType("*/*");
        documentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        return startIfResolvable(documentIntent);
    }

    /**
     * Resolving first makes a missing handler return false instead of throwing. The flags start
     * the target in its own task and bring an existing instance forward. Launch exceptions are
     * still caught, since resolution can succeed while starting fails.
     */
    public final boolean startIfResolvable(Intent intent) {
        try {
            if (intent.resolveActivity(getPackageManager()) == null) {
                return false;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            return true;
        } catch (android.content.ActivityNotFoundException ignored) {
            return false;
        } catch (SecurityException ignored) {
            return false;
        }
    }

    // Moves the scroll thumb to the touch position and scrolls the list to match.
    public final void dragScrollControl(float rawY) {
        final View control;
        final View parentView;
        final RecyclerView list;
        final int computeRange;
        final int computeExtent;
        final int parentHeight;
        final int controlHeight;
        int topMargin;
        int bottomMargin;
        final ViewGroup.LayoutParams layoutParams;
        final float maxTranslation;
        final int[] location;
        final float desired;
        final float percent;
        final int delta;
        control = scrollControl;
        // Empty branches mean the method does nothing without the thumb, the list or the thumb's
        // parent.
        if (control == null) {
        } else {
            list = recyclerView;
            if (list == null) {
            } else {
                parentView = (View) control.getParent();
                if (parentView == null) {
                } else {
                    computeRange = list.computeVerticalScrollRange();
                    computeExtent = list.computeVerticalScrollExtent();
                    // When all content fits (range not larger than extent) or the list has no
                    // extent yet, the thumb is pinned to the top and the list does not move.
                    if (computeRange <= computeExtent || computeExtent <= 0) {
                        scrollControl.setTranslationY(0);
                    } else {
                        parentHeight = parentView.getHeight();
                        controlHeight = scrollControl.getHeight();
                        // Before layout the heights are 0, and the drag is ignored.
                        if (parentHeight > 0 && controlHeight > 0) {
                            topMargin = 0;
                            bottomMargin = 0;
                            layoutParams = scrollControl.getLayoutParams();
                            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                                final ViewGroup.MarginLayoutParams marginParams;
                                marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
                                topMargin = marginParams.topMargin;
                                bottomMargin = marginParams.bottomMargin;
                            }
                            // Thumb travel is the parent height minus the thumb height and its
                            // vertical margins; for example, parent 1000, thumb 100 and margins 20
                            // and 30 give 850.
                            maxTranslation = Math.max(0, parentHeight - controlHeight - topMargin - bottomMargin);
                            if (maxTranslation > 0) {
                                location = new int[2];
                                parentView.getLocationOnScreen(location);
                                // Converts the screen position into a translation that centres the
                                // thumb under the finger. For example, parent top at screen y 200,
                                // rawY 700, thumb 100 and top margin 20 give 700−200−50−20 = 430,
                                // then clamped to 0..maxTranslation.
                                desired = rawY - location[1] - controlHeight / 2f - topMargin;
                                scrollControl.setTranslationY(Math.max(0, Math.min(desired, maxTranslation)));
                                final int targetOffset;
                                // The clamped translation as a fraction of travel picks the target
                                // offset. For example, 430 of 850 is about 0.506, and with range
                                // 5000 and extent 1000 the target is round(0.506 × 4000) = 2024.
                                percent = maxTranslation <= 0 ? 0 : (scrollControl.getTranslationY() / maxTranslation);
                                targetOffset = Math.round(percent * Math.max(1, computeRange - computeExtent));
                                // Scrolling by the difference from the current offset lands the
                                // list on the target; a zero difference skips the call.
                                delta = targetOffset - recyclerView.computeVerticalScrollOffset();
                                if (delta != 0) {
                                    recyclerView.scrollBy(0, delta);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Positions the scroll thumb according to the list's current scroll offset.
    public final void updateScrollControl() {
        final View control;
        final View parentView;
        final RecyclerView list;
        final int computeRange;
        final int computeExtent;
        final int computeOffset;
        final int parentHeight;
        final int controlHeight;
        int topMargin;
        int bottomMargin;
        final ViewGroup.LayoutParams layoutParams;
        final float maxTranslation;
        final float percent;
        control = scrollControl;
        if (control == null) {
        } else {
            list = recyclerView;
            if (list == null) {
            } else {
                computeRange = list.computeVerticalScrollRange();
                computeExtent = list.computeVerticalScrollExtent();
                computeOffset = list.computeVerticalScrollOffset();
                // Same rule as dragging: content that fits, or a list with no extent, pins the
                // thumb at 0.
                if (computeRange <= computeExtent || computeExtent <= 0) {
                    scrollControl.setTranslationY(0);
                } else {
                    parentView = (View) scrollControl.getParent();
                    if (parentView == null) {
                    } else {
                        parentHeight = parentView.getHeight();
                        controlHeight = scrollControl.getHeight();
                        // Unmeasured views cannot give a position yet, so the update is posted
                        // again to retry after layout.
                        if (parentHeight <= 0 || controlHeight <= 0) {
                            scrollControl.post(new AlbumRunnable(this, 0));
                        } else {
                            topMargin = 0;
                            bottomMargin = 0;
                            layoutParams = scrollControl.getLayoutParams();
                            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                                final ViewGroup.MarginLayoutParams marginParams;
                                marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
                                topMargin = marginParams.topMargin;
                                bottomMargin = marginParams.bottomMargin;
                            }
                            // The offset over the scrollable distance gives the fraction. For
                            // example, offset 2000 with range 5000 and extent 1000 is 0.5, so with
                            // 850 of travel the thumb moves to 425. Math.max(1, …) keeps the
                            // divisor positive.
                            maxTranslation = Math.max(0, parentHeight - controlHeight - topMargin - bottomMargin);
                            percent = (float) computeOffset / Math.max(1, computeRange - computeExtent);
                            scrollControl.setTranslationY(maxTranslation * percent);
                        }
                    }
                }
            }
        }
    }
}
