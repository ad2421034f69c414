package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Abstract base for classes that attach to a RecyclerView.
 */
public abstract class RecyclerViewAttacher {
    /**
     * Subclasses bind themselves to the given RecyclerView here.
     */
    public abstract void attachToRecyclerView(RecyclerView recyclerView);
}
