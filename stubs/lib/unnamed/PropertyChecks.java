// Stands in for kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException: hands on to the
// served kotlin-stdlib exception.
package unnamed;

import kotlin.UninitializedPropertyAccessException;

/** Throws for a late-initialised property read before it was set. */
public final class PropertyChecks {

    private PropertyChecks() {
    }

    public static void throwUninitialized(String propertyName) {
        throw new UninitializedPropertyAccessException("lateinit property " + propertyName + " has not been initialized");
    }
}
