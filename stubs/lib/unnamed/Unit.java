// Stands in for Kotlin's kotlin.Unit.
package unnamed;

/**
 * The one value a function without a result returns.
 */
public final class Unit {
    public static final Unit INSTANCE = new Unit();
}
