// Stand-in for Compose internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class MeasureScope {
    public MeasureResult layout(int width, int height, Alignment alignment, PlacementBlock placementBlock) {
        return null;
    }
}
