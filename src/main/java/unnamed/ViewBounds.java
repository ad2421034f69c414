package unnamed;

import android.graphics.Rect;
import android.view.View;

public abstract class ViewBounds {
    /**
     * These are shared scratch buffers reused by every call, so they must only be used from one
     * thread at a time.
     */
    public static final int[] scratchLocation;
    public static final Rect focusedRect;

    static {
        scratchLocation = new int[2];
        focusedRect = new Rect();
    }

    /**
     * Returns the view's focused rect in the host's coordinates. For example, view at (120,300),
     * host at (20,100), rect left 5, top 10, 50x40 gives left 105, top 210, right 155, bottom 250.
     */
    public static final Listener getRelativeBounds(View view, ViewHost host) {
        int[] arrn = scratchLocation;
        view.getLocationInWindow(arrn);
        int n = arrn[0];
        int n2 = arrn[1];
        host.getLocationInWindow(arrn);
        int n3 = arrn[0];
        float f = n2 - arrn[1];
        Rect rect = focusedRect;
        view.getFocusedRect(rect);
        float f2 = (float) (n - n3) + rect.left;
        float f3 = rect.top + f;
        float f4 = rect.width() + f2;
        float f5 = f + rect.top + rect.height();
        return new Listener(f2, f3, f4, f5);
    }

    public static final FocusRequest mapDirection(int n) {
        // Only six codes are mapped, and any other code gives null. Codes 1 and 2 map to requests
        // 2 and 1.
        FocusRequest focusRequest = n != 1 ? (n != 2 ? (n != 17 ? (n != 33 ? (n != 66 ? (n != 130 ? null : new FocusRequest(6)) : new FocusRequest(4)) : new FocusRequest(5)) : new FocusRequest(3)) : new FocusRequest(1)) : new FocusRequest(2);
        return focusRequest;
    }
}
