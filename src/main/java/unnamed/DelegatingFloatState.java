/*
 * A FloatState that forwards its target and value to endState. endState must be set before either
 * getter is called, or the call throws NullPointerException; these getters read no other field.
 */
package unnamed;

public final class DelegatingFloatState implements FloatState {
    public AnimationSpec animationSpec;
    public long duration;
    public Flags easing;
    public FloatState endState;
    public boolean finished;
    public Interpolator interpolator;
    public long lastFrameTime;
    public float lastValue;
    public float scale;
    public long startTime;
    public int stateId;
    public long timeOffset;
    public float valueFloat;
    public float velocityFloat;
    public int version;

    @Override
    public final float getTarget() {
        return endState.getTarget();
    }

    @Override
    public final float getValue() {
        return endState.getValue();
    }
}
