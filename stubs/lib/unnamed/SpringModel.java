// Stand-in for Compose internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class SpringModel {
    public float finalPosition;

    public double stiffness;

    public long update(float startValue, float startVelocity, long timeMs) {
        return 0;
    }
}
