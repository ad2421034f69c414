/*
 * Mutable, serializable holder for one boolean; toString prints "true" or "false".
 */
package unnamed;

import java.io.Serializable;

public final class Flag
implements Serializable {
    public boolean value;

    @Override
    public final String toString() {
        return String.valueOf(this.value);
    }
}
