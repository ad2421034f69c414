// Stands in for Compose UI's AndroidCompositionLocals (LocalConfiguration): the key UiComposer.consume
// answers with the host's Configuration.
package unnamed;

/**
 * Composition-local keys read from the Android host.
 */
public final class AndroidLocals {
    /** The key for the host context's current Configuration. */
    public static final Object CONFIGURATION = new AndroidLocals();
}
