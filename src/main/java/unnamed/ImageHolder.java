package unnamed;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zoiot.app.R;

/**
 * One cast record row. imageKey is the key bound last; DispatchTask case 0 compares it so a late
 * picture never lands in a reused row.
 */
public final class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final CastRecordAdapter adapter;
    public final ImageView imageView;
    public final ImageView checkView;
    public String imageKey;

    public ImageHolder(View itemView, CastRecordAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        this.imageView = itemView.findViewById(R.id.ivRecordPreview);
        this.checkView = itemView.findViewById(R.id.ivRecordCheck);
        itemView.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        int position = getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            adapter.listener.onItemClick(position);
        }
    }
}
