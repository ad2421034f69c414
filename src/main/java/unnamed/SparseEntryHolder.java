/*
 * A lazily filled SparseArray of SparseEntry objects keyed by int. The size field is not touched
 * by getOrCreate.
 */
package unnamed;

import android.util.SparseArray;

public final class SparseEntryHolder {
    public SparseArray entries;
    public int size;

    /**
     * On the first request for a key, an empty SparseEntry is created and stored, so later calls
     * for that key return the same object.
     */
    public final SparseEntry getOrCreate(int key) {
        SparseArray entries = this.entries;
        SparseEntry entry = (SparseEntry) entries.get(key);
        if (entry == null) {
            entry = new SparseEntry();
            entries.put(key, entry);
        }
        return entry;
    }
}
