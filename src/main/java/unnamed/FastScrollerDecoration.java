/*
 * Paints the fast-scroll tracks and thumbs at positions kept in fields, and offers hit tests that
 * map a touch point to a thumb. computeScrollDelta turns a drag along a track into a content
 * scroll distance. setState ties the drawing state to the thumb's pressed look, the show animation
 * and delayed posts of hideRunnable on the RecyclerView. draw() paints nothing while
 * animationState is 0, so everything is hidden until show() has run.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Draws vertical and horizontal fast-scroll thumbs and tracks over a RecyclerView. It registers
 * itself as an item decoration and a scroll listener.
 */
public final class FastScrollerDecoration extends RecyclerDecoration {
    /**
     * Applied to the vertical thumb on entering state 2. EMPTY_STATE_SET replaces it on leaving
     * that state.
     */
    public static final int[] STATE_PRESSED_SET = {android.R.attr.state_pressed};
    public static final int[] EMPTY_STATE_SET = new int[0];
    public int verticalThumbHeight;
    /**
     * Thumb offsets are centre positions: draw() and the hit tests subtract half the thumb length
     * to get the leading edge.
     */
    public int verticalThumbOffset;
    public float verticalDragY;
    public int horizontalThumbWidth;
    public int horizontalThumbOffset;
    public float horizontalDragX;
    public final int horizontalTrackHeight;
    public final int horizontalThumbHeight;
    public RecyclerView recyclerView;
    public final int scrollbarMinimumRange;
    public final int scrollbarMaximumRange;
    public final int verticalTrackWidth;
    public final int verticalThumbWidth;
    public final StateListDrawable verticalThumb;
    public final StateListDrawable horizontalThumb;
    public final Drawable verticalTrack;
    public final Drawable horizontalTrack;
    /**
     * Zero until the first draw. A size change there resets state to 0 and skips drawing for that
     * frame.
     */
    public int viewWidth = 0;
    public int viewHeight = 0;
    public boolean verticalVisible = false;
    public boolean horizontalVisible = false;
    public int state = 0;
    public int dragState = 0;
    public final int[] tempRangeX = new int[2];
    public final int[] tempRangeY = new int[2];
    /**
     * Runs toward 1. show() restarts it from its current animated value, so an interrupted
     * animation continues from where it was instead of jumping.
     */
    public final ValueAnimator showHideAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
    /**
     * 0 means nothing is drawn. show() starts only from 0 or 3 and moves it to 1.
     */
    public int animationState = 0;
    public final HideRunnable hideRunnable = new HideRunnable(6, this);

    public FastScrollerDecoration(RecyclerView recyclerView, StateListDrawable verticalThumb, Drawable verticalTrack, StateListDrawable horizontalThumb, Drawable horizontalTrack, int defaultWidth, int scrollbarMinimumRange, int scrollbarMaximumRange) {
        boolean drawDisabled = true;
        ScrollHandler scrollHandler = new ScrollHandler(1, this);
        this.verticalThumb = verticalThumb;
        this.verticalTrack = verticalTrack;
        this.horizontalThumb = horizontalThumb;
        this.horizontalTrack = horizontalTrack;
        // Sizes never fall below defaultWidth, even when a drawable reports a smaller intrinsic width.
        this.verticalThumbWidth = Math.max(defaultWidth, verticalThumb.getIntrinsicWidth());
        this.verticalTrackWidth = Math.max(defaultWidth, verticalTrack.getIntrinsicWidth());
        this.horizontalThumbHeight = Math.max(defaultWidth, horizontalThumb.getIntrinsicWidth());
        this.horizontalTrackHeight = Math.max(defaultWidth, horizontalTrack.getIntrinsicWidth());
        this.scrollbarMinimumRange = scrollbarMinimumRange;
        this.scrollbarMaximumRange = scrollbarMaximumRange;
        // Only the vertical drawables are set to full opacity here.
        verticalThumb.setAlpha(255);
        verticalTrack.setAlpha(255);
        this.showHideAnimator.addListener(new AnimatorEndListener(this));
        this.showHideAnimator.addUpdateListener(new ScrollerUpdateListener(1, this));
        RecyclerView previous = this.recyclerView;
        // A null recyclerView returns here and leaves the decoration unattached, since
        // this.recyclerView is still null at this point.
        if (previous == recyclerView) {
            return;
        }
        // detach from the previous view
        if (previous != null) {
            previous.removeItemDecoration(this);
            previous.removeOnScrollListener(scrollHandler);
            this.recyclerView.removeCallbacks(hideRunnable);
        }
        // attach to the new view
        this.recyclerView = recyclerView;
        recyclerView.addItemDecoration(this);
        recyclerView.addOnScrollListener(scrollHandler);
    }

