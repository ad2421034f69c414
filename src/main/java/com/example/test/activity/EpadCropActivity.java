/*
 * Lets the user crop an image into a square of at most 720 by 720 pixels in the uCrop gesture
 * view, with four buttons and a progress overlay. The source comes from saved state, else from the
 * image_uri extra, else from the image picker. loadSource turns it into a stable URI, allocates a
 * fresh cache output file and binds both to the crop view, then refreshCropView schedules
 * follow-up tasks. sourceUri, stableSourceUri and outputUri are shared by loading, restoring,
 * state saving and output cleanup. showProgress moves updates from any thread onto the main
 * thread.
 */
package com.example.test.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.OverlayView;
import com.yalantis.ucrop.view.UCropView;
import com.zoiot.app.R;

import java.io.File;
import java.io.InputStream;

import unnamed.EpadCropTask;
import unnamed.ConsumeTouchListener;
import unnamed.ProgressRunnable;
import unnamed.CropTouchListener;
import unnamed.CropActivityCallback;
import unnamed.CropButtonClickListener;
import unnamed.PaddingInsets;
import unnamed.ReceiverCompat;
import unnamed.CropTransformListener;
import unnamed.BackHandler;
import unnamed.ResultContract;

public class EpadCropActivity extends FragmentActivity {
    public static final int DEFAULT_FLAG = 0;

    public ImageButton backButton;
    public ImageButton rotateButton;
    public ImageButton viewButton;
    public View sendButton;
    public View progressContainer;
    public CircularProgressIndicator progressRing;
    public TextView progressTitle;
    public TextView progressPercent;
    public GestureCropImageView cropImageView;
    public OverlayView overlayView;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile, so a write made on another thread is visible to readers on the main thread without
     * locking.
     */
    public volatile boolean loading = false;
    /**
     * Written only through setProcessing, which also toggles the view button.
     */
    public boolean cropInProgress = false;

    public Uri sourceUri;
    /**
     * Set together with sourceUri in loadSource and saved under its own key; restoreSource reloads
     * from this one.
     */
    public Uri stableSourceUri;
    public Uri outputUri;
    /**
     * pendingUri and fitOnLoad are reset by resetSourceState on every new source.
     */
    public Uri pendingUri;
    public boolean fitOnLoad = true;
    public boolean cropFailed = false;

