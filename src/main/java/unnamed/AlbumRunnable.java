package unnamed;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.example.test.activity.AlbumActivity;

import java.util.ArrayList;

/**
 * Kind 0 places the scroll thumb (posted after layout); kind 1 runs on the album executor, lists
 * the images of the media store newest first as uri strings and hands them to BackgroundTask
 * case 0 on the main thread.
 */
public final class AlbumRunnable implements Runnable {
    public final AlbumActivity activity;
    public final int kind;

    public AlbumRunnable(AlbumActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        AlbumActivity activity = this.activity;
        switch (kind) {
            case 0:
                activity.updateScrollControl();
                return;
            default: {
                ArrayList<String> images = new ArrayList<>();
                Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String[] projection = {MediaStore.Images.Media._ID};
                String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC, " + MediaStore.Images.Media._ID + " DESC";
                // A missing provider or a failed query shows an empty grid.
                try (Cursor cursor = activity.getContentResolver().query(collection, projection, null, null, sortOrder)) {
                    if (cursor != null) {
                        int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                        while (cursor.moveToNext()) {
                            images.add(ContentUris.withAppendedId(collection, cursor.getLong(idColumn)).toString());
                        }
                    }
                } catch (Exception ignored) {
                }
                activity.runOnUiThread(new BackgroundTask(0, activity, images));
                return;
            }
        }
    }
}
