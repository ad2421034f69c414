// Stand-in for AndroidX core/emoji2/appcompat/material internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class Request {
    public Object target;

    public boolean isReady() {
        return false;
    }

    public void apply(int i, int i2, boolean z, boolean z2) {
    }
}
