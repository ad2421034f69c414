package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import java.util.ArrayList;

public abstract class ItemAnimator extends RecyclerView.ItemAnimator {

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
        viewHolder.getAbsoluteAdapterPosition();
    }

    // Reports a finished animation and drops the holder's view if it was only kept for the animation.
    public final void c(ViewHolder holder) {
        dispatchAnimationFinished(holder);
    }
}
