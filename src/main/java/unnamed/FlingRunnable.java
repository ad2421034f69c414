package unnamed;

import android.view.animation.Interpolator;
import android.widget.OverScroller;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.WeakHashMap;

/**
 * Moves a RecyclerView along an OverScroller fling one animation frame per run, reposting itself
 * until the fling ends.
 */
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
        interpolator = RecyclerView.y0;
        inRun = false;
        rescheduleNeeded = false;
        scroller = new OverScroller(recyclerView.getContext(), interpolator);
    }

    @Override
    public final void run() {
        RecyclerView recyclerView = this.recyclerView;
        int[] consumed = recyclerView.s0;
        // With p null the fling is cancelled: pending posts are dropped and the scroller stopped.
        if (recyclerView.p == null) {
            recyclerView.removeCallbacks(this);
            this.scroller.abortAnimation();
            return;
        }
        this.rescheduleNeeded = false;
        // While inRun is set, a repost request only raises rescheduleNeeded; the tail then posts
        // once after inRun is cleared.
        this.inRun = true;
        recyclerView.j();
        OverScroller overScroller = this.scroller;
        if (overScroller.computeScrollOffset()) {
            int currX = overScroller.getCurrX();
            int currY = overScroller.getCurrY();
            // Only the distance moved since the previous frame is applied, so lastFling must hold
            // the last position read.
            int dx = currX - this.lastFlingX;
            int dy = currY - this.lastFlingY;
            this.lastFlingX = currX;
            this.lastFlingY = currY;
            // consumed, nestedPair and scrollPair all alias s0, so each is zeroed before a call
            // and read before the next reset.
            int[] nestedPair = recyclerView.s0;
            nestedPair[0] = 0;
            nestedPair[1] = 0;
            if (recyclerView.o(dx, dy, 1, nestedPair, null)) {
                dx -= consumed[0];
                dy -= consumed[1];
            }
            // Mode 2 is OVER_SCROLL_NEVER, which skips this step and the edge absorb below.
            if (recyclerView.getOverScrollMode() != 2) {
                recyclerView.i(dx, dy);
            }
            int scrolledX;
            int scrolledY;
            if (recyclerView.o != null) {
                consumed[0] = 0;
                consumed[1] = 0;
                recyclerView.U(dx, dy, consumed);
                scrolledX = consumed[0];
                scrolledY = consumed[1];
                dx -= scrolledX;
                dy -= scrolledY;
                recyclerView.p.getClass();
            } else {
                scrolledX = 0;
                scrolledY = 0;
            }
            if (!recyclerView.q.isEmpty()) {
                recyclerView.invalidate();
            }
            int[] scrollPair = recyclerView.s0;
            scrollPair[0] = 0;
            scrollPair[1] = 0;
            recyclerView.p(scrolledX, scrolledY, dx, dy, null, 1, scrollPair);
            // Distance still left after both the scroll and the p call; a nonzero value means that
            // axis hit an edge.
            int unconsumedX = dx - consumed[0];
            int unconsumedY = dy - consumed[1];
            if (scrolledX != 0 || scrolledY != 0) {
                recyclerView.q(scrolledX, scrolledY);
            }
            if (!RecyclerView.c(recyclerView)) {
                recyclerView.invalidate();
            }
            boolean finishedX = overScroller.getCurrX() == overScroller.getFinalX();
            boolean finishedY = overScroller.getCurrY() == overScroller.getFinalY();
            // Done once the scroller finishes, or when each axis has either reached its final
            // position or has distance left over.
            boolean done = overScroller.isFinished() || ((finishedX || unconsumedX != 0) && (finishedY || unconsumedY != 0));
            recyclerView.p.getClass();
            if (done) {
                if (recyclerView.getOverScrollMode() != 2) {
                    int currVelocity = (int) overScroller.getCurrVelocity();
                    // Only the magnitude comes from the scroller; the sign follows the leftover
                    // direction. Leftover X of -5 at velocity 800 gives -800, absorbed as 800 by
                    // I.
                    int velocityX = unconsumedX < 0 ? -currVelocity : unconsumedX > 0 ? currVelocity : 0;
                    // currVelocity is reused here as the Y velocity.
                    if (unconsumedY < 0) {
                        currVelocity = -currVelocity;
                    } else if (unconsumedY <= 0) {
                        currVelocity = 0;
                    }
                    if (velocityX < 0) {
                        recyclerView.s();
                        if (recyclerView.I.isFinished()) {
                            recyclerView.I.onAbsorb(-velocityX);
                        }
                    } else if (velocityX > 0) {
                        recyclerView.t();
                        if (recyclerView.K.isFinished()) {
                            recyclerView.K.onAbsorb(velocityX);
                        }
                    }
                    if (currVelocity < 0) {
                        recyclerView.u();
                        if (recyclerView.J.isFinished()) {
                            recyclerView.J.onAbsorb(-currVelocity);
                        }
                    } else if (currVelocity > 0) {
                        recyclerView.r();
                        if (recyclerView.L.isFinished()) {
                            recyclerView.L.onAbsorb(currVelocity);
                        }
                    }
                    if (velocityX != 0 || currVelocity != 0) {
                        WeakHashMap viewMap = ViewSupport.viewMap;
                        recyclerView.postInvalidateOnAnimation();
                    }
                }
                ExecutionFrame executionFrame = recyclerView.f0;
                int[] positions = (int[]) executionFrame.positions;
                if (positions != null) {
                    // Ending the fling clears f0: every position becomes -1 and the count resets
                    // to zero.
                    Arrays.fill(positions, -1);
                }
                executionFrame.count = 0;
            } else {
                if (this.inRun) {
                    this.rescheduleNeeded = true;
                } else {
                    recyclerView.removeCallbacks(this);
                    WeakHashMap weakHashMap = ViewSupport.viewMap;
                    recyclerView.postOnAnimation(this);
                }
                ScrollCallback scrollCallback = recyclerView.e0;
                if (scrollCallback != null) {
                    scrollCallback.notifyScrolled(recyclerView, scrolledX, scrolledY);
                }
            }
        }
        recyclerView.p.getClass();
        this.inRun = false;
        if (this.rescheduleNeeded) {
            recyclerView.removeCallbacks(this);
            WeakHashMap weakHashMap2 = ViewSupport.viewMap;
            recyclerView.postOnAnimation(this);
        } else {
            // With no repost pending the scroll state returns to 0, idle.
            recyclerView.setScrollState(0);
            recyclerView.Y(1);
        }
    }
}
