/*
 * Hosts a full-screen image preview. It takes the preview URI from saved state or, failing that,
 * from the launching intent, and finishes at once when neither has one. Otherwise it submits a
 * load task, tagged with a freshly incremented loadToken, to a single background thread. Progress
 * goes through updateProgress, which re-posts itself to the main thread when called off it, while
 * setLoadingState locks the buttons behind a progress overlay. Static helpers work on bitmaps:
 * edge counters measure near-white bands, maskBorders repaints those bands dark gray, padToSquare
 * centers an image on a square canvas, and applyPreviewLayout pins a view inside a FrameLayout.
 */
package com.example.test.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.zoiot.app.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.BackHandler;
import unnamed.ConsumeTouchListener;
import unnamed.PreviewClickListener;
import unnamed.PreviewRunnable;
import unnamed.UiActionRunnable;
import unnamed.ViewUtils;

public class EpadPreviewActivity extends FragmentActivity {

    public static final int DEFAULT_ROTATION = 0;
    private static final String STATE_PREVIEW_URI = "state_preview_uri";
    private static final String STATE_PREVIEW_ROTATION = "state_preview_rotation";
    private static final String STATE_AUTO_ROTATE_DEGREES = "state_auto_rotate_degrees";
    public View displayContainer;
    public View previewBlackLayer;
    public View previewMaskLeft;
    public View previewMaskRight;
    public ImageView previewImage;
    public ImageView backButton;
    public ImageView rotateButton;
    public View syncPreviewButton;
    public View progressContainer;
    public CircularProgressIndicator progressRing;
    public TextView progressTitle;
    public TextView progressPercent;
    public boolean ready;

