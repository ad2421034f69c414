package unnamed;

import android.util.Log;

/**
 * The log sink MainActivity's model identification (DispatchTask, kind 24) hands to
 * EpaperUsbDriver. Every line goes to the debug log under the driver's tag.
 */
public final class DriverConfig implements LogSink {

    public final int kind;

    public DriverConfig(int kind) {
        this.kind = kind;
    }

    @Override
    public void write(String text) {
        Log.d("EpaperUsbDriver", text);
    }
}
