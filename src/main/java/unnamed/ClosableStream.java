/*
 * Abstract Closeable subclass of ResourceBase with no members; its static initializer only
 * dereferences ResourceBase.companion.
 */
package unnamed;

import java.io.Closeable;

public abstract class ClosableStream
extends ResourceBase
implements Closeable,
AutoCloseable {
    static {
        ResourceBase.companion.getClass();
    }
}
