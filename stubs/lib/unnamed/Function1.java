// Stands in for Kotlin's kotlin.jvm.functions.Function1.
package unnamed;

/**
 * A function of one argument.
 */
public interface Function1 {
    Object invoke(Object value);
}
