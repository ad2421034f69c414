/*
 * Immutable holder for a single fragment reference.
 */
package unnamed;

public final class TargetHolder {
    public final BaseFragment target;

    public TargetHolder(BaseFragment fragment) {
        this.target = fragment;
    }
}
