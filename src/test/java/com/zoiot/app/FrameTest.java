/*
 * Runs the app end to end under Robolectric through AppHost, with MediaStoreStandIn and a type A
 * frame drive, covering the album, camera capture, crop, preview, cast, cast records and the EDAP
 * hub. Before each test the media store is installed and the privacy policy marked accepted.
 * album() then grants or withholds image permission, launches, plugs the drive and waits for
 * AlbumActivity, and most tests go on from there through crop(). Because the app also works on
 * real threads, until() lets app time pass in 100 ms steps until a condition holds. The drive
 * field records each image it receives, which the cast tests compare with EpaperUsbDriver's
 * encoding.
 */
package com.zoiot.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.test.activity.AlbumActivity;
import com.example.test.activity.CameraPreviewActivity;
import com.example.test.activity.CastRecordActivity;
import com.example.test.activity.EdapActivity;
import com.example.test.activity.EpadCropActivity;
import com.example.test.activity.EpadPreviewActivity;
import com.example.test.activity.MainActivity;
import com.zoiot.app.device.MediaStoreStandIn;
import com.zoiot.app.device.StandInFrameDrive;
import com.zoiot.app.device.StandInUsb;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import unnamed.CommonUtils;
import unnamed.EpaperUsbDriver;

/**
 * The frame drive's jobs from the app's start: album, camera, crop, preview, cast, cast history
 * and the EDAP hub, with the stand-in type A frame drive plugged in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * A new drive per test, since JUnit builds a fresh test instance for each test method.
     */
    private final StandInFrameDrive drive = StandInFrameDrive.typeA();

    @Before
    public void mediaStore() {
        MediaStoreStandIn.install();
        // Stored before any launch, so each test starts with the policy already agreed.
        app.getSharedPreferences("privacy_policy_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("privacy_policy_accepted_v1", true).commit();
    }

    /** A 400x300 picture in the media store: left half blue, right half white. */
    private Uri picture(long dateAdded) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The album orders on this value: with 1000 and 2000, the 2000 picture is expected first.
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Without this write the row has no picture behind it, which is the case the album test
        // uses to reach the image picker.
        AppHost.writePicture(uri, Color.BLUE);
        return uri;
    }

    /** From the launcher: the frame drive is plugged in with permission and the app routes to the album. */
    private AppHost album(boolean imagesGranted) {
        if (imagesGranted) {
            // Granted before launch; without it the test must answer the permission request itself
            // through answerPermissions.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        }
        AppHost host = AppHost.launch();
        host.waitFor(6500);
        StandInUsb.plug(drive, true);
        until(host, () -> host.top() instanceof AlbumActivity);
        return host;
    }

    /** Lets app time pass until the condition holds; the app's work runs on real threads too. */
    private static void until(AppHost host, BooleanSupplier condition) {
        // At most 200 checks 100 ms apart, about 20 s of app time; a condition still false after
        // that fails the test with the current screen as its message.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            host.waitFor(100);
        }
        assertTrue(host.screen(), condition.getAsBoolean());
    }

    private static void tapItem(AppHost host, RecyclerView list, int position) {
        // A cell has no view holder until the list has laid it out, so the tap waits for one.
        until(host, () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        host.settle();
    }

    /** The album, then a tap on its newest picture: the crop screen. */
    private EpadCropActivity crop(AppHost host) {
        // Position 0 is the newest picture, since the album lists newest first.
        tapItem(host, ((AlbumActivity) host.top()).recyclerView, 0);
        EpadCropActivity crop = (EpadCropActivity) host.top();
        // The crop image loads in the background; a drawable on cropImageView marks it as loaded.
        until(host, () -> crop.cropImageView.getDrawable() != null);
        return crop;
    }

    private static String text(AppHost host, String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    /** Cast records in the database, read off the main thread as the app must. */
    private int records() {
        // The count runs on its own thread, and get() blocks the test until that thread is done.
        FutureTask<Integer> count = new FutureTask<>(() -> CommonUtils.loadCastRecords(app).size());
        new Thread(count).start();
        try {
            return count.get();
        } catch (Exception e) {
            // Any failure of the read, including an interrupted wait, becomes a test failure.
            throw new AssertionError(e);
        }
    }

    private int mediaRows() {
        // try-with-resources closes the cursor; every external image row is counted, so a save to
        // the gallery raises the total.
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void albumListsPicturesNewestFirstAndTapOpensCrop() throws Exception {
        Uri older = picture(1000);
        Uri newer = picture(2000);
        AppHost host = album(false);
        AlbumActivity album = (AlbumActivity) host.top();
        // Until the permission request is answered, the album keeps its content hidden.
        assertEquals(View.GONE, album.permissionContent.getVisibility());

        host.answerPermissions(true);
        assertEquals(View.VISIBLE, album.permissionContent.getVisibility());
        until(host, () -> album.albumItems.size() == 2);
        // Compared as URI strings, newest first.
        assertEquals(Arrays.asList(newer.toString(), older.toString()), album.albumItems);
        // The newest picture's thumbnail arrives in the first cell: blue at its left edge.
        until(host, () -> {
            RecyclerView.ViewHolder cell = album.recyclerView.findViewHolderForAdapterPosition(0);
            Drawable shown = cell == null ? null : ((ImageView) cell.itemView).getDrawable();
            // Pixel (1, 1) lies in the blue left half; until the thumbnail is a bitmap the pixel
            // reads 0 and polling goes on.
            int pixel = shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap().getPixel(1, 1) : 0;
            return Color.blue(pixel) > 200 && Color.red(pixel) < 50;
        });

        host.tap("btnFiles");
        // The files button leaves the app: the intent recorded outside carries CATEGORY_APP_FILES
        // on its selector.
        assertTrue(host.outside().get(0).getSelector().hasCategory(Intent.CATEGORY_APP_FILES));
        EpadCropActivity crop = crop(host);
        assertEquals(newer.toString(), crop.getIntent().getStringExtra("image_uri"));

        // A picture whose file is gone opens the image picker instead of an empty crop screen.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // No picture is written for this row, so opening it cannot load an image.
        Uri gone = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        host.start(new Intent(app, EpadCropActivity.class).putExtra("image_uri", gone.toString()));
        // The most recent outside intent is the picker's ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, host.outside().get(host.outside().size() - 1).getAction());
    }

    @Test
    public void imagePermissionDeniedAndUnplugSendBackToMain() throws Exception {
        picture(1000);
        AppHost host = album(false);
        AlbumActivity album = (AlbumActivity) host.top();
        // A denied permission leaves the album hidden and empty; 500 ms of app time give any load
        // the chance to run.
        host.answerPermissions(false);
        host.waitFor(500);
        assertEquals(View.GONE, album.permissionContent.getVisibility());
        assertTrue(album.albumItems.isEmpty());

        // Unplugging the drive closes the album and brings MainActivity back.
        StandInUsb.unplug(drive);
        host.settle();
        assertTrue(host.screen(), host.top() instanceof MainActivity);
        assertTrue(album.isFinishing() || album.isDestroyed());
    }

    @Test
    public void cameraCaptureReachesCrop() throws Exception {
        AppHost host = album(true);
        host.tap("btnUseCamera");
        // A denied camera permission starts nothing outside the app.
        host.answerPermissions(false);
        assertTrue(host.outside().isEmpty());

        host.tap("btnUseCamera");
        host.answerPermissions(true);
        Intent capture = host.outside().get(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The app names the file the camera must write, and the same URI later reaches the crop
        // screen.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        host.answer(Activity.RESULT_OK, null);
        assertTrue(host.screen(), host.top() instanceof CameraPreviewActivity);
        assertEquals(400, ((ImageView) host.find("ivPhoto")).getDrawable().getIntrinsicWidth());

        host.tap("btnUsePhoto");
        EpadCropActivity crop = (EpadCropActivity) host.top();
        assertEquals(output.toString(), crop.getIntent().getStringExtra("image_uri"));
        until(host, () -> crop.cropImageView.getDrawable() != null);
    }

    @Test
    public void previewShowsPanelRenderingAndSyncsTurnedPicture() throws Exception {
        picture(1000);
        AppHost host = album(true);
        crop(host);
        host.tap("btnSee");
        until(host, () -> host.top() instanceof EpadPreviewActivity);
        EpadPreviewActivity preview = (EpadPreviewActivity) host.top();
        // ready marks the end of the preview's background rendering.
        until(host, () -> preview.ready);
        Bitmap shown = ((BitmapDrawable) preview.previewImage.getDrawable()).getBitmap();
        // Blue is black on the panel: the rendering over it at 80% darkens it; white stays white.
        assertTrue(Color.blue(shown.getPixel(shown.getWidth() / 4, shown.getHeight() / 2)) < 100);
        assertTrue(Color.red(shown.getPixel(shown.getWidth() * 3 / 4, shown.getHeight() / 2)) > 200);

        host.tap("btnRotatePreview");
        // One tap turns the preview by 90 degrees.
        assertEquals(90f, preview.previewImage.getRotation(), 0f);
        host.tap("btnSyncPreview");
        // Sync disables its button while the cast runs.
        assertFalse(preview.syncPreviewButton.isEnabled());
        until(host, () -> !preview.progressContainer.isShown());
        assertEquals(app.getString(R.string.crop_cast_done), preview.progressTitle.getText().toString());
        // Turned a quarter clockwise the blue half is on top: the top right corner is black.
        byte[] image = drive.lastImage();
        // With 25 bytes per 200-pixel row, byte 24 holds the last eight pixels of the top row, all
        // black, and byte 4999 the last eight pixels of the bottom row, all white.
        assertEquals(0, image[24]);
        assertEquals((byte) 0xFF, image[4999]);
        // A successful sync adds one cast record.
        assertEquals(1, records());

        host.tap("btnBack");
        // Back from the preview returns to the crop screen.
        assertTrue(host.top() instanceof EpadCropActivity);
    }

    @Test
    public void sendCastsEncodedCropAndRecordsListReopenSelectSaveDelete() throws Exception {
        picture(1000);
        AppHost host = album(true);
        EpadCropActivity crop = crop(host);
        Uri cropped = crop.outputUri;
        host.tap("btnSend");
        until(host, () -> "100%".contentEquals(crop.progressPercent.getText()));
        // The drive received exactly the encoding of the crop's saved output, decoded again from
        // its URI.
        assertArrayEquals(EpaperUsbDriver.encodeBitmapForDisplay(crop.decodeBitmap(cropped)).data, drive.lastImage());
        until(host, () -> crop.sendButton.isEnabled());
        host.tap("btnSend");
        // A second send of the same crop reaches the drive as a second image.
        until(host, () -> drive.imageCount() == 2 && crop.sendButton.isEnabled());

        // Back to the album, whose record button opens the cast history.
        host.back();
        host.tap("btnRecord");
        CastRecordActivity records = (CastRecordActivity) host.top();
        until(host, () -> records.recordAdapter.items.size() == 2);
        tapItem(host, records.recyclerView, 0);
        until(host, () -> host.top() instanceof EpadCropActivity);
        EpadCropActivity reopened = (EpadCropActivity) host.top();
        // A record reopens the crop screen on its own stored preview, not on the album picture.
        assertTrue(reopened.getIntent().getStringExtra("image_uri").contains("cast_record_preview"));
        until(host, () -> reopened.cropImageView.getDrawable() != null);
        host.back();

        // In selection mode the title counts the selected records, and the select-all button
        // toggles between selecting and clearing every record; with all selected, the save button
        // reads Save all.
        host.tap("tvSelectEntry");
        tapItem(host, records.recyclerView, 0);
        assertEquals("1 selected", text(host, "tvTitle"));
        assertEquals("Select all", text(host, "tvSelectAll"));
        host.tap("tvSelectAll");
        assertEquals("2 selected", text(host, "tvTitle"));
        assertEquals("Deselect all", text(host, "tvSelectAll"));
        assertEquals("Save all", text(host, "tvSave"));
        host.tap("tvSelectAll");
        assertEquals("0 selected", text(host, "tvTitle"));
        // Cancel leaves selection mode: the plain title returns and the bottom bar hides.
        host.tap("tvCancel");
        assertEquals("Cast Records", text(host, "tvTitle"));
        assertFalse(records.bottomBar.isShown());

        // Saving one record adds exactly one image row to the media store and reports it in a
        // toast.
        int rows = mediaRows();
        host.tap("tvSelectEntry");
        tapItem(host, records.recyclerView, 1);
        host.tap("tvSave");
        until(host, () -> mediaRows() == rows + 1);
        until(host, () -> "1 saved to the gallery".equals(ShadowToast.getTextOfLatestToast()));

        host.tap("tvSelectEntry");
        host.tap("tvSelectAll");
        // Deleting every record empties both the list and the database.
        host.tap("tvDelete");
        until(host, () -> records.emptyView.isShown());
        assertEquals(0, records());
    }

    @Test
    public void castWithoutPermissionOrFailingOnceThenTwice() throws Exception {
        picture(1000);
        AppHost host = album(true);
        EpadCropActivity crop = crop(host);

        // Without USB permission nothing is sent: a toast names the refusal and the button comes
        // back.
        StandInUsb.revokePermission(drive);
        host.tap("btnSend");
        until(host, () -> app.getString(R.string.crop_usb_permission_denied).equals(ShadowToast.getTextOfLatestToast()));
        until(host, () -> crop.sendButton.isEnabled());
        assertEquals(0, drive.imageCount());

        StandInUsb.grantPermission(drive);
        // With one failing transfer the send tries again, so two images arrive, and the successful
        // second one adds a record.
        drive.failImages = 1;
        host.tap("btnSend");
        until(host, () -> records() > 0 && crop.sendButton.isEnabled());
        assertEquals(2, drive.imageCount());

        // With two failures in a row, two more attempts arrive and the count stays at four once
        // the button is back; no record is added and the progress panel is gone.
        drive.failImages = 2;
        host.tap("btnSend");
        until(host, () -> drive.imageCount() == 4 && crop.sendButton.isEnabled());
        assertEquals(1, records());
        assertFalse(crop.progressContainer.isShown());
    }

    @Test
    public void edapHubOpensItsScreens() throws Exception {
        AppHost host = album(true);
        // The hub is opened directly with an Intent, on top of the album.
        host.start(new Intent(app, EdapActivity.class));
        assertTrue(host.top() instanceof EdapActivity);
        // Create keeps the hub on top.
        host.tap("cellCreate");
        assertTrue(host.top() instanceof EdapActivity);
        host.tap("cellRecords");
        assertTrue(host.top() instanceof CastRecordActivity);
        host.back();

        host.tap("cellCamera");
        host.answerPermissions(true);
        host.answer(Activity.RESULT_OK, null);
        assertTrue(host.screen(), host.top() instanceof CameraPreviewActivity);
        // Retake from a capture the hub started goes back to the hub.
        host.tap("btnRetake");
        assertTrue(host.top() instanceof EdapActivity);

        host.tap("cellAlbum");
        assertTrue(host.screen(), host.top() instanceof AlbumActivity);
        host.back();
        host.start(new Intent(app, EdapActivity.class));
        // Unplugging while the hub is on top also returns to MainActivity.
        StandInUsb.unplug(drive);
        host.settle();
        assertTrue(host.screen(), host.top() instanceof MainActivity);
    }
}
