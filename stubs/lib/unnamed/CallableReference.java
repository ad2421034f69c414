// Stands in for Kotlin's kotlin.jvm.internal.CallableReference, the base of function references.
package unnamed;

/**
 * A reference to a function bound to a receiver.
 */
public abstract class CallableReference {
}
