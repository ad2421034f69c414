// Stand-in for Compose internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

/**
 * Holds one static long per theme colour role, such as primary, surface and outline; nothing here
 * assigns them, so each reads as zero.
 */
public final class ThemeDefaults {
    public static long background;

    public static long error;

    public static long errorContainer;

    public static long inverseOnSurface;

    public static long inversePrimary;

    public static long inverseSurface;

    public static long onBackground;

    public static long onError;

    public static long onErrorContainer;

    public static long onPrimary;

    public static long onPrimaryContainer;

    public static long onPrimaryFixed;

    public static long onSecondary;

    public static long onSecondaryContainer;

    public static long onSecondaryFixed;

    public static long onSecondaryFixedVariant;

    public static long onSurface;

    public static long onSurfaceVariant;

    public static long onTertiary;

    public static long onTertiaryContainer;

    public static long onTertiaryFixed;

    public static long onTertiaryFixedVariant;

    public static long outline;

    public static long outlineVariant;

    public static long primary;

    public static long primaryContainer;

    public static long primaryFixed;

    public static long primaryFixedDim;

    public static long scrim;

    public static long secondary;

    public static long secondaryContainer;

    public static long secondaryFixed;

    public static long secondaryFixedDim;

    public static long surface;

    public static long surfaceBright;

    public static long surfaceContainer;

    public static long surfaceContainerHigh;

    public static long surfaceContainerHighest;

    public static long surfaceContainerLow;

    public static long surfaceContainerLowest;

    public static long surfaceDim;

    public static long surfaceVariant;

    public static long tertiary;

    public static long tertiaryContainer;

    public static long tertiaryFixed;

    public static long tertiaryFixedDim;
}
