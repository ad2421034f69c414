package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import com.example.test.activity.AlbumActivity;

/**
 * Kind 0 keeps the album's scroll thumb in step with the list.
 */
public final class ScrollListener extends RecyclerView.OnScrollListener {
    public final int kind;
    public final AlbumActivity activity;

    public ScrollListener(int kind, AlbumActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        activity.updateScrollControl();
    }
}
