// Stand-in for AndroidX core/emoji2/appcompat/material internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public interface ScrollFeedbackListener {
    void onScrollLimit(int inputDeviceId, int source, int axis, boolean isStart);

    void onScrollProgress(int inputDeviceId, int source, int axis, int deltaInPixels);
}
