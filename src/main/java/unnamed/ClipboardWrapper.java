/*
 * Wraps the system clipboard service, cast to ClipboardManager, behind the ClipboardProvider
 * interface.
 */
package unnamed;

import android.content.ClipboardManager;
import android.content.Context;

public final class ClipboardWrapper implements ClipboardProvider {
    public final ClipboardManager clipboard;

    public ClipboardWrapper(Context context) {
        Object systemService = context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Throws NullPointerException here if the service is unavailable, before the cast runs.
        systemService.getClass();
        this.clipboard = (ClipboardManager) systemService;
    }
}
