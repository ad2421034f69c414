// Stands in for Compose foundation's ScrollState: the scroll offset of a scrolling node, kept across passes
// while the views are rebuilt.
package unnamed;

import android.view.View;
import android.widget.ScrollView;

/**
 * The vertical offset of one ScrollView. attach follows the view's scrolling and puts a rebuilt view
 * back at the offset reached before.
 */
public final class ScrollStateHolder implements View.OnScrollChangeListener, Runnable {
    public static final SaverImpl SAVER = new SaverImpl(new FactoryLambda(18), new FactoryLambda(17));

    public final InteractionHub interactionSource = new InteractionHub();
    public int value;
    private ScrollView view;

    public ScrollStateHolder(int value) {
        this.value = value;
    }

    /** Shows view at value once it has been laid out, and records where it is scrolled to. */
    public final void attach(ScrollView view) {
        this.view = view;
        view.setOnScrollChangeListener(this);
        view.post(this);
    }

    @Override
    public final void run() {
        view.scrollTo(0, value);
    }

    @Override
    public final void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        value = scrollY;
    }
}
