// Stands in for Kotlin's kotlin.jvm.functions.Function0 (invoke), which the first commit calls under two names.
package unnamed;

/**
 * A function without arguments. compute and evaluate are the same call under two names: an
 * implementation overrides one, and the other hands on to it.
 */
public interface CurveSpec {

    default Object compute() {
        return evaluate();
    }

    default Object evaluate() {
        return compute();
    }
}
