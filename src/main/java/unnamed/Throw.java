package unnamed;

import android.util.Log;

import java.util.NoSuchElementException;

/**
 * The log sink the device tab's identification (UsbPermissionTask, kind 10) hands to
 * EpaperUsbDriver; every line goes to the debug log under the driver's tag. The static members
 * are the throw helpers the collection, lifecycle and okio code calls: each one throws.
 */
public final class Throw implements LogSink {

    public final int kind;

    public Throw(int kind) {
        this.kind = kind;
    }

    @Override
    public void write(String text) {
        Log.d("EpaperUsbDriver", text);
    }

    public static void noSuchElement() {
        throw new NoSuchElementException();
    }

    public static void raise() {
        throw new IllegalStateException();
    }

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }
}
