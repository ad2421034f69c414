// Stands in for Compose UI's LayoutNode: here a node is a vertical LinearLayout whose layout params,
// padding, background, width cap and scrolling come from its UiModifier.
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * One layout node. Its children are added in order while it is open; toView then applies the
 * modifier and gives the view to add to the parent: the node itself, or a ScrollView around it
 * when the modifier scrolls.
 */
public final class UiNodeHolder extends LinearLayout {
    /** The node companion of Compose; the node operations are in NodeOps. */
    public static final Object COMPANION = new Object();

    public UiModifier modifier = new UiModifier();
    private int maxWidthPx;

    public UiNodeHolder(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /** Applies the modifier and returns the view to add to the parent. */
    public final View toView() {
        UiModifier m = modifier;
        setPadding(px(m.paddingStart), px(m.paddingTop), px(m.paddingEnd), px(m.paddingBottom));
        if (m.background != null) {
            setBackgroundColor(getContext().getColor((Integer) m.background));
        }
        maxWidthPx = Float.isNaN(m.maxWidth) ? 0 : px(m.maxWidth);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                m.fillWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                m.fillHeight ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                m.weight);
        if (m.scrollState == null) {
            setLayoutParams(params);
            return this;
        }
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setLayoutParams(params);
        scrollView.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        m.scrollState.attach(scrollView);
        return scrollView;
    }

    /** Keeps the width within the modifier's cap. */
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxWidthPx > 0 && MeasureSpec.getSize(widthMeasureSpec) > maxWidthPx) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidthPx, MeasureSpec.getMode(widthMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int px(float dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
