package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public abstract class ItemAnimator {

    public RecyclerHost a;

    public ArrayList b;

    public long c;

    public long d;

    public long e;

    public long f;

    public abstract boolean a(ViewHolder oldHolder, ViewHolder newHolder, ItemHolderInfo preInfo, ItemHolderInfo postInfo);

    public abstract boolean f();

    public abstract void d(ViewHolder item);

    public abstract void e();

    public static void b(ViewHolder viewHolder) {
        int flags = viewHolder.mFlags;
        if (!viewHolder.isInvalid() && (flags & 4) == 0) {
            RecyclerView recyclerView = viewHolder.mOwnerRecyclerView;
            if (recyclerView != null) {
                recyclerView.getAdapterPositionInRecyclerView(viewHolder);
            }
        }
    }

    // Reports a finished animation and drops the holder's view if it was only kept for the animation.
    public final void c(ViewHolder holder) {
        RecyclerHost helper = this.a;
        if (helper != null) {
            RecyclerView rv = helper.recyclerView;
            boolean removed = true;
            holder.setIsRecyclable(true);
            View view = holder.itemView;
            // The shadowed link survives only while a shadowing holder still exists. The shadowing
            // link is always cleared.
            if (holder.mShadowedHolder != null && holder.mShadowingHolder == null) {
                holder.mShadowedHolder = null;
            }
            holder.mShadowingHolder = null;
            if ((holder.mFlags & 0x10) == 0) {
                Recycler recycler = rv.mRecycler;
                // The removal is bracketed by start/stopInterceptRequestLayout, so layout requests
                // made during it are held back.
                rv.startInterceptRequestLayout();
                LayoutManagerHelper manager = rv.mChildHelper;
                Bucket cHelper = (Bucket) manager.bucket;
                RecyclerHost mService = (RecyclerHost) manager.callback;

                int childCount = mService.recyclerView.indexOfChild(view);
                // A view not attached (index -1) is only unhidden and is still recycled. A view
                // marked hidden in the bucket is removed and recycled. A visible child is left in
                // place.
                if (childCount == -1) {
                    manager.unhideView(view);
                } else if (cHelper.get(childCount)) {
                    cHelper.remove(childCount);
                    manager.unhideView(view);
                    mService.removeViewAt(childCount);
                } else {
                    removed = false;
                }

                if (removed) {
                    ViewHolder vh = RecyclerView.getChildViewHolderInt(view);
                    recycler.unscrapView(vh);
                    recycler.recycleViewHolderInternal(vh);
                }
                // Asks for a child layout only when the view was not removed.
                rv.stopInterceptRequestLayout(!removed);
                // A temporarily detached view that stayed in place is detached for good here.
                if (!removed && holder.isTmpDetached()) {
                    rv.removeDetachedView(view, false);
                }
            }
        }
    }
}
