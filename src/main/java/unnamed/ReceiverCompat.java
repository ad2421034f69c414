package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers shared by the screens: receiver registration, permission checks, image decoding,
 * the emoji font loading started with the app, and two modifier helpers of the Compose stand-in.
 */
public class ReceiverCompat {

    /** Registers receiver as not exported from API 33; older levels have only the plain form. */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for permission. */
    public static int checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    /** The emoji font loader for the application's context; register starts it. */
    public static Object create(Context context) {
        EmojiConfigLoader loader = new EmojiConfigLoader();
        loader.context = context.getApplicationContext();
        return loader;
    }

    /**
     * Loads the emoji font on one background thread (DispatchTask 3). Without a font provider the
     * load fails quietly and the thread ends.
     */
    public static Object register(Object loader) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS,
                new LinkedBlockingDeque<Runnable>());
        executor.allowCoreThreadTimeOut(true);
        executor.execute(new DispatchTask(loader, new CacheUtils(), executor, 3));
        return loader;
    }

    /** The clockwise rotation in degrees that the image's EXIF orientation asks for; 0 if none. */
    public static int readImageInfo(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return 0;
            }
            switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /** Same as readImageInfo. */
    public static int readRotation(Context context, Uri uri) {
        return readImageInfo(context, uri);
    }

    /**
     * Decodes the image halving its size until neither side exceeds maxSize, then turns it by
     * rotation degrees. Null when the image cannot be read.
     */
    public static Bitmap decodeScaledBitmap(Context context, Uri uri, int rotation, int maxSize) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            int sampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / sampleSize > maxSize) {
                sampleSize *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null || rotation == 0) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            return rotated;
        } catch (Exception e) {
            return null;
        }
    }

    /** Same as decodeScaledBitmap. */
    public static Bitmap decodeScaled(Context context, Uri uri, int rotation, int maxSize) {
        return decodeScaledBitmap(context, uri, rotation, maxSize);
    }

    /**
     * A Uri that stays readable: content from another app is copied into the cache, because its
     * read grant ends with the activity that received it; file and own content Uris are kept.
     */
    public static Uri toStableUri(Context context, Uri uri) throws IOException {
        if (!"content".equals(uri.getScheme())
                || context.getPackageName().concat(".fileprovider").equals(uri.getAuthority())) {
            return uri;
        }
        File dir = new File(context.getCacheDir(), "source");
        dir.mkdirs();
        File file = new File(dir, "source_" + System.currentTimeMillis() + ".img");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return Uri.fromFile(file);
    }

    /** modifier with the background colour color (Compose's Modifier.background). */
    public static UiModifier background(UiModifier modifier, Object color) {
        return modifier.background(color);
    }

    /**
     * The value of a composition local at node (Compose's currentValueOf); the stand-in renderer
     * keeps no insets local, so there is none.
     */
    public static Object currentValueOf(InsetsNode node, Object local) {
        return null;
    }
}