    /**
     * Scales a drag from track pixels to content pixels by (scrollRange − viewLength) / (range[1]
     * − range[0]). Example: range [0, 500], drag 100 to 150, scrollRange 3000, viewLength 1000
     * gives 50 / 500 · 2000 = 200. That is returned if scrollOffset + 200 is at least 0 and below
     * 2000. A zero-length range or a result outside that window returns 0, with no clamping. A
     * move landing exactly on maxScroll also returns 0.
     */
    public static int computeScrollDelta(float oldDragPos, float newDragPos, int[] range, int scrollRange, int scrollOffset, int viewLength) {
        int rangeDelta = range[1] - range[0];
        if (rangeDelta != 0) {
            int maxScroll = scrollRange - viewLength;
            int scrollDelta = (int) ((newDragPos - oldDragPos) / rangeDelta * maxScroll);
            int newOffset = scrollOffset + scrollDelta;
            if (newOffset < maxScroll && newOffset >= 0) {
                return scrollDelta;
            }
        }
        return 0;
    }

    public final void show() {
        int currentState = this.animationState;
        // In state 1 or 2 the call returns and leaves any running animation alone. In state 3 the
        // running animation is cancelled first, then restarted toward 1.
        if (currentState != 0) {
            if (currentState != 3) {
                return;
            } else {
                this.showHideAnimator.cancel();
            }
        }
        this.animationState = 1;
        ValueAnimator valueAnimator = this.showHideAnimator;
        // Starts from the current animated value and runs over 500 ms with no delay.
        valueAnimator.setFloatValues(new float[]{((Float) valueAnimator.getAnimatedValue()).floatValue(), 1.0f});
        this.showHideAnimator.setDuration(500L);
        this.showHideAnimator.setStartDelay(0L);
        this.showHideAnimator.start();
    }

