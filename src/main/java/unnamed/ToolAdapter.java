/*
 * Builds each tool cell in code, fills it from the ToolItem at its position, and passes taps back
 * out by position. onCreateViewHolder makes the views once and hands the icon and title to a
 * ToolHolder, so onBindViewHolder can set them without looking them up again. Both the item count
 * and the bind read the stored list directly. A tap travels from the cell to its holder, then
 * through the adapter to clickListener.
 */
package unnamed;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zoiot.app.R;

import java.util.ArrayList;

/**
 * Shows each tool as its icon above its title. The list is the fragment's own, so the fragment
 * notifies after changing it; a tap goes to clickListener with the tapped position.
 */
public final class ToolAdapter extends RecyclerView.Adapter<ToolAdapter.ToolHolder> {
    /**
     * Kept as passed in, not copied, so the owner's edits show on the next count or bind.
     */
    public final ArrayList<ToolItem> items;
    /**
     * Read again on each tap, so it may be assigned after the adapter is attached; while it is
     * null, taps do nothing.
     */
    public ToolItemClickListener clickListener;

    public ToolAdapter(ArrayList<ToolItem> items) {
        this.items = items;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    /** The cell is built in code: a centred column of a 64 dp icon and a one-line title. */
    @Override
    public final ToolHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Converts dp to pixels; for example, at density 2.0 the 12 dp padding becomes 24 px and
        // the 64 dp icon 128 px.
        float density = parent.getResources().getDisplayMetrics().density;
        int padding = Math.round(12 * density);
        LinearLayout cell = new LinearLayout(parent.getContext());
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setPadding(padding, padding, padding, padding);
        cell.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView icon = new ImageView(parent.getContext());
        int iconSize = Math.round(64 * density);
        cell.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
        TextView title = new TextView(parent.getContext());
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        // A bare float here is taken as sp, so the title scales with the user's font size.
        title.setTextSize(14);
        title.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.text_primary));
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = Math.round(8 * density);
        cell.addView(title, titleParams);
        return new ToolHolder(this, cell, icon, title);
    }

    @Override
    public final void onBindViewHolder(ToolHolder holder, int position) {
        ToolItem item = items.get(position);
        holder.icon.setImageResource(item.iconRes);
        holder.title.setText(item.title);
        // The active flag reaches the cell only as its selected state.
        holder.itemView.setSelected(item.active);
    }

    /** Holds one cell and forwards its taps to the adapter's clickListener. */
    public static final class ToolHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ToolAdapter adapter;
        public final ImageView icon;
        public final TextView title;

        public ToolHolder(ToolAdapter adapter, View itemView, ImageView icon, TextView title) {
            super(itemView);
            this.adapter = adapter;
            this.icon = icon;
            this.title = title;
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            // This is NO_POSITION while the item is being removed or not yet laid out; the check
            // below keeps such taps from reaching the listener.
            int position = getAdapterPosition();
            if (adapter.clickListener != null && position != RecyclerView.NO_POSITION) {
                adapter.clickListener.onItemClick(position);
            }
        }
    }
}
