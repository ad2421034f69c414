/*
 * Answers ValueFactory.provide with a default value chosen by the kind fixed at construction.
 * Kinds 0 to 20 each have their own branch, and any other value, negative ones included, falls to
 * the default branch that builds a new FallbackValue. Some branches build a fresh object on every
 * call, some hand back a shared static, some return null or a boolean constant, and kinds 5, 8 and
 * 10 throw instead of returning.
 */
package unnamed;

public final /* synthetic */ class DefaultProvider
implements ValueFactory {
    /**
     * Selects the branch in provide; because it is final, one instance always yields the same kind
     * of value.
     */
    public final /* synthetic */ int kind;

    public /* synthetic */ DefaultProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object provide() {
        // The switch is the whole dispatch; case 0 has no body, so it falls out of the switch to
        // the random return at the end.
        switch (this.kind) {
            default: {
                return new FallbackValue();
            }
            case 20: {
                return BaseDefaults.value;
            }
            case 19: {
                return MotionState.Collapsed;
            }
            case 18: {
                return new DefaultConfig();
            }
            case 17: {
                // Cases 17, 15, 11, 9, 7, 6, 4, 3 and 1 read a static local holder into an unused
                // variable before returning; the read makes that holder class initialize first,
                // and cases 17, 15, 7, 4 and 1 then return null.
                StaticLocal local = StaticNullLocals.local;
                return null;
            }
            case 16: {
                return new CountedState(0);
            }
            case 15: {
                LocalValue local = EmptyDefaultLocals.local;
                return null;
            }
            case 14: {
                return new Registry();
            }
            case 13: {
                return new OutcomeHolder();
            }
            case 12: {
                return ProviderValue.instance;
            }
            case 11: {
                LocalValue local = FalseDefaultLocals.local;
                return Boolean.FALSE;
            }
            case 10: {
                // Kinds 10 and 8 have no default value, so asking for one fails with an
                // IllegalStateException that names the missing local.
                throw new IllegalStateException("CompositionLocal LocalSavedStateRegistryOwner not present");
            }
            case 9: {
                LocalValue local = HolderDefaultLocals.local;
                return LocalDefaults.holderDefault;
            }
            case 8: {
                throw new IllegalStateException("CompositionLocal LocalLifecycleOwner not present");
            }
            case 7: {
                LocalValue local = OptionalLocals.local;
                return null;
            }
            case 6: {
                StaticLocal local = StaticDefaultLocals.local;
                return LocalDefaults.staticDefault;
            }
            case 5: {
                // Kind 5 reports the message through Checks.report and then throws
                // UnexpectedCallException, so it never returns a value.
                Checks.report("Unexpected call to default provider");
                throw new UnexpectedCallException();
            }
            case 4: {
                LocalValue local = NullDefaultLocals.local;
                return null;
            }
            case 3: {
                LocalValue local = TrueDefaultLocals.local;
                return Boolean.TRUE;
            }
            case 2: {
                // Kind 2 copies each ThemeDefaults color into a local and builds a new ThemeColors
                // from them on every call.
                long primary = ThemeDefaults.primary;
                long onPrimary = ThemeDefaults.onPrimary;
                long primaryContainer = ThemeDefaults.primaryContainer;
                long onPrimaryContainer = ThemeDefaults.onPrimaryContainer;
                long inversePrimary = ThemeDefaults.inversePrimary;
                long secondary = ThemeDefaults.secondary;
                long onSecondary = ThemeDefaults.onSecondary;
                long secondaryContainer = ThemeDefaults.secondaryContainer;
                long onSecondaryContainer = ThemeDefaults.onSecondaryContainer;
                long tertiary = ThemeDefaults.tertiary;
                long onTertiary = ThemeDefaults.onTertiary;
                long tertiaryContainer = ThemeDefaults.tertiaryContainer;
                long onTertiaryContainer = ThemeDefaults.onTertiaryContainer;
                long background = ThemeDefaults.background;
                long onBackground = ThemeDefaults.onBackground;
                long surface = ThemeDefaults.surface;
                long onSurface = ThemeDefaults.onSurface;
                long surfaceVariant = ThemeDefaults.surfaceVariant;
                long onSurfaceVariant = ThemeDefaults.onSurfaceVariant;
                long inverseSurface = ThemeDefaults.inverseSurface;
                long inverseOnSurface = ThemeDefaults.inverseOnSurface;
                long error = ThemeDefaults.error;
                long onError = ThemeDefaults.onError;
                long errorContainer = ThemeDefaults.errorContainer;
                long onErrorContainer = ThemeDefaults.onErrorContainer;
                long outline = ThemeDefaults.outline;
                long outlineVariant = ThemeDefaults.outlineVariant;
                long scrim = ThemeDefaults.scrim;
                long surfaceBright = ThemeDefaults.surfaceBright;
                long surfaceContainer = ThemeDefaults.surfaceContainer;
                long surfaceContainerHigh = ThemeDefaults.surfaceContainerHigh;
                long surfaceContainerHighest = ThemeDefaults.surfaceContainerHighest;
                long surfaceContainerLow = ThemeDefaults.surfaceContainerLow;
                long surfaceContainerLowest = ThemeDefaults.surfaceContainerLowest;
                long surfaceDim = ThemeDefaults.surfaceDim;
                long primaryFixed = ThemeDefaults.primaryFixed;
                long primaryFixedDim = ThemeDefaults.primaryFixedDim;
                long onPrimaryFixed = ThemeDefaults.onPrimaryFixed;
                long secondaryFixed = ThemeDefaults.secondaryFixed;
                long secondaryFixedDim = ThemeDefaults.secondaryFixedDim;
                long onSecondaryFixed = ThemeDefaults.onSecondaryFixed;
                long onSecondaryFixedVariant = ThemeDefaults.onSecondaryFixedVariant;
                long tertiaryFixed = ThemeDefaults.tertiaryFixed;
                long tertiaryFixedDim = ThemeDefaults.tertiaryFixedDim;
                long onTertiaryFixed = ThemeDefaults.onTertiaryFixed;
                long onTertiaryFixedVariant = ThemeDefaults.onTertiaryFixedVariant;
                // The argument order differs from the read order: primary is passed a second time
                // right after onSurfaceVariant, and surfaceDim follows surfaceBright ahead of the
                // surfaceContainer values. Any change to the ThemeColors parameters must be
                // matched here slot by slot.
                return new ThemeColors(primary, onPrimary, primaryContainer, onPrimaryContainer, inversePrimary, secondary, onSecondary, secondaryContainer, onSecondaryContainer, tertiary, onTertiary, tertiaryContainer, onTertiaryContainer, background, onBackground, surface, onSurface, surfaceVariant, onSurfaceVariant, primary, inverseSurface, inverseOnSurface, error, onError, errorContainer, onErrorContainer, outline, outlineVariant, scrim, surfaceBright, surfaceDim, surfaceContainer, surfaceContainerHigh, surfaceContainerHighest, surfaceContainerLow, surfaceContainerLowest, primaryFixed, primaryFixedDim, onPrimaryFixed, secondaryFixed, secondaryFixedDim, onSecondaryFixed, onSecondaryFixedVariant, tertiaryFixed, tertiaryFixedDim, onTertiaryFixed, onTertiaryFixedVariant);
            }
            case 1: {
                LocalValue local = DefaultProviderHolder.local;
                return null;
            }
            case 0: 
        }
        // Only kind 0 reaches this line: nextInt(2147418112) yields 0 to 2147418111, so adding
        // 65536 gives a value from 65536 up to 2147483647, which is Integer.MAX_VALUE, without
        // overflow.
        return RandomHolder.source.random().nextInt(2147418112) + 65536;
    }
}
