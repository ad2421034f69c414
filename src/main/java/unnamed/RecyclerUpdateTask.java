/*
 * Runs one of two RecyclerView updates: type 0 requests a layout, and any other type runs the item
 * animator's pending animations.
 */
package unnamed;

import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.WeakHashMap;

public final class RecyclerUpdateTask implements Runnable {
    public final int type;
    public final RecyclerView view;

    public RecyclerUpdateTask(RecyclerView view, int type) {
        this.type = type;
        this.view = view;
    }

    @Override
    public final void run() {
        int type = this.type;
        RecyclerView view = this.view;
        switch (type) {
            case 0:
                // Does nothing before the first layout or while a layout is already requested.
                if (view.isLaidOut() && !view.isLayoutRequested()) {
                    view.requestLayout();
                }
                return;
            default:
                // Any nonzero type, for example 1 or -1, takes this branch. With no item animator
                // set, nothing happens.
                RecyclerView.ItemAnimator itemAnimator = view.getItemAnimator();
                if (itemAnimator != null) {
                    itemAnimator.runPendingAnimations();
                }
                return;
        }
    }
}
