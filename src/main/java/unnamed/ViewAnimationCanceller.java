/*
 * Cancel callback for a fragment view animation. It stops the view's animation, tells the
 * container that the view's transition is over and then finishes the FragmentContainer state. It
 * can also log the cancelled operation.
 */
package unnamed;

import android.util.Log;
import android.view.View;

public final class ViewAnimationCanceller implements CancelListener {
    public final View view;
    public final ActivityContext container;
    public final FragmentContainer fragmentState;
    public final FragmentOperation operation;

    public ViewAnimationCanceller(FragmentContainer fragmentContainer, ActivityContext activityContext, FragmentOperation fragmentOperation, View view) {
        this.view = view;
        this.container = activityContext;
        this.fragmentState = fragmentContainer;
        this.operation = fragmentOperation;
    }

    @Override
    public final void onCancel() {
        View view = this.view;
        view.clearAnimation();
        // Ends the transition the container view holds for this view before the fragment state is
        // finished.
        this.container.containerView.endViewTransition(view);
        this.fragmentState.finish();
        // The message is built and logged only when verbose logging is enabled for this check.
        if (LogUtil.isLogLevelEnabled(Log.VERBOSE)) {
            Log.v("FragmentManager", "Animation from operation " + this.operation + " has been cancelled.");
        }
    }
}
