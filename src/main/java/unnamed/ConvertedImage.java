package unnamed;

import android.graphics.Bitmap;

/**
 * One panel image made by EpaperUsbDriver.encodeBitmapForDisplay: the black-and-white rendering
 * for the preview and the 5000 bytes that go over USB.
 */
public final class ConvertedImage {

    /**
     * 200x200 ARGB, every pixel pure black or pure white, exactly what the panel will show.
     */
    public final Bitmap bitmap;

    /**
     * Rows top to bottom, 25 bytes a row, most significant bit first, 1 = white.
     */
    public final byte[] data;

    public ConvertedImage(Bitmap bitmap, byte[] data) {
        this.bitmap = bitmap;
        this.data = data;
    }
}
