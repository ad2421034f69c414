/*
 * Packages a fixed set of card-drawing arguments as a two-argument Kotlin function that can be
 * invoked later with a render context. The constructor only stores the values. Each invoke passes
 * them, with the context and a computed change value, to CardCommand.render and returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class AnimationInvoker implements Function2 {
    public final int id;
    public final int width;
    public final int height;
    public final String label;
    public final float startX;
    public final float startY;
    public final long duration;
    public final float endX;
    public final float curve;
    public final boolean reverse;
    public final DragOption option;

    public AnimationInvoker(int id, int width, int height, String label, float startX, float startY, long duration,
                            float endX, float curve, boolean reverse, DragOption option, int flags) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.label = label;
        this.startX = startX;
        this.startY = startY;
        this.duration = duration;
        this.endX = endX;
        this.curve = curve;
        this.reverse = reverse;
        this.option = option;
    }

    @Override
    public final Object invoke(Object scope, Object value) {
        // The first argument must be a RenderContext, or the cast throws ClassCastException. The
        // second argument is ignored.
        RenderContext context = (RenderContext) scope;
        // Flags.adjust is called again on every invoke rather than once in the constructor.
        int changed = Flags.adjust(100663297);
        CardCommand.render(id, width, height, label, startX, startY, duration, endX, curve, reverse, option, context, changed);
        return Unit.INSTANCE;
    }
}
