/*
 * A single-method contract: process takes a Transformer and a Continuation and returns an Object.
 */
package unnamed;

public interface Interceptor {
    Object process(Transformer transformer, Continuation continuation);
}
