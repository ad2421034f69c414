/*
 * PACKED_MASK is built at class load. value 0 clamps to 0, so the mask is just the low 50 bits
 * set.
 */
package unnamed;

public abstract class PackedLimits {
    public static final long PACKED_MASK;

    static {
        long value = 0L;
        long clamped = Math.min(value, 0x3FF);
        PACKED_MASK = clamped << 50 | 0x3FFFFFFFFFFFFL;
    }

    public static final int DEFAULT_FLAGS = 0;
}
