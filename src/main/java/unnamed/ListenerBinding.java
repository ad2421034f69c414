/*
 * An IndexedTarget bound to a view holder context and an index, with nothing added of its own.
 */
package unnamed;

public final class ListenerBinding extends IndexedTarget {
  public ListenerBinding(ViewHolderContext viewHolderContext, int index) {
    super(viewHolderContext, index);
  }
}
