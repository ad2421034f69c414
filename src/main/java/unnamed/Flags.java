package unnamed;

import android.animation.ValueAnimator;
import android.os.Build;

/**
 * Device-wide flags read once by the screens, plus two Compose helpers of the renamed runtime.
 */
public class Flags {

    /** True when the system animator duration scale is 0 (readable from API 26). */
    public static boolean areAnimationsDisabled() {
        return Build.VERSION.SDK_INT >= 26 && !ValueAnimator.areAnimatorsEnabled();
    }

    /** True on a device with few cores or a small heap; lists then keep smaller caches. */
    public static boolean isLowEndDevice() {
        return Runtime.getRuntime().availableProcessors() <= 4
                || Runtime.getRuntime().maxMemory() <= 256L * 1024 * 1024;
    }

    /** Same as isLowEndDevice. */
    public static boolean isLowPerformance() {
        return isLowEndDevice();
    }

    /**
     * Compose's updateChangedFlags: moves each "same" bit of the changed flags to "different" and
     * keeps the other bits.
     */
    public static int adjust(int flags) {
        int lowBits = flags & 0x49249249;
        int highBits = flags & 0x92492492;
        return (flags & ~(0x49249249 | 0x92492492)) | lowBits | (highBits >> 1) | ((lowBits << 1) & highBits);
    }

    /** Semantics are not kept by the stand-in renderer, so there is nothing to invalidate. */
    public static void invalidateSemantics(SurfaceNode node) {
    }
}
