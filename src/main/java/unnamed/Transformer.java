/*
 * Single-method contract that turns data into a result, given a continuation handle.
 */
package unnamed;

public interface Transformer {
  Object transform(Object data, ContinuationHandle continuation);
}
