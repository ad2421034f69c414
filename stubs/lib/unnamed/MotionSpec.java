// Stand-in for Compose internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public interface MotionSpec {
    float getVelocity(long playTimeNanos, float startValue, float endValue, float startVelocity);

    float getPosition(long playTimeNanos, float startValue, float endValue, float startVelocity);

    float getAdjustedValue(float value, float velocity, float finalValue);

    long getDurationNanos(float startValue, float endValue, float startVelocity);
}
