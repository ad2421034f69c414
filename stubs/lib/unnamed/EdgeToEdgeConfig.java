// Stands in for androidx.activity's EdgeToEdge.kt file-level values (activity 1.10; not in the served activity
// 1.2.4): the chosen implementation and the default navigation bar scrims.
package unnamed;

/**
 * The implementation chosen on first use, and the default light and dark navigation bar scrims.
 */
public final class EdgeToEdgeConfig {
    public static EdgeToEdgeImpl cachedImpl;
    /** Color.argb(0xE6, 0xFF, 0xFF, 0xFF). */
    public static final Object lightScrim = 0xE6FFFFFF;
    /** Color.argb(0x80, 0x1B, 0x1B, 0x1B). */
    public static final Object darkScrim = 0x801B1B1B;
}