    public final boolean isPointInsideHorizontalThumb(float x, float y) {
        // The hit zone is the bottom strip of horizontalThumbHeight, spanning the thumb width
        // centred on the offset. Example: offset 200, width 80 accepts x from 160 to 240.
        if (y >= this.viewHeight - this.horizontalThumbHeight) {
            int thumbOffset = this.horizontalThumbOffset;
            int thumbWidth = this.horizontalThumbWidth;
            if (x >= thumbOffset - thumbWidth / 2 && x <= thumbWidth / 2 + thumbOffset) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void draw(Canvas canvas, RecyclerView parent) {
        // A size change only records the new size and resets state to 0, which invalidates the
        // view. Nothing is drawn this frame; the next draw uses the new size.
        if (this.viewWidth != this.recyclerView.getWidth() || this.viewHeight != this.recyclerView.getHeight()) {
            this.viewWidth = this.recyclerView.getWidth();
            this.viewHeight = this.recyclerView.getHeight();
            setState(0);
            return;
        }
        if (this.animationState != 0) {
            if (this.verticalVisible) {
                int viewWidth = this.viewWidth;
                int width = this.verticalThumbWidth;
                int left = viewWidth - width;
                int top = this.verticalThumbOffset - (this.verticalThumbHeight / 2);
                // Bounds sit at the origin and the canvas is translated instead. Every translate
                // and scale is undone afterwards, so the canvas returns to the caller as it was.
                this.verticalThumb.setBounds(0, 0, width, this.verticalThumbHeight);
                this.verticalTrack.setBounds(0, 0, this.verticalTrackWidth, this.viewHeight);
                // In RTL the track is drawn at x 0. The thumb is mirrored by translating by its
                // width and scaling x by −1, which maps its [0, width] bounds back onto [0,
                // width]. The scale is undone before the translate.
                if (this.recyclerView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                    this.verticalTrack.draw(canvas);
                    canvas.translate(this.verticalThumbWidth, top);
                    canvas.scale(-1.0f, 1.0f);
                    this.verticalThumb.draw(canvas);
                    canvas.scale(-1.0f, 1.0f);
                    canvas.translate(-this.verticalThumbWidth, -top);
                } else {
                    // Example: viewWidth 1080 and thumb width 24 place the track and thumb at x
                    // 1056. The thumb then moves down to offset − height / 2.
                    canvas.translate(left, 0.0f);
                    this.verticalTrack.draw(canvas);
                    canvas.translate(0.0f, top);
                    this.verticalThumb.draw(canvas);
                    canvas.translate(-left, -top);
                }
            }
            if (this.horizontalVisible) {
                int viewHeight = this.viewHeight;
                int height = this.horizontalThumbHeight;
                int top2 = viewHeight - height;
                // Drawn the same way in both layout directions. The track spans the full width at
                // the bottom, and the thumb's left edge is its centre offset minus half its width.
                int left2 = this.horizontalThumbOffset - (this.horizontalThumbWidth / 2);
                this.horizontalThumb.setBounds(0, 0, this.horizontalThumbWidth, height);
                this.horizontalTrack.setBounds(0, 0, this.viewWidth, this.horizontalTrackHeight);
                canvas.translate(0.0f, top2);
                this.horizontalTrack.draw(canvas);
                canvas.translate(left2, 0.0f);
                this.horizontalThumb.draw(canvas);
                canvas.translate(-left2, -top2);
            }
        }
    }

    public final boolean isPointInsideVerticalThumb(float x, float y) {
        int layoutDirection = this.recyclerView.getLayoutDirection();
        int width = this.verticalThumbWidth;
        // In RTL the hit zone is the leftmost thumb width; otherwise it is the rightmost one.
        if (layoutDirection == View.LAYOUT_DIRECTION_RTL ? x <= width : x >= this.viewWidth - width) {
            // Example: offset 300 and thumb height 100 accept y from 250 to 350.
            int thumbOffset = this.verticalThumbOffset;
            int halfHeight = this.verticalThumbHeight / 2;
            if (y >= thumbOffset - halfHeight && y <= halfHeight + thumbOffset) {
                return true;
            }
        }
        return false;
    }

    /**
     * this.state is updated only at the end, because the hide-scheduling branch compares the old
     * state with newState.
     */
    public final void setState(int newState) {
        // Entering 2 gives the thumb its pressed look and cancels any pending hide, so the bar
        // stays while dragging.
        if (newState == 2 && this.state != 2) {
            this.verticalThumb.setState(STATE_PRESSED_SET);
            this.recyclerView.removeCallbacks(this.hideRunnable);
        }
        // State 0 only invalidates. Any other state goes through show(), which leaves an animation
        // already in state 1 or 2 alone.
        if (newState == 0) {
            this.recyclerView.invalidate();
        } else {
            show();
        }
        // Leaving 2 schedules the hide after 1200 ms, even when moving to 1. Entering 1 from
        // another state schedules it after 1500 ms. Removing the callback first means only one
        // hide post is pending.
        if (this.state == 2 && newState != 2) {
            this.verticalThumb.setState(EMPTY_STATE_SET);
            this.recyclerView.removeCallbacks(this.hideRunnable);
            this.recyclerView.postDelayed(this.hideRunnable, 1200L);
        } else if (newState == 1) {
            this.recyclerView.removeCallbacks(this.hideRunnable);
            this.recyclerView.postDelayed(this.hideRunnable, 1500L);
        }
        this.state = newState;
    }
}
