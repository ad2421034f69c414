/*
 * Immutable pair of a ViewHolderContext and an index, both set once by the constructor.
 */
package unnamed;

public class IndexedTarget {

    public final ViewHolderContext target;
    public final int index;

    public IndexedTarget(ViewHolderContext target, int index) {
        this.target = target;
        this.index = index;
    }
}
