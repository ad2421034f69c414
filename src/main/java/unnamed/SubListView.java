/*
 * Presents the range [fromIndex, toIndex) of another BaseList without copying, and reads through
 * to the source on each get. A nested sub list points straight at the same source with the offsets
 * added together, instead of wrapping this view.
 */
package unnamed;

import java.util.List;
import java.util.RandomAccess;

public final class SubListView extends BaseList implements RandomAccess {
    public final BaseList source;
    public final int offset;
    /**
     * Fixed at construction, so a later change in the source's length does not change getSize.
     */
    public final int size;

    public SubListView(BaseList source, int fromIndex, int toIndex) {
        super(0);
        this.source = source;
        this.offset = fromIndex;
        RangeChecks.checkRange(fromIndex, toIndex, source.getSize());
        this.size = toIndex - fromIndex;
    }

    @Override
    public final int getSize() {
        return this.size;
    }

    @Override
    public final Object get(int i) {
        int size = this.size;
        if (i < 0 || i >= size) {
            // The index is checked against this view's size, not the source's, so with size 3 an
            // index of 3 fails even when the source is longer.
            Throw.fail(LogFormat.join(i, size, "index: ", ", size: "));
            return null;
        }
        int sourceIndex = this.offset + i;
        return this.source.get(sourceIndex);
    }

    @Override
    public final List subList(int fromIndex, int toIndex) {
        RangeChecks.checkRange(fromIndex, toIndex, this.size);
        int offset = this.offset;
        // With offset 2, a request for [1, 3) becomes a view of the source from 3 to 5.
        return new SubListView(this.source, fromIndex + offset, offset + toIndex);
    }
}
