package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zoiot.app.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Square album cells of width / spanCount. Thumbnails are decoded on one background thread into
 * cache and shown through DispatchTask case 1 on the main thread; until then a cell shows
 * ic_empty. A tap hands the item's uri string to the listener.
 */
public final class AlbumAdapter extends RecyclerView.Adapter {
    /** Size used when the list is not laid out yet. */
    private static final int DEFAULT_CELL_SIZE = 240;

    public final ArrayList items;
    public final AlbumCallback listener;
    public final boolean lowPerformance;
    public final int spanCount;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Decoded thumbnails by uri string; 1/8 of the heap, 1/16 on low-performance devices. */
    public final LruCache<String, Bitmap> cache;
    /** Paths queued or decoding, so a rebind does not decode twice. */
    public final Set<String> pending = ConcurrentHashMap.newKeySet();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AlbumAdapter(ArrayList items, AlbumCallback listener, boolean lowPerformance, int spanCount) {
        this.items = items;
        this.listener = listener;
        this.lowPerformance = lowPerformance;
        this.spanCount = Math.max(1, spanCount);
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
        cache = new LruCache<String, Bitmap>(lowPerformance ? maxKb / 16 : maxKb / 8) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_image, parent, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = cellSize(parent);
        view.setLayoutParams(params);
        return new ThumbnailHolder(view, this);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ThumbnailHolder holder = (ThumbnailHolder) viewHolder;
        String path = (String) items.get(position);
        holder.path = path;
        Bitmap cached = cache.get(path);
        if (cached != null && !cached.isRecycled()) {
            holder.thumbnail.setImageBitmap(cached);
            return;
        }
        holder.thumbnail.setImageResource(R.drawable.ic_empty);
        if (!pending.add(path) || executor.isShutdown()) {
            return;
        }
        Context context = holder.itemView.getContext().getApplicationContext();
        int size = holder.itemView.getLayoutParams().height;
        try {
            executor.execute(() -> {
                Bitmap bitmap = decodeThumbnail(context.getContentResolver(), path, size);
                if (bitmap != null) {
                    cache.put(path, bitmap);
                }
                pending.remove(path);
                mainHandler.post(new DispatchTask(path, this, holder, 1));
            });
        } catch (Exception ignored) {
            // The executor was shut down with the activity.
        }
    }

    // A cell is the list width split by the span count.
    private int cellSize(ViewGroup parent) {
        int width = parent.getMeasuredWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        return width > 0 ? width / spanCount : DEFAULT_CELL_SIZE;
    }

    /**
     * Decodes path at the smallest power-of-two sample that still covers size; RGB_565 on
     * low-performance devices. Null when the image cannot be read.
     */
    public final Bitmap decodeThumbnail(ContentResolver resolver, String path, int size) {
        Uri uri = Uri.parse(path);
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = resolver.openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            int sample = 1;
            int target = Math.max(1, size);
            while (bounds.outWidth / (sample * 2) >= target && bounds.outHeight / (sample * 2) >= target) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            options.inPreferredConfig = lowPerformance ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            return null;
        }
    }
}