    /**
     * Registered as field initializers so registration precedes the STARTED state, as the Activity
     * Result API requires.
     */
    public final ActivityResultLauncher pickImageLauncher = registerForActivityResult(new ResultContract(0), new CropActivityCallback(this, 1));
    public final ActivityResultLauncher saveLauncher = registerForActivityResult(new ResultContract(3), new CropActivityCallback(this, 2));

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_epad_crop);

        UCropView uCropView = findViewById(R.id.uCropView);
        cropImageView = uCropView.getCropImageView();
        overlayView = uCropView.getOverlayView();

        backButton = findViewById(R.id.btnBack);
        rotateButton = findViewById(R.id.btnRotate);
        viewButton = findViewById(R.id.btnSee);
        sendButton = findViewById(R.id.btnSend);

        progressContainer = findViewById(R.id.progressContainer);
        progressRing = findViewById(R.id.progressRing);
        progressTitle = findViewById(R.id.tvProgressTitle);
        progressPercent = findViewById(R.id.tvProgressPercent);

        View topBar = findViewById(R.id.topBar);
        // The original padding is read once, before any insets are applied, and passed to
        // PaddingInsets as fixed values.
        final int topBarLeft = topBar.getPaddingLeft();
        final int topBarTop = topBar.getPaddingTop();
        final int topBarRight = topBar.getPaddingRight();
        final int topBarBottom = topBar.getPaddingBottom();
        PaddingInsets paddingInsets = new PaddingInsets(topBarLeft, topBarTop, topBarRight, topBarBottom);
        ViewCompat.setOnApplyWindowInsetsListener(topBar, paddingInsets);
        // Requesting insets makes the system dispatch them again, so the listener runs even if
        // insets were already delivered.
        ViewCompat.requestApplyInsets(topBar);

        // A determinate 0 to 100 range, matching the clamp in showProgress.
        progressRing.setIndeterminate(false);
        progressRing.setMax(100);
        progressRing.setProgress(0);
        progressContainer.setOnTouchListener(new ConsumeTouchListener(1));

        // Pinch zoom is on and rotation gestures are off; the crop is fixed at 1:1, zoom is capped
        // at 8x, output at 720 pixels per side, and snapping back into the frame animates over 220
        // ms.
        cropImageView.setScaleEnabled(true);
        cropImageView.setRotateEnabled(false);
        cropImageView.setTargetAspectRatio(1.0f);
        cropImageView.setMaxScaleMultiplier(8.0f);
        cropImageView.setMaxResultImageSizeX(720);
        cropImageView.setMaxResultImageSizeY(720);
        cropImageView.setImageToWrapCropBoundsAnimDuration(220L);
        overlayView.setFreestyleCropEnabled(false);
        // Alpha zero leaves the area outside the crop frame undimmed.
        overlayView.setDimmedColor(0x00000000);
        overlayView.setShowCropGrid(true);
        overlayView.setShowCropFrame(true);
        cropImageView.setTransformImageListener(new CropTransformListener(this, 0));

        cropImageView.setOnTouchListener(new CropTouchListener(this, 1));

        // A saved input URI takes priority over the intent extra; an empty string counts as absent
        // in both places.
        String inputUri = bundle == null ? null : bundle.getString("state_input_uri");
        String stableInputUriString = bundle == null ? null : bundle.getString("state_stable_input_uri");
        if (stableInputUriString != null && !stableInputUriString.isEmpty()) {
            stableSourceUri = Uri.parse(stableInputUriString);
        }
        if (inputUri != null && !inputUri.isEmpty()) {
            loadSource(Uri.parse(inputUri));
        } else {
            String uriString = getIntent().getStringExtra("image_uri");
            if (uriString == null || uriString.isEmpty()) {
                pickImageLauncher.launch("image/*");
            } else {
                try {
                    loadSource(Uri.parse(uriString));
                } catch (Exception ex) {
                    pickImageLauncher.launch("image/*");
                }
            }
        }

        backButton.setOnClickListener(new CropButtonClickListener(this, DEFAULT_FLAG));
        rotateButton.setOnClickListener(new CropButtonClickListener(this, 1));
        viewButton.setOnClickListener(new CropButtonClickListener(this, 2));
        sendButton.setOnClickListener(new CropButtonClickListener(this, 3));

        // Registered with this activity as lifecycle owner, so the callback is removed when it is
        // destroyed.
        getOnBackPressedDispatcher().addCallback(this, new BackHandler(this, 3));
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // A null source writes nothing, so after recreation onCreate falls back to the intent
        // extra or the picker.
        if (sourceUri != null) {
            bundle.putString("state_input_uri", sourceUri.toString());
        }
        if (stableSourceUri != null) {
            bundle.putString("state_stable_input_uri", stableSourceUri.toString());
        }
    }

    /**
     * Returns true at once when an output is already set and false when there is no source;
     * otherwise it creates an output URI and rebinds the crop view to the source and that output,
     * returning false if creation or binding throws.
     */
    public final boolean prepareOutput() {
        if (outputUri != null) {
            return true;
        }
        if (sourceUri == null) {
            return false;
        }
        outputUri = createCropOutputUri();
        if (outputUri == null) {
            return false;
        }
        try {
            cropImageView.setImageUri(sourceUri, outputUri);
            refreshCropView();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public final Uri createCropOutputUri() {
        try {
            File outputDir = new File(getCacheDir(), "ucrop");
            if (!outputDir.exists() && !outputDir.mkdirs()) {
                return null;
            }
            File outputFile = new File(outputDir, "crop_" + System.currentTimeMillis() + ".jpg");
            return Uri.fromFile(outputFile);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Clears the pending URI and re-enables fit-on-load before a new image is bound.
     */
    public final void resetSourceState() {
        pendingUri = null;
        fitOnLoad = true;
    }

    public final void deleteOutputFile() {
        if (outputUri == null) {
            return;
        }
        try {
            // Only file-scheme URIs, the kind createCropOutputUri produces, are deleted; any other
            // scheme is left alone, and outputUri itself is not cleared.
            if (!"file".equalsIgnoreCase(outputUri.getScheme())) {
                return;
            }
            File outputFile = new File(outputUri.getPath());
            if (outputFile.exists()) {
                outputFile.delete();
            }
        } catch (Exception ex) {
        }
    }

    // Tries a scaled decode first, then a plain stream decode, pausing briefly between attempts
    public final Bitmap decodeBitmap(Uri uri) {
        // Two attempts, each followed by a 60 ms sleep when both decoders return null, so a source
        // that never decodes blocks the caller for about 120 ms plus decode time before null comes
        // back.
        final int maxAttempts = Math.max(1, 2);
        for (int i = 0; i < maxAttempts; i++) {
            Bitmap bitmap = null;
            bitmap = ReceiverCompat.decodeScaledBitmap(this, uri, ReceiverCompat.readImageInfo(this, uri), 1600);
            if (bitmap == null) {
                // try-with-resources closes the stream, and an open or decode failure only moves
                // on to the retry.
                try (InputStream is = getContentResolver().openInputStream(uri)) {
                    if (is != null) {
                        bitmap = BitmapFactory.decodeStream(is);
                    }
                } catch (Exception ex) {
                }
            }
            if (bitmap != null) {
                return bitmap;
            }
            SystemClock.sleep(60L);
        }
        return null;
    }

    public final void loadSource(Uri uri) {
        try {
            // Both the stable URI and the output URI are obtained before any field is written, so
            // a failure in either leaves the previous image's state unchanged.
            Uri stableUri = ReceiverCompat.toStableUri(this, uri);
            Uri newOutputUri = createCropOutputUri();
            if (newOutputUri == null) {
                throw new IllegalStateException("no crop output file");
            }
            sourceUri = stableUri;
            stableSourceUri = stableUri;
            outputUri = newOutputUri;
            resetSourceState();
            // Every load binds a new output file; the previous one is not deleted here.
            cropImageView.setImageUri(sourceUri, outputUri);
            // The square ratio is applied again after binding the new image.
            cropImageView.setTargetAspectRatio(1.0f);
            refreshCropView();
        } catch (Exception ex) {
            // A source that cannot be opened, or no output file, opens the image picker while
            // nothing is shown.
            if (cropImageView.getDrawable() == null) {
                pickImageLauncher.launch("image/*");
            }
        }
    }

    public final void restoreSource(boolean force) {
        if (stableSourceUri == null) {
            return;
        }
        // Without force, an image already on screen is only refreshed; with force, or when nothing
        // is shown, the source is reloaded and gets a new output file.
        if (!force && cropImageView.getDrawable() != null) {
            refreshCropView();
            return;
        }
        try {
            loadSource(stableSourceUri);
        } catch (Exception ex) {
        }
    }

    public final void refreshCropView() {
        // The same kind of task runs three times: on the next message loop pass, after 32 ms and
        // after 96 ms.
        cropImageView.post(new EpadCropTask(this, 2));
        cropImageView.postDelayed(new EpadCropTask(this, 2), 32L);
        cropImageView.postDelayed(new EpadCropTask(this, 2), 96L);
    }

    public final void wrapCropBounds() {
        try {
            // Tries the animated wrap first and falls back to an instant one; a failure of both is
            // ignored.
            cropImageView.setImageToWrapCropBounds(true);
        } catch (Exception ex) {
            try {
                cropImageView.setImageToWrapCropBounds(false);
            } catch (Exception inner) {
            }
        }
    }

    /**
     * Disables all four buttons while busy and makes the overlay visible, clickable and focusable,
     * so it takes touches and focus; false reverses each setting.
     */
    public final void setBusy(boolean isBusy) {
        backButton.setEnabled(!isBusy);
        rotateButton.setEnabled(!isBusy);
        viewButton.setEnabled(!isBusy);
        sendButton.setEnabled(!isBusy);
        progressContainer.setVisibility(isBusy ? View.VISIBLE : View.GONE);
        progressContainer.setClickable(isBusy);
        progressContainer.setFocusable(isBusy);
        progressContainer.setFocusableInTouchMode(isBusy);
    }

    public final void setProcessing(boolean processing) {
        cropInProgress = processing;
        if (viewButton != null) {
            viewButton.setEnabled(!processing);
            viewButton.setClickable(!processing);
        }
    }

    public final void showProgress(String title, int progress) {
        // Off the main thread, the same title and value are reposted through runOnUiThread and
        // this call returns without touching views.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new ProgressRunnable(this, progress, title, DEFAULT_FLAG));
            return;
        }
        if (title == null || title.isEmpty()) {
            progressTitle.setText(R.string.crop_casting);
        } else {
            progressTitle.setText(title);
        }
        // Out-of-range values are clamped before display, so 130 shows 100 and -5 shows 0.
        int clamped = Math.max(0, Math.min(100, progress));
        progressPercent.setText(getString(R.string.progress_percent, clamped));
        progressRing.setProgress(clamped);
    }

}
