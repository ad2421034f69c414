/*
 * Static wrappers around platform text-shaping, font and scroll-capture constructors. shapeSample
 * shapes a single space with the given paint, left to right, over a one-character context.
 * getFirstFont on that result gives the font the paint uses for a space. createFontBuilder starts
 * a builder from an existing Font, and createScrollCaptureTarget passes the ViewHost as the target
 * view.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.fonts.Font;
import android.graphics.text.PositionedGlyphs;
import android.graphics.text.TextRunShaper;
import android.view.ScrollCaptureCallback;
import android.view.ScrollCaptureTarget;

public abstract class TextFontHelper {
    public static Font getFirstFont(PositionedGlyphs glyphs) {
        return glyphs.getFont(0);
    }

    public static PositionedGlyphs shapeSample(Paint paint) {
        return TextRunShaper.shapeTextRun(" ", 0, 1, 0, 1, 0.0f, 0.0f, false, paint);
    }

    public static Font.Builder createFontBuilder(Font font) {
        return new Font.Builder(font);
    }

    public static ScrollCaptureTarget createScrollCaptureTarget(ViewHost viewHost, Rect rect, Point point, ScrollCaptureCallback callback) {
        return new ScrollCaptureTarget(viewHost, rect, point, callback);
    }
}
