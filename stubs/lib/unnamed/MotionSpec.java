// Stand-in for Compose internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public interface MotionSpec {
    float getVelocity(long j, float f, float f2, float f3);

    float getPosition(long j, float f, float f2, float f3);

    float getAdjustedValue(float f, float f2, float f3);

    long getDurationNanos(float f, float f2, float f3);
}
