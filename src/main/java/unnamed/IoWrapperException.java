/*
 * Unchecked wrapper for an IOException that keeps the first cause fixed while currentCause can be
 * replaced.
 */
package unnamed;

import java.io.IOException;

public final class IoWrapperException extends RuntimeException {

  public final IOException originalCause;
  public IOException currentCause;

  public IoWrapperException(IOException cause) {
    super(cause);
    this.originalCause = cause;
    this.currentCause = cause;
  }

}
