/*
 * Sizes an empty layout from the incoming constraints alone, without reading the child list. The
 * kind field chooses minimum size, maximum size, or the minimum where bounded. Each kind always
 * uses the default alignment and a PlacementBlock built with 3.
 */
package unnamed;

import java.util.List;

public final class SizeMeasurePolicy implements MeasurePolicy {

    /**
     * These shared instances cover kinds 0, 1 and 2, so callers do not need to construct new
     * policies.
     */
    public static final SizeMeasurePolicy MIN_INTRINSIC_POLICY = new SizeMeasurePolicy(0);
    public static final SizeMeasurePolicy MAX_INTRINSIC_POLICY = new SizeMeasurePolicy(1);
    public static final SizeMeasurePolicy CONSTRAINED_POLICY = new SizeMeasurePolicy(2);

    public final int kind;

    public SizeMeasurePolicy(int kind) {
        this.kind = kind;
    }

    /**
     * Only kind 0 reuses this block. The other kinds build a new one on every measure call.
     */
    public static final PlacementBlock EMPTY_PLACEMENT = new PlacementBlock(3);

    @Override
    public final MeasureResult measure(MeasureScope scope, List sourceList, long constraints) {
        int width;
        int height;
        PlacementBlock placementBlock;
        Alignment alignment = Alignment.DEFAULT;
        switch (kind) {
            case 0:
                // Kind 0 takes the minimum of each dimension. For example, a width range of 40 to
                // 200 gives width 40.
                width = Constraints.minWidth(constraints);
                height = Constraints.minHeight(constraints);
                placementBlock = EMPTY_PLACEMENT;
                return scope.layout(width, height, alignment, placementBlock);
            case 1:
                width = Constraints.maxWidth(constraints);
                height = Constraints.maxHeight(constraints);
                placementBlock = new PlacementBlock(3);
                return scope.layout(width, height, alignment, placementBlock);
            default:
                // Kind 2 and any unknown kind use the minimum when a dimension is bounded and 0
                // otherwise. A bounded width range of 40 to 200 gives 40, while an unbounded width
                // gives 0.
                width = Constraints.hasBoundedWidth(constraints) ? Constraints.minWidth(constraints) : 0;
                height = Constraints.hasBoundedHeight(constraints) ? Constraints.minHeight(constraints) : 0;
                placementBlock = new PlacementBlock(3);
                return scope.layout(width, height, alignment, placementBlock);
        }
    }
}
