/*
 * Decides whether touches on the view are consumed. A clickAction of 0 returns false for every
 * event, so touches pass on to the view's own handling. A value of 1, or any other value, consumes
 * every event.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

public final class ConsumeTouchListener implements View.OnTouchListener {
    public final int clickAction;

    public ConsumeTouchListener(int clickAction) {
        this.clickAction = clickAction;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (this.clickAction) {
            case 0: {
                return false;
            }
            case 1: {
                return true;
            }
            default: {
                return true;
            }
        }
    }
}
