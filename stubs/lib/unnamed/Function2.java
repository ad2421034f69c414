// Stands in for Kotlin's kotlin.jvm.functions.Function2 (a composable content lambda takes the composer and
// its change flags).
package unnamed;

/**
 * A function of two arguments.
 */
public interface Function2 {
    Object invoke(Object first, Object second);
}