    /**
     * One worker thread runs loads one at a time in submission order; onDestroy stops it with
     * shutdownNow, which interrupts a running task and drops queued ones.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public Bitmap cachedBitmap;
    public Uri previewUri;
    public float previewRotation;
    public int autoRotateDegrees;
    /**
     * Also bumped in onDestroy, so no token handed to an earlier task matches after the activity
     * is gone.
     */
    public int loadToken = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epad_preview);
        displayContainer = findViewById(R.id.displayContainer);
        previewBlackLayer = findViewById(R.id.previewBlackLayer);
        previewMaskLeft = findViewById(R.id.previewMaskLeft);
        previewMaskRight = findViewById(R.id.previewMaskRight);
        previewImage = findViewById(R.id.ivPreviewContent);
        backButton = findViewById(R.id.btnBack);
        rotateButton = findViewById(R.id.btnRotatePreview);
        syncPreviewButton = findViewById(R.id.btnSyncPreview);
        progressContainer = findViewById(R.id.progressContainer);
        progressRing = findViewById(R.id.progressRing);
        progressTitle = findViewById(R.id.tvProgressTitle);
        progressPercent = findViewById(R.id.tvProgressPercent);
        ViewUtils.setup(backButton);

        syncPreviewButton.setOnClickListener(new PreviewClickListener(this, 0));

        progressRing.setIndeterminate(false);
        progressRing.setMax(100);
        progressRing.setProgress(0);

        progressContainer.setOnTouchListener(new ConsumeTouchListener(2));

        // post queues the runnable on the main thread to run after onCreate returns.
        if (displayContainer != null && previewImage != null) {
            displayContainer.post(new PreviewRunnable(this, 2));
        }

        // For the URI, saved state wins over the intent; a missing or empty saved URI falls back
        // to extra_preview_uri, while rotation defaults to 0 when not saved.
        String uriText = null;
        if (savedInstanceState != null) {
            uriText = savedInstanceState.getString(STATE_PREVIEW_URI);
            previewRotation = savedInstanceState.getFloat(STATE_PREVIEW_ROTATION, DEFAULT_ROTATION);
            autoRotateDegrees = savedInstanceState.getInt(STATE_AUTO_ROTATE_DEGREES, 0);
        }
        if (uriText == null || uriText.isEmpty()) {
            uriText = getIntent().getStringExtra("extra_preview_uri");
        }
        // Only a fresh launch reads the auto-rotate extra; after recreation the saved value is
        // kept, even when it is 0.
        if (savedInstanceState == null) {
            autoRotateDegrees = getIntent().getIntExtra("extra_auto_rotate_degrees", 0);
        }
        if (uriText != null && !uriText.isEmpty()) previewUri = Uri.parse(uriText);
        // Reapplies a rotation saved before recreation; on a fresh launch previewRotation is still
        // 0.
        previewImage.setRotation(previewRotation);
        rotateButton.setOnClickListener(new PreviewClickListener(this, 1));
        backButton.setOnClickListener(new PreviewClickListener(this, 2));

        getOnBackPressedDispatcher().addCallback(this, new BackHandler(this, 4));

        // With no usable URI text, previewUri stays null and the activity closes right away
        // without starting a load.
        if (uriText != null && !uriText.isEmpty()) {
            Uri uri = Uri.parse(uriText);
            // Each load gets a new token so stale results can be discarded
            int token = ++loadToken;
            UiActionRunnable task = new UiActionRunnable(this, uri, token, 11);
            executor.submit(task);
        } else {
            finish();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Incrementing before the executor stops invalidates the token held by any running or
        // queued load.
        ++loadToken;
        this.executor.shutdownNow();
        // The field is nulled after recycling so nothing later draws a recycled bitmap.
        if (this.cachedBitmap != null && !this.cachedBitmap.isRecycled()) {
            this.cachedBitmap.recycle();
            this.cachedBitmap = null;
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // previewUri is null only when no URI was found, in which case onCreate already called
        // finish.
        if (previewUri != null) outState.putString(STATE_PREVIEW_URI, previewUri.toString());
        outState.putFloat(STATE_PREVIEW_ROTATION, previewRotation);
        outState.putInt(STATE_AUTO_ROTATE_DEGREES, autoRotateDegrees);
    }

    /**
     * While loading, all three buttons are disabled and the overlay becomes visible, clickable and
     * focusable so it catches input; false reverses every change and hides the overlay with GONE.
     */
    public final void setLoadingState(boolean loading) {
        backButton.setEnabled(!loading);
        rotateButton.setEnabled(!loading);
        syncPreviewButton.setEnabled(!loading);
        progressContainer.setVisibility(loading ? View.VISIBLE : View.GONE);
        progressContainer.setClickable(loading);
        progressContainer.setFocusable(loading);
        progressContainer.setFocusableInTouchMode(loading);
    }

    public final void updateProgress(String title, int percent) {
        // Views may only be changed on the main thread, so a background caller is re-dispatched
        // through runOnUiThread and returns at once; the text and ring update later.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new UiActionRunnable(percent, 10, this, title));
            return;
        }
        progressTitle.setText(title);
        // Clamps to the ring's 0..100 range set in onCreate: -5 shows 0 and 130 shows 100.
        int clamped = Math.max(0, Math.min(100, percent));
        progressPercent.setText(getString(R.string.progress_percent, clamped));
        progressRing.setProgress(clamped);
    }

    // Counts consecutive near-white columns at the left or right edge
    public static int countBorderColumns(Bitmap bitmap, boolean fromLeft, int maxColumns) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Samples about 120 points per column: height 600 gives step 5, and any height under 240
        // gives step 1.
        int step = Math.max(1, height / 120);
        // The scan stops at the middle, so left and right bands together never exceed the width:
        // width 100 with maxColumns 6 checks 6 columns, width 8 checks at most 4.
        int maxCheck = Math.min(maxColumns, width / 2);
        int columns = 0;
        for (int i = 0; i < maxCheck; i++) {
            int x = fromLeft ? i : width - 1 - i;
            int visible = 0;
            int white = 0;
            for (int y = 0; y < height; y += step) {
                int pixel = bitmap.getPixel(x, y);
                // Pixels with alpha under 80 are skipped and count as neither visible nor white.
                if (((pixel >>> 24) & 0xFF) < 80) continue;
                visible++;
                int red = (pixel >>> 16) & 0xFF;
                int green = (pixel >>> 8) & 0xFF;
                int blue = pixel & 0xFF;
                if (red >= 228 && green >= 228 && blue >= 228) white++;
            }
            // A column counts only with at least 6 visible samples, at least 90% of them near
            // white, e.g. 120 visible need 108 white; the first failing column ends the run, so
            // only a contiguous edge band is measured.
            if (visible >= 6 && white >= (int) Math.ceil(visible * 0.90f)) columns++;
            else break;
        }
        return columns;
    }

    // Counts consecutive near-white rows at the top or bottom edge
    public static int countBorderRows(Bitmap bitmap, boolean fromTop, int maxRows) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Mirrors countBorderColumns along the other axis: the sampling step comes from the width
        // and at most half the height is scanned.
        int step = Math.max(1, width / 120);
        int maxCheck = Math.min(maxRows, height / 2);
        int rows = 0;
        for (int i = 0; i < maxCheck; i++) {
            int y = fromTop ? i : height - 1 - i;
            int visible = 0;
            int white = 0;
            for (int x = 0; x < bitmap.getWidth(); x += step) {
                int pixel = bitmap.getPixel(x, y);
                if (((pixel >>> 24) & 0xFF) < 80) continue;
                visible++;
                int red = (pixel >>> 16) & 0xFF;
                int green = (pixel >>> 8) & 0xFF;
                int blue = pixel & 0xFF;
                if (red >= 228 && green >= 228 && blue >= 228) white++;
            }
            if (visible >= 6 && white >= (int) Math.ceil(visible * 0.90f)) rows++;
            else break;
        }
        return rows;
    }

    public static Bitmap padToSquare(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Empty or already square bitmaps come back unchanged and not recycled; any other source
        // is recycled below, so the caller must use only the returned bitmap.
        if (width <= 0 || height <= 0 || width == height) return source;
        int squareSize = Math.max(width, height);
        Bitmap square = Bitmap.createBitmap(squareSize, squareSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(square);
        // Area the image leaves uncovered gets the same opaque dark gray that maskBorders paints.
        canvas.drawColor(0xFF232323);
        // Because squareSize is the larger side, scale is 1: a 300x200 source draws at 300x200,
        // offset (0, 50) on a 300x300 canvas.
        float scale = Math.min((float) squareSize / (float) width, (float) squareSize / (float) height);
        float drawWidth = width * scale;
        float drawHeight = height * scale;
        float left = (squareSize - drawWidth) * 0.5f;
        float top = (squareSize - drawHeight) * 0.5f;
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        canvas.drawBitmap(source, null, new RectF(left, top, left + drawWidth, top + drawHeight), paint);
        if (!source.isRecycled()) source.recycle();
        return square;
    }

    // Paints detected white edge bands with the background color
    public static Bitmap maskBorders(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        // Images under 8 pixels on either side are returned as they are.
        if (width < 8 || height < 8) return image;
        // Each edge is searched up to 6% of its size, at least 2: width 1000 allows 60 columns,
        // width 20 gives round(1.2) = 1, raised to 2.
        int maxColumnsGuess = Math.max(2, Math.round(width * 0.06f));
        int maxRowsGuess = Math.max(2, Math.round(height * 0.06f));
        int leftCut = countBorderColumns(image, true, maxColumnsGuess);
        int rightCut = countBorderColumns(image, false, maxColumnsGuess);
        int topCut = countBorderRows(image, true, maxRowsGuess);
        int bottomCut = countBorderRows(image, false, maxRowsGuess);
        // With no band found, the input is returned itself, not a copy.
        if (leftCut == 0 && rightCut == 0 && topCut == 0 && bottomCut == 0) return image;
        // copy yields a mutable ARGB_8888 bitmap that setPixel can write; if copy returns null,
        // the original comes back unmasked.
        Bitmap masked = image.copy(Bitmap.Config.ARGB_8888, true);
        if (masked == null) return image;
        int border = 0xFF232323;
        // Side bands are painted over the full height first, then the top and bottom bands over
        // the full width, so corners are covered by both passes.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < leftCut; x++) masked.setPixel(x, y, border);
            for (int x = width - rightCut; x < width; x++) {
                if (x >= 0) masked.setPixel(x, y, border);
            }
        }
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < topCut; y++) masked.setPixel(x, y, border);
            for (int y = height - bottomCut; y < height; y++) {
                if (y >= 0) masked.setPixel(x, y, border);
            }
        }
        // Once a masked copy exists the input is recycled, so callers must switch to the returned
        // bitmap.
        if (masked != image && !image.isRecycled()) image.recycle();
        return masked;
    }

    public static void applyPreviewLayout(View view, boolean rightAligned, int width, int height, int horizontalInset, int verticalInset) {
        // A null view, or one whose params are not FrameLayout.LayoutParams, is left untouched
        // without error.
        if (view == null) return;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof FrameLayout.LayoutParams)) return;
        FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) params;
        frameParams.width = width;
        frameParams.height = height;
        // The view is pinned to the top at verticalInset, and bottomMargin is reset to 0.
        frameParams.topMargin = verticalInset;
        frameParams.bottomMargin = 0;
        if (rightAligned) {
            // The unused side's margin is zeroed so an earlier alignment leaves no offset.
            frameParams.gravity = Gravity.TOP | Gravity.END;
            frameParams.rightMargin = horizontalInset;
            frameParams.leftMargin = 0;
        } else {
            frameParams.gravity = Gravity.TOP | Gravity.START;
            frameParams.leftMargin = horizontalInset;
            frameParams.rightMargin = 0;
        }
        // Setting the params back makes the view take the changed values in its next layout.
        view.setLayoutParams(frameParams);
    }
}
