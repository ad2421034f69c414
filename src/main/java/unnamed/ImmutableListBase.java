/*
 * Gives immutable lists shared read operations built on indexOf and listIterator. Subclasses
 * supply every change operation, each returning a list instead of modifying this one. Iteration
 * always starts from listIterator(0), and subList wraps this list with the given index range.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Base for immutable lists whose changes return new lists.
 */
public abstract class ImmutableListBase extends BaseList {

    public abstract ImmutableListBase plus(Object obj);

    public abstract ListBuilder toBuilder();

    public abstract ImmutableListBase filter(Predicate predicate);

    public abstract ImmutableListBase removeAt(int index);

    public abstract ImmutableListBase insertAt(int index, Object element);

    public abstract ImmutableListBase replaceAt(int index, Object element);

    @Override
    public final boolean contains(Object obj) {
        return indexOf(obj) != -1;
    }

    @Override
    public final boolean containsAll(Collection collection) {
        Iterable elements = collection;
        // An empty collection returns true at once. Otherwise elements are checked one by one
        // through contains, stopping at the first missing one, and duplicates are checked each
        // time they appear.
        if ((elements instanceof Collection) && ((Collection) elements).isEmpty()) {
            return true;
        }
        for (Object element : elements) {
            if (!contains(element)) {
                return false;
            }
        }
        return true;
    }

    /** Adds all elements through a builder and returns the built list. */
    public ImmutableListBase plusAll(Collection collection) {
        // The builder comes from the subclass's toBuilder, so the result's type and contents are
        // whatever that builder builds after addAll.
        ListBuilder builder = toBuilder();
        builder.addAll(collection);
        return builder.build();
    }

    @Override
    public final Iterator iterator() {
        return listIterator(0);
    }

    @Override
    public final ListIterator listIterator() {
        return listIterator(0);
    }

    @Override
    public final List subList(int fromIndex, int toIndex) {
        // Indices are passed through unchecked here, and the view refers to this list.
        return new SubListView(this, fromIndex, toIndex);
    }

    public ImmutableListBase() {
        super(0);
    }
}
