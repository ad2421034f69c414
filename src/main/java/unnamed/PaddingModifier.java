/*
 * Layout modifier holding four padding values that creates and updates a PaddingState. The
 * constructor rejects a negative value on any side and accepts NaN. createState builds a fresh
 * state and updateState overwrites an existing one. Both copy all four values and set rtlAware to
 * true. Equality and hashing cover only the four values.
 */
package unnamed;

final class PaddingModifier extends StateFactoryBase {
    public final float bottom;
    public final float left;
    public final float right;
    public final float top;

    public PaddingModifier(float left, float top, float right, float bottom) {
        boolean leftValid;
        boolean topValid;
        boolean rightValid;
        boolean bottomValid;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        // NaN counts as valid because NaN >= 0 is false but isNaN is true. A value such as -1f
        // fails both tests.
        if (left >= 0.0f || Float.isNaN(left)) {
            leftValid = true;
        } else {
            leftValid = false;
        }
        if (top >= 0.0f || Float.isNaN(top)) {
            topValid = true;
        } else {
            topValid = false;
        }
        if (right >= 0.0f || Float.isNaN(right)) {
            rightValid = true;
        } else {
            rightValid = false;
        }
        if (bottom >= 0.0f || Float.isNaN(bottom)) {
            bottomValid = true;
        } else {
            bottomValid = false;
        }
        // All four flags must be true to return normally. Any one negative side leads to the
        // "Padding must be non-negative" check.
        if (true & leftValid & topValid & rightValid & bottomValid) {
            return;
        }
        ArgumentChecks.throwIllegalArgument("Padding must be non-negative");
    }

    @Override
    public final State createState() {
        PaddingState paddingState = new PaddingState();
        paddingState.left = this.left;
        paddingState.top = this.top;
        paddingState.right = this.right;
        paddingState.bottom = this.bottom;
        paddingState.rtlAware = true;
        return paddingState;
    }

    @Override
    public final void updateState(State state) {
        // The given state must be a PaddingState, or the cast throws. The existing instance is
        // mutated rather than replaced.
        PaddingState paddingState = (PaddingState) state;
        paddingState.left = this.left;
        paddingState.top = this.top;
        paddingState.right = this.right;
        paddingState.bottom = this.bottom;
        paddingState.rtlAware = true;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof PaddingModifier)) {
            return false;
        }
        PaddingModifier paddingModifier = (PaddingModifier) obj;
        // instanceof also rejects null. Each side is compared with FloatUtils.equal rather than
        // ==.
        return FloatUtils.equal(this.left, paddingModifier.left) && FloatUtils.equal(this.top, paddingModifier.top) && FloatUtils.equal(this.right, paddingModifier.right) && FloatUtils.equal(this.bottom, paddingModifier.bottom);
    }

    @Override
    public final int hashCode() {
        // The four values are folded with multiplier 31 in the order left, top, right, bottom.
        // Boolean.hashCode(true) is then added as a constant, standing for the fixed rtlAware
        // flag.
        return Boolean.hashCode(true) + LogFormat.mixHash(this.bottom, LogFormat.mixHash(this.right, LogFormat.mixHash(this.top, Float.hashCode(this.left) * 31, 31), 31), 31);
    }
}
