// Stand-in for RecyclerView internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class ScrollerUpdateListener implements android.animation.ValueAnimator.AnimatorUpdateListener {
    public ScrollerUpdateListener(int i, FastScrollerDecoration fastScrollerDecoration) {
    }

    @Override
    public void onAnimationUpdate(android.animation.ValueAnimator valueAnimator) {
    }
}
