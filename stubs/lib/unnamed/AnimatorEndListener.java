// Stand-in for RecyclerView internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class AnimatorEndListener implements android.animation.Animator.AnimatorListener {
    public AnimatorEndListener(FastScrollerDecoration fastScrollerDecoration) {
    }

    @Override
    public void onAnimationStart(android.animation.Animator animator) {
    }

    @Override
    public void onAnimationEnd(android.animation.Animator animator) {
    }

    @Override
    public void onAnimationCancel(android.animation.Animator animator) {
    }

    @Override
    public void onAnimationRepeat(android.animation.Animator animator) {
    }
}
