package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zoiot.app.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Cast records newest first. Pictures are decoded from previewData on one background thread into
 * cache and shown through DispatchTask case 0. In selection mode (allowSelectEntry) each row shows
 * its check mark and a tap toggles it.
 */
public final class CastRecordAdapter extends RecyclerView.Adapter {
    public final ToolItemClickListener listener;
    public final ArrayList items = new ArrayList();
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Decoded pictures by key, an eighth of the heap. */
    public final LruCache<String, Bitmap> cache;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean allowSelectEntry;

    public CastRecordAdapter(ToolItemClickListener listener) {
        this.listener = listener;
        cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    /** Leaving selection mode clears every mark. */
    public final void setSelectionMode(boolean selecting) {
        allowSelectEntry = selecting;
        if (!selecting) {
            for (Object item : items) {
                ((CastRecord) item).selected = false;
            }
        }
        notifyDataSetChanged();
    }

    /** False for an empty list. */
    public final boolean isAllSelected() {
        if (items.isEmpty()) {
            return false;
        }
        for (Object item : items) {
            if (!((CastRecord) item).selected) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cast_record, parent, false);
        return new ImageHolder(view, this);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ImageHolder holder = (ImageHolder) viewHolder;
        CastRecord record = (CastRecord) items.get(position);
        holder.checkView.setVisibility(allowSelectEntry ? View.VISIBLE : View.GONE);
        holder.checkView.setImageResource(record.selected
                ? android.R.drawable.checkbox_on_background
                : android.R.drawable.checkbox_off_background);
        // The key changes with the row's id, so a reused holder drops an older row's picture.
        String key = "record_" + record.id;
        holder.imageKey = key;
        Bitmap cached = cache.get(key);
        if (cached != null && !cached.isRecycled()) {
            holder.imageView.setImageBitmap(cached);
            return;
        }
        holder.imageView.setImageDrawable(null);
        String previewData = record.previewData;
        try {
            executor.execute(() -> {
                Bitmap bitmap = decode(previewData);
                if (bitmap != null) {
                    cache.put(key, bitmap);
                }
                mainHandler.post(new DispatchTask(key, holder, bitmap, 0));
            });
        } catch (Exception ignored) {
            // The executor was shut down with the activity.
        }
    }

    // Base64 JPEG to bitmap; null when the data is missing or broken.
    private static Bitmap decode(String previewData) {
        if (previewData == null || previewData.isEmpty()) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(previewData, 0);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }
}
