/*
 * Drives a RecyclerView fling one animation frame at a time from an OverScroller. Each run
 * advances the scroller and offers the step to nested-scrolling parents before and after scrolling
 * the view. The real scroll is measured from the change in computed scroll offsets. A repost
 * requested during run is deferred to its end through inRun and rescheduleNeeded; there the
 * runnable either reposts itself or stops the scroll. lastFlingX and lastFlingY hold the previous
 * scroller position, so the first step's delta is measured from whatever they hold when the fling
 * starts.
 */
package unnamed;

import android.view.View;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

public final class FlingRunnable implements Runnable {
    public final RecyclerView recyclerView;
    public boolean inRun;
    public boolean rescheduleNeeded;
    public OverScroller scroller;
    public Interpolator interpolator;
    public int lastFlingX;
    public int lastFlingY;

    public FlingRunnable(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Ease-out curve (t-1)^5+1. It rises quickly and flattens near the end: t = 0.5 gives
        // 0.96875.
        interpolator = t -> {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        };
        inRun = false;
        rescheduleNeeded = false;
        scroller = new OverScroller(recyclerView.getContext(), interpolator);
    }

    @Override
    public final void run() {
        RecyclerView recyclerView = this.recyclerView;
        int[] consumed = new int[2];
        // With no layout manager the fling is cancelled: pending posts are dropped and the scroller
        // stopped.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.removeCallbacks(this);
            this.scroller.abortAnimation();
            return;
        }
        this.rescheduleNeeded = false;
        this.inRun = true;
        OverScroller overScroller = this.scroller;
        // computeScrollOffset returns false once the fling is over. run then skips to the end and,
        // with rescheduleNeeded still false, stops the scroll.
        if (overScroller.computeScrollOffset()) {
            int currX = overScroller.getCurrX();
            int currY = overScroller.getCurrY();
            // Deltas are measured from the previous frame. If the scroller moves from 100 to 130,
            // dx is 30.
            int dx = currX - this.lastFlingX;
            int dy = currY - this.lastFlingY;
            this.lastFlingX = currX;
            this.lastFlingY = currY;
            // consumed, nestedPair and scrollPair all alias one array, so each is zeroed before a call
            // and read before the next reset.
            int[] nestedPair = consumed;
            nestedPair[0] = 0;
            nestedPair[1] = 0;
            if (recyclerView.dispatchNestedPreScroll(dx, dy, nestedPair, null, ViewCompat.TYPE_NON_TOUCH)) {
                dx -= consumed[0];
                dy -= consumed[1];
            }
            int scrolledX;
            int scrolledY;
            if (recyclerView.getAdapter() != null) {
                consumed[0] = 0;
                consumed[1] = 0;
                // The step is measured as the change in scroll offset rather than the dx
                // requested. Whatever the view could not scroll is left in dx for the nested
                // scroll.
                int startX = recyclerView.computeHorizontalScrollOffset();
                int startY = recyclerView.computeVerticalScrollOffset();
                recyclerView.scrollBy(dx, dy);
                consumed[0] = recyclerView.computeHorizontalScrollOffset() - startX;
                consumed[1] = recyclerView.computeVerticalScrollOffset() - startY;
                scrolledX = consumed[0];
                scrolledY = consumed[1];
                dx -= scrolledX;
                dy -= scrolledY;
                recyclerView.getLayoutManager().getClass();
            } else {
                scrolledX = 0;
                scrolledY = 0;
            }
            if (recyclerView.getItemDecorationCount() > 0) {
                recyclerView.invalidate();
            }
            int[] scrollPair = consumed;
            scrollPair[0] = 0;
            scrollPair[1] = 0;
            recyclerView.dispatchNestedScroll(scrolledX, scrolledY, dx, dy, null, ViewCompat.TYPE_NON_TOUCH, scrollPair);
            // Distance still left after both the scroll and the nested scroll; a nonzero value means that
            // axis hit an edge.
            int unconsumedX = dx - consumed[0];
            int unconsumedY = dy - consumed[1];
            recyclerView.invalidate();
            boolean finishedX = overScroller.getCurrX() == overScroller.getFinalX();
            boolean finishedY = overScroller.getCurrY() == overScroller.getFinalY();
            // The fling ends when the scroller has finished, or when each axis has either reached
            // its final position or left distance unconsumed. For example, finishedX with
            // unconsumedY of 4 ends it even though the scroller is still running.
            boolean done = overScroller.isFinished() || ((finishedX || unconsumedX != 0) && (finishedY || unconsumedY != 0));
            recyclerView.getLayoutManager().getClass();
            if (done) {
                if (recyclerView.getOverScrollMode() != View.OVER_SCROLL_NEVER) {
                    int currVelocity = (int) overScroller.getCurrVelocity();
                    // Only the magnitude comes from the scroller; the sign follows the leftover
                    // direction. Leftover X of -5 at velocity 800 gives -800.
                    int velocityX = unconsumedX < 0 ? -currVelocity : unconsumedX > 0 ? currVelocity : 0;
                    if (unconsumedY < 0) {
                        currVelocity = -currVelocity;
                    } else if (unconsumedY <= 0) {
                        currVelocity = 0;
                    }
                    if (velocityX != 0 || currVelocity != 0) {
                        recyclerView.postInvalidateOnAnimation();
                    }
                }
            } else {
                // inRun was set at the top of run, so this path sets rescheduleNeeded and the
                // repost happens at the end.
                if (this.inRun) {
                    this.rescheduleNeeded = true;
                } else {
                    recyclerView.removeCallbacks(this);
                    recyclerView.postOnAnimation(this);
                }
            }
        }
        recyclerView.getLayoutManager().getClass();
        // inRun is cleared before the check below, so any later request outside run posts at once
        // instead of being deferred.
        this.inRun = false;
        if (this.rescheduleNeeded) {
            recyclerView.removeCallbacks(this);
            recyclerView.postOnAnimation(this);
        } else {
            recyclerView.stopScroll();
            recyclerView.stopNestedScroll(ViewCompat.TYPE_NON_TOUCH);
        }
    }
}
