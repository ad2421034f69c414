/*
 * Returns one fixed corner size for every rectangle, ignoring the bounds passed in. Two instances
 * are equal when their sizes compare equal with float ==, and the hash is built from the boxed
 * size.
 */
package unnamed;

import android.graphics.RectF;

import java.util.Arrays;

public final class FixedCornerSize implements SizeProvider {
    public final float cornerSize;

    public FixedCornerSize(float cornerSize) {
        this.cornerSize = cornerSize;
    }

    @Override
    public final float getCornerSize(RectF rectF) {
        return this.cornerSize;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FixedCornerSize)) {
            return false;
        }
        FixedCornerSize fixedCornerSize = (FixedCornerSize) o;
        // Primitive == makes an instance holding NaN equal only to itself, through the identity
        // check above.
        return this.cornerSize == fixedCornerSize.cornerSize;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{Float.valueOf(this.cornerSize)});
    }
}
