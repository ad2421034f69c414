/*
 * Static focus helpers: one maps a view's focused rectangle into coordinates relative to a host,
 * and the other turns a focus direction into a FocusRequest.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

public abstract class ViewBounds {
    /**
     * Both buffers are shared by every call and overwritten each time, so calls must not run at
     * the same time.
     */
    public static final int[] scratchLocation;
    public static final Rect focusedRect;

    static {
        scratchLocation = new int[2];
        focusedRect = new Rect();
    }

    public static final Listener getRelativeBounds(View view, ViewHost host) {
        int[] location = scratchLocation;
        view.getLocationInWindow(location);
        int viewX = location[0];
        int viewY = location[1];
        host.getLocationInWindow(location);
        int hostX = location[0];
        float offsetY = viewY - location[1];
        Rect rect = focusedRect;
        view.getFocusedRect(rect);
        // Example: a view at (100, 250), a host at (20, 50) and a focused rect (5, 10, 45, 30)
        // give left 85, top 210, right 125 and bottom 230.
        float left = (float) (viewX - hostX) + rect.left;
        float top = rect.top + offsetY;
        float right = rect.width() + left;
        float bottom = offsetY + rect.top + rect.height();
        return new Listener(left, top, right, bottom);
    }

    public static final FocusRequest mapDirection(int direction) {
        // BACKWARD maps to 2, FORWARD to 1, LEFT to 3, UP to 5, RIGHT to 4 and DOWN to 6; any
        // other direction gives null.
        return direction != View.FOCUS_BACKWARD ? (direction != View.FOCUS_FORWARD ? (direction != View.FOCUS_LEFT ? (direction != View.FOCUS_UP ? (direction != View.FOCUS_RIGHT ? (direction != View.FOCUS_DOWN ? null : new FocusRequest(6)) : new FocusRequest(4)) : new FocusRequest(5)) : new FocusRequest(3)) : new FocusRequest(1)) : new FocusRequest(2);
    }
}
