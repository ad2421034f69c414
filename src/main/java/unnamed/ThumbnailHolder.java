package unnamed;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One album cell. path is the uri string bound last; DispatchTask case 1 compares it so a late
 * thumbnail never lands in a reused cell.
 */
public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final AlbumAdapter adapter;
    public final ImageView thumbnail;
    public String path;

    public ThumbnailHolder(View itemView, AlbumAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        this.thumbnail = (ImageView) itemView;
        itemView.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        if (path != null) {
            adapter.listener.onActivityResult(path);
        }
    }
}
