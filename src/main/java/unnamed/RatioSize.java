/*
 * Resolves a size as a fixed fraction of a rectangle's shorter side; instances compare and hash by
 * that fraction alone.
 */
package unnamed;

import android.graphics.RectF;

import java.util.Arrays;

public final class RatioSize implements SizeProvider {
    public final float ratio;

    public RatioSize(float ratio) {
        this.ratio = ratio;
    }

    @Override
    public final float resolve(RectF rect) {
        // The shorter side is multiplied by ratio, so ratio 0.5 on a 200 × 100 rect gives 50.
        return Math.min(rect.width(), rect.height()) * this.ratio;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RatioSize)) {
            return false;
        }
        RatioSize that = (RatioSize) other;
        return this.ratio == that.ratio;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{Float.valueOf(this.ratio)});
    }
}
