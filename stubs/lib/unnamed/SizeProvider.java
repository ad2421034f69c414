// Stand-in for AndroidX core/emoji2/appcompat/material internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public interface SizeProvider {
    default float getCornerSize(android.graphics.RectF rectF) {
        return 0f;
    }

    default float resolve(android.graphics.RectF rectF) {
        return 0f;
    }
}
