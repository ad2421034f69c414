/*
 * Handles the cast-record screen's buttons and runs the work that follows. onClick acts on the
 * activity's recordAdapter on the UI thread. Delete and save copy the marked records into a list
 * and hand a new instance of kind 6 or 7 to the activity's executor. The delete worker removes the
 * records by id; the save worker writes each JPEG into MediaStore and posts a kind-8 instance
 * through runOnUiThread to report the count. One class is both click listener and Runnable, and
 * kind decides which entry point applies.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.example.test.activity.CastRecordActivity;
import com.zoiot.app.R;

import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Buttons of the cast records: 0 back (leaves selection first), 1 select, 2 select or deselect
 * all, 3 cancel selection, 4 delete the marked records, 5 save them to the gallery. Kinds 6
 * (delete) and 7 (save) are the workers on the activity's executor, 8 reports how many were saved.
 */
public final class CastRecordClickListener implements View.OnClickListener, Runnable {
    public final CastRecordActivity activity;
    public final int kind;
    /**
     * The records a worker acts on; null for the click kinds and for kind 8.
     */
    public final ArrayList records;
    /**
     * Number of pictures saved; only kind 8 reads it, for its toast.
     */
    public final int count;

    public CastRecordClickListener(CastRecordActivity activity, int kind) {
        this(activity, kind, null, 0);
    }

    public CastRecordClickListener(CastRecordActivity activity, int kind, ArrayList records, int count) {
        this.activity = activity;
        this.kind = kind;
        this.records = records;
        this.count = count;
    }

    @Override
    public final void onClick(View view) {
        CastRecordActivity activity = this.activity;
        CastRecordAdapter adapter = activity.recordAdapter;
        switch (kind) {
            case 0:
                // In selection mode, back only leaves the mode; a second press finishes the
                // activity.
                if (adapter.allowSelectEntry) {
                    activity.exitSelectionMode();
                } else {
                    activity.finish();
                }
                return;
            case 1:
                adapter.setSelectionMode(true);
                activity.selectEntryContainer.setVisibility(View.GONE);
                activity.selectAllView.setVisibility(View.VISIBLE);
                activity.bottomBar.setVisibility(View.VISIBLE);
                activity.updateSelectionUi();
                return;
            case 2: {
                // If every row is already marked this unmarks all, otherwise it marks all; on an
                // empty list isAllSelected is false, so select is true but there is nothing to
                // mark.
                boolean select = !adapter.isAllSelected();
                for (Object item : adapter.items) {
                    ((CastRecord) item).selected = select;
                }
                adapter.notifyDataSetChanged();
                activity.updateSelectionUi();
                return;
            }
            case 3:
                activity.exitSelectionMode();
                return;
            default: {
                // 4 delete, 5 save; nothing marked does nothing.
                ArrayList selected = new ArrayList();
                // The marked records go into a list of their own, so the worker on the executor
                // never reads adapter.items.
                for (Object item : adapter.items) {
                    if (((CastRecord) item).selected) {
                        selected.add(item);
                    }
                }
                if (selected.isEmpty()) {
                    return;
                }
                activity.exitSelectionMode();
                // Kind 4 maps to the delete worker 6 and kind 5 to the save worker 7.
                activity.executor.execute(new CastRecordClickListener(activity, kind == 4 ? 6 : 7, selected, 0));
                return;
            }
        }
    }

    @Override
    public final void run() {
        CastRecordActivity activity = this.activity;
        switch (kind) {
            case 6: {
                long[] ids = new long[records.size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = ((CastRecord) records.get(i)).id;
                }
                // The delete runs on the executor thread, and LoadTask kind 3 then runs directly
                // on that same thread after the delete has returned.
                CommonUtils.deleteCastRecords(activity, ids);
                new LoadTask(3, activity).run();
                return;
            }
            case 7: {
                int saved = 0;
                for (Object item : records) {
                    // Each record is saved on its own, so one failure only lowers the count: with
                    // three marked and one lacking data, the toast reports 2.
                    if (saveToGallery((CastRecord) item)) {
                        saved++;
                    }
                }
                // The toast has to be shown on the UI thread, so a kind-8 instance is posted
                // through runOnUiThread.
                activity.runOnUiThread(new CastRecordClickListener(activity, 8, null, saved));
                return;
            }
            default:
                Toast.makeText(activity, activity.getString(R.string.cast_record_saved, count), Toast.LENGTH_SHORT).show();
                return;
        }
    }

    // Writes the record's JPEG as it is into the shared Pictures collection; false on any failure.
    private boolean saveToGallery(CastRecord record) {
        String data = record.previewData;
        if (data == null || data.isEmpty()) {
            // A record whose previewData is empty in the list is looked up again by id before
            // giving up.
            data = CommonUtils.loadPreviewData(activity, record.id);
        }
        if (data == null || data.isEmpty()) {
            return false;
        }
        ContentResolver resolver = activity.getContentResolver();
        ContentValues values = new ContentValues();
        // The name holds the id and the current time in milliseconds, so saving the same record
        // twice gives two separate files.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "cast_record_" + record.id + "_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // On Android Q and later the entry is marked pending while it is written, and it is
        // published by clearing that flag afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
        }
        Uri uri = null;
        try {
            // The Base64 is decoded before the insert, so malformed data throws while uri is still
            // null and no entry is created.
            byte[] jpeg = Base64.decode(data, 0);
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            try (OutputStream out = resolver.openOutputStream(uri)) {
                out.write(jpeg);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues done = new ContentValues();
                done.put(MediaStore.Images.Media.IS_PENDING, 0);
                resolver.update(uri, done, null, null);
            }
            return true;
        } catch (Exception e) {
            // A half-written entry is removed again.
            if (uri != null) {
                try {
                    resolver.delete(uri, null, null);
                } catch (Exception ignored) {
                }
            }
            return false;
        }
    }
}
